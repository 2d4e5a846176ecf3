/*
 * Tests app start. The first test checks that Robolectric created the generated application
 * subclass, that it registered itself as the shared instance, and that the start sequence stored
 * the encoder's supported sizes. The other tests check that the manifest launcher is the intro
 * screen, with six pages and buttons leading to sign-up, sign-in and the last page. launcher
 * resolves and builds that screen as Android would, then idles so the work it posted runs.
 */
package com.synelix.vume.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.VuMeApplication_;
import com.synelix.vume.activity.MainTabActivity;
import com.synelix.vume.activity.SignInActivity_;
import com.synelix.vume.activity.SignUpActivity_;
import com.synelix.vume.testing.Servers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Test
    public void appStartsAndShowsTheIntro() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VuMeApplication_);
        // The companion instance is the very application object, so it is set while the
        // application is created.
        assertEquals(RuntimeEnvironment.getApplication(), VuMeApplication.Companion.getInstance());
        // The start sequence is posted to the main looper, and idling runs it before its result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the start sequence ends with the encoder probe, which stores the supported sizes
        assertTrue(SettingsStore.getInstance().hasSupportedResolutions());

        MainTabActivity intro = launcher();
        ViewPager pager = intro.findViewById(R.id.pager);
        // Six intro pages, numbered 0 to 5.
        assertEquals(6, pager.getAdapter().getCount());
        TextView title = intro.findViewById(R.id.fragment_intro_screen_page_1);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(intro.getString(R.string.app_name), title.getText().toString());
    }

    @Test
    public void introButtonsReachTheirScreens() {
        MainTabActivity intro = launcher();
        intro.findViewById(R.id.fragment_intro_screen_button_join).performClick();
        assertEquals(SignUpActivity_.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(R.id.fragment_intro_screen_button_login).performClick();
        assertEquals(SignInActivity_.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(R.id.fragment_intro_screen_button_skip).performClick();
        // Skip jumps straight to index 5, the last of the six pages.
        assertEquals(5, ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem());
    }

    /** The launcher of the manifest, started as Android starts it. */
    private static MainTabActivity launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Confirms the manifest still resolves the launcher to this class before building it, so a
        // changed manifest fails here with a clear message.
        assertEquals(MainTabActivity.class.getName(), info.activityInfo.name);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
