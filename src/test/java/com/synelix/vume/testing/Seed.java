/*
 * Test helpers that seed app state through the app's own code paths. `user` saves a profile with
 * UserCreateTask, and `signIn` installs it as the session after the app's start tasks have run.
 * The Cognito helpers sign up, confirm and sign in through CognitoClientManager, reading the
 * confirmation code from the users file that `Servers.start` publishes, so that must run first.
 * Each asynchronous step is driven by pumping the Robolectric main looper. `await` gives up
 * silently after about ten seconds, while the private `waitFor` fails after twenty.
 */
package com.synelix.vume.testing;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Profiles saved through the app's own UserCreateTask into the DynamoDB stand-in, and the signed-in session. */
public final class Seed {
    private Seed() {
    }

    /**
     * Same as `user(name, qbId)` with a derived QuickBlox id.
     */
    public static User user(String name) {
        return user(name, null);
    }

    /** A profile whose QuickBlox id is the given one; a made-up id when null. */
    public static User user(String name, String qbId) {
        // The first eight characters of a random UUID make repeated names distinct across tests;
        // for example, "olga" with tag "3f2a9c1b" gets username "olga3f2a9c1b".
        String tag = UUID.randomUUID().toString().substring(0, 8);
        User user = new User();
        user.setIdentityId("us-east-1:" + name + "-" + tag);
        user.setUserUUID(name + "-uuid-" + tag);
        user.setUsername(name + tag);
        user.setBio("");
        user.setCity("");
        user.setCountry("US");
        // Java's % keeps the sign of a negative hash, so `abs` is needed. The derived id always
        // lies in 1000..900999; for example, a remainder of -123 gives 123 + 1000 = 1123.
        user.setQbId(qbId != null ? qbId : String.valueOf(Math.abs(tag.hashCode() % 900000) + 1000));
        Bundle args = new Bundle();
        args.putParcelable(UserCreateTask.USER_BUNDLE_KEY, user);
        // `loadInBackground` is called directly, so the save runs on the test thread and has
        // finished before the profile is returned.
        if (new UserCreateTask(args).loadInBackground().isError()) {
            throw new IllegalStateException("profile not saved: " + name);
        }
        return user;
    }

