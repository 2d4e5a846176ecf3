package com.synelix.vume.testing;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.UserCreateTask;
import com.synelix.vume.model.auth.AuthType;
import com.synelix.vume.prefs.SessionManager;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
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
        online();
        // WorkManager for this test's application, as the manifest's WorkManagerInitializer makes it on a device
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        SessionManager.getInstance().setCredentials(AuthType.EMAIL, user.getUsername() + "@example.com", "Secret-123", user.getIdentityId());
        SessionManager.getInstance().setUser(user);
        SessionManager.getInstance().markUsingUserPool();
        return user;
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The network as WorkManager's constraint tracker reads it: connected and validated, so queued workers run. */
    private static void online() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }
}
