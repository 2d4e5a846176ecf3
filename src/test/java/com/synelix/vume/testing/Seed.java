package com.synelix.vume.testing;

import android.os.Bundle;

import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.UserCreateTask;
import com.synelix.vume.model.auth.AuthType;
import com.synelix.vume.prefs.SessionManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Profiles saved through the app's own UserCreateTask into the DynamoDB stand-in, and the signed-in session. */
public final class Seed {
    private Seed() {
    }

    public static User user(String name) {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        User user = new User();
        user.setIdentityId("us-east-1:" + name + "-" + tag);
        user.setUserUUID(name + "-uuid-" + tag);
        user.setUsername(name + tag);
        user.setBio("");
        user.setCity("");
        user.setCountry("US");
        user.setQbId(String.valueOf(Math.abs(tag.hashCode() % 900000) + 1000));
        Bundle args = new Bundle();
        args.putParcelable(UserCreateTask.USER_BUNDLE_KEY, user);
        if (new UserCreateTask(args).loadInBackground().isError()) {
            throw new IllegalStateException("profile not saved: " + name);
        }
        return user;
    }

    /** Lets the app's start sequence (posted by VuMeApplication.onCreate) run, then signs the user in. */
    public static User signIn(User user) {
        ShadowLooper.idleMainLooper();
        SessionManager.getInstance().setCredentials(AuthType.EMAIL, user.getUsername() + "@example.com", "Secret-123", user.getIdentityId());
        SessionManager.getInstance().setUser(user);
        SessionManager.getInstance().markUsingUserPool();
        return user;
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