    /** Lets the app's start sequence (the database, on the main looper) run and starts WorkManager as the manifest's
     * provider would on a device (Robolectric starts no providers), with an executor that runs nothing: workers run
     * only where a test runs them. */
    public static void appStartedWithIdleWorkers() {
        // Runs whatever the application posted during its start, before WorkManager is set up.
        ShadowLooper.idleMainLooper();
        try {
            // The executor discards every runnable, so enqueued work is recorded but never
            // executed.
            androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(work -> { }).build());
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test of this JVM
        }
    }

    /** Lets the app's start sequence (posted by VuMeApplication.onCreate) run, then signs the user in. */
    public static User signIn(User user) {
        // Drains the start tasks first, so they cannot overwrite the session written below.
        ShadowLooper.idleMainLooper();
        // Marks the network connected, so work that has network constraints is eligible to run.
        online();
        // WorkManager for this test's application, as the manifest's WorkManagerInitializer makes it on a device
        Configuration configuration = new Configuration.Builder().build();
        // Replaces any WorkManager from an earlier test with one bound to this test's application.
        // Its executor really runs work, unlike the one in `appStartedWithIdleWorkers`.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // The email is derived from the username, so each seeded user gets a distinct one.
        SessionManager.getInstance().setCredentials(AuthType.EMAIL, user.getUsername() + "@example.com", "Secret-123", user.getIdentityId());
        SessionManager.getInstance().setUser(user);
        SessionManager.getInstance().markUsingUserPool();
        // Returns its argument, so callers can seed and sign in in one expression.
        return user;
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    public static void await(BooleanSupplier condition) {
        // 200 rounds of 50 ms is about ten seconds. The condition is checked before each sleep,
        // and the looper is idled after it. On timeout the method just returns, so callers follow
        // it with an assertion, and one test uses it to wait for something that must not happen.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the link to url in the view's text as a finger does: down and up on a point of the layout inside the link. */
    public static void tapLink(TextView view, String url) {
        // The view's text must be Spanned, which TextViews with links are.
        Spanned text = (Spanned) view.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (url.equals(span.getURL())) {
                // A view that was never laid out has no Layout. Laying it out 480 px wide with
                // unbounded height gives the link positions to hit.
                if (view.getLayout() == null) {
                    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                    view.layout(0, 0, 480, view.getMeasuredHeight());
                }
                Layout layout = view.getLayout();
                // Only the line where the link starts is searched, so a point is found even when
                // the link wraps onto further lines.
                int line = layout.getLineForOffset(text.getSpanStart(span));
                // Scans the line one pixel at a time and stops at the first x whose character
                // offset falls inside the span, which is in [start, end).
                for (int x = (int) layout.getLineLeft(line); x < layout.getLineRight(line); x++) {
                    int offset = layout.getOffsetForHorizontal(line, x);
                    if (offset >= text.getSpanStart(span) && offset < text.getSpanEnd(span)) {
                        // One pixel below the line's top, shifted by the top padding into view
                        // coordinates, lies inside the link's first line.
                        float y = view.getTotalPaddingTop() + layout.getLineTop(line) + 1;
                        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                            // The down and up are sent at the same point with zero times, which
                            // the link's touch handling takes as a tap.
                            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getTotalPaddingLeft() + x, y, 0));
                        }
                        return;
                    }
                }
            }
        }
        // Reached when no span has this URL, or when no point on a matching span's start line maps
        // into it.
        throw new AssertionError("no link to " + url + " in \"" + text + "\"");
    }

    /** The network as WorkManager's constraint tracker reads it: connected and validated, so queued workers run. */
    public static void online() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // WorkManager's constraint tracking counts a network as usable only when it has the
        // VALIDATED capability, so that capability is added here.
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Applied to whichever network ConnectivityManager reports as active.
        Shadows.shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Signs a new Cognito user up on the user-pool stand-in, confirms it with the emailed code and signs it in
     * through the app's CognitoClientManager; returns the identity id. */
    public static String cognitoSignIn(String email, String password) throws Exception {
        // The user must not exist yet; use `cognitoSignInExisting` for one that is already
        // confirmed.
        signUpConfirmed(email, password);
        return cognitoSignInExisting(email, password);
    }

    /** Signs a new Cognito user up through the app's CognitoClientManager and confirms it with the emailed code. */
    public static void signUpConfirmed(String email, String password) throws Exception {
        // One reference serves both steps: first it holds the CognitoUser or the sign-up
        // exception, then TRUE or the confirmation exception.
        AtomicReference<Object> result = new AtomicReference<>();
        CognitoClientManager cognito = CognitoClientManager.getInstance();
        cognito.signUp(email, password, new CognitoClientManager.SignUpCallback() {
            @Override
            public void onSignedUp(@NonNull CognitoUser user, boolean confirmed) {
                result.set(user);
            }

            @Override
            public void onConfirmationCodeRequired(@NonNull CognitoUser user) {
                result.set(user);
            }

            @Override
            public void onSignUpFailed(String email, Exception exception) {
                result.set(exception);
            }
        });
        waitFor(() -> result.get() != null);
        CognitoUser user = (CognitoUser) result.get();
        // Cleared so that the second wait does not end at once on the sign-up result.
        result.set(null);
        // The code comes from the users file, which the pool server writes to instead of sending
        // an email.
        cognito.confirmCode(user, confirmationCode(email), new CognitoClientManager.ConfirmCodeCallback() {
            @Override
            public void onCodeConfirmed() {
                result.set(true);
            }

            @Override
            public void onCodeConfirmationFailed(Exception exception) {
                result.set(exception);
            }
        });
        waitFor(() -> result.get() != null);
        // A stored exception fails here with its message.
        if (!Boolean.TRUE.equals(result.get())) {
            throw new AssertionError("code not confirmed: " + result.get());
        }
    }

    /** Signs a confirmed user in through the app's CognitoClientManager; returns the identity id. */
    public static String cognitoSignInExisting(String email, String password) {
        AtomicReference<Object> result = new AtomicReference<>();
        CognitoClientManager.getInstance().signIn(email, password, new CognitoClientManager.AuthCallback() {
            @Override
            public void onAuthenticated(@NonNull CognitoUserSession session, @NonNull String identityId) {
                result.set(identityId);
            }

            @Override
            public void onAuthenticationFailed(Exception exception) {
                result.set(exception);
            }
        });
        waitFor(() -> result.get() != null);
        // On success this is the identity id passed to `onAuthenticated`.
        return (String) result.get();
    }

    /** The confirmation code the Cognito stand-in keeps for an email. */
    public static String confirmationCode(String email) throws Exception {
        // Needs the property that `Servers.start` sets from the server's start line. The file is
        // read again on each call, so it includes users created after start.
        JSONObject users = new JSONObject(new String(Files.readAllBytes(Paths.get(Servers.usersFile())))).getJSONObject("Users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            JSONArray attributes = user.getJSONArray("Attributes");
            for (int i = 0; i < attributes.length(); i++) {
                // Any attribute whose value equals the email matches, and the first matching user
                // wins.
                if (email.equals(attributes.getJSONObject(i).optString("Value"))) {
                    return user.getString("ConfirmationCode");
                }
            }
        }
        throw new AssertionError("no confirmation code for " + email);
    }

    /**
     * Unlike `await`, this fails after twenty seconds. It idles the looper before each 20 ms
     * sleep, so callbacks posted to the main thread can set the result.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs main-thread work posted alongside the result, such as session writes,
        // before the caller continues.
        ShadowLooper.idleMainLooper();
    }
}
