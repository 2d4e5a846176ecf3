/*
 * Base for the home hub. It refreshes the user's avatar and the live-now carousel each time the
 * screen resumes, and routes its buttons to tabs of the tab screen through KeyboardUtils. The
 * views are left unbound here and a subclass fills them in, so every use checks for null first.
 */
package com.synelix.vume.ui.fragments;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.OpaqueCallback;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.avatar.AvatarView;
import com.synelix.vume.views.carousel.CarouselView;

/**
 * The home hub: the signed-in user's avatar, the live-now carousel and the buttons that lead to
 * the app's screens. HomeFragment binds the views and the buttons.
 */
public class BaseHomeFragment extends BaseFragment implements OpaqueCallback {

    /**
     * Stays null until a subclass binds it. updateAvatar is a no-op until then.
     */
    AvatarView btnMyVu;
    /**
     * Stays null until bound. onResume skips the media load while it is unset.
     */
    CarouselView carouselView;

    /**
     * Refreshes on every resume, so the avatar and the carousel show what changed while another
     * screen was on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAvatar();
        if (carouselView != null) {
            carouselView.loadMedia();
        }
    }

    /**
     * Each of the three tab openers passes a bottom-bar item id to KeyboardUtils.openPointOfVu. A
     * tab screen that is already open is reused and switched to that tab.
     */
    void openPointOfVu() {
        KeyboardUtils.openPointOfVu(getContext(), R.id.main_screen_radio_point_of_vu);
    }

    void openExplore() {
        KeyboardUtils.openPointOfVu(getContext(), R.id.main_screen_radio_explore);
    }

    void openMessages() {
        KeyboardUtils.openPointOfVu(getContext(), R.id.main_screen_radio_messages);
    }

    void fireMyVuButton() {
        KeyboardUtils.openMyVu(getContext());
    }

    /**
     * Shows the signed-in user's stored avatar, or the placeholder while the user is not stored.
     */
    void updateAvatar() {
        if (btnMyVu != null) {
            // Looks up the user by the session's identity id on each call. It reads whatever
            // UserStorage holds at that moment.
            btnMyVu.setUser(UserStorage.getUser(SessionManager.getInstance().getIdentityId(), false));
        }
    }

    /**
     * The hub has no inner screens, so Back is left to the activity.
     */
    public boolean handleBackPress() {
        return false;
    }

    /**
     * Fragment.isVisible is true only while the fragment is added, not hidden and its view is
     * attached and shown.
     */
    public boolean isContentVisible() {
        return isVisible();
    }
}
