/*
 * Shows two media tabs for one user, switching their containers in selectTab and retitling them
 * when a child media fragment reports a load. onResume restores the saved tab index once, creates
 * the type 0 and type 1 media fragments when the containers hold none, and gives each a weak
 * back-reference to this host; onPause clears those references. updateTabTitle builds each title
 * from the stored user's first name and whether the profile is the signed-in identity, then passes
 * it to the tab listener.
 */
package com.synelix.vume.profile.myvu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.callbacks.markers.MediaTabsHost;
import com.synelix.vume.callbacks.markers.TabTitleListener;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;

import java.lang.ref.WeakReference;

/**
 * Hosts the "my vu" and "my posts" media tabs of a profile and keeps their titles up to date.
 */

public class ProfileTabsFragment extends BaseFragment implements MediaTabsHost {
    protected String userId;
    protected View myVuContainer;
    protected View myPostsContainer;

    private MediaSectionFragment myVuFragment;
    private MediaSectionFragment myPostsFragment;

    /**
     * Held weakly and cast to ProfileFragment when a title is sent, so whatever is set must be
     * one.
     */
    private WeakReference<TabTitleListener> listener;
    /**
     * Holds the restored state until onResume applies the selected tab from it.
     */
    private Bundle savedState;
    private String username;
    private int selectedTab;

    void setTabListener(WeakReference<TabTitleListener> listener) {
        this.listener = listener;
    }

    void selectTab(int index) {
        this.selectedTab = index;
        // Only indexes 0 and 1 change visibility; any other index is stored but leaves the
        // containers as they were. Both containers must already be bound.
        if (selectedTab == 0) {
            myVuContainer.setVisibility(View.VISIBLE);
            myPostsContainer.setVisibility(View.GONE);
        } else if (selectedTab == 1) {
            myVuContainer.setVisibility(View.GONE);
            myPostsContainer.setVisibility(View.VISIBLE);
        }
    }

    public void updateTabTitle(int type) {
        if ((this.listener == null) || (this.listener.get() == null)) {
            return;
        }

        TabTitleListener listener = this.listener.get();

        // If the user is not in storage, the name from an earlier call stays in use.
        if (UserStorage.getUser(this.userId, false) != null) {
            this.username = UserStorage.getUser(this.userId, false).getUsername();
        }
        if (TextUtils.isEmpty(username)) {
            username = null;
        } else {
            // Only the first word is kept, for example "Ann Lee Park" becomes "Ann"; a name
            // starting with whitespace yields an empty first word and so gets the without-username
            // title.
            username = username.split("\\s+")[0];
        }
        // A type other than 0 or 1 keeps this empty title, which is still sent to the listener.
        String title = "";
        switch (type) {
            case 0:
                // The own-profile case is found by comparing userId with the session identity id,
                // so userId must not be null.
                if (userId.equals(SessionManager.getInstance().getIdentityId())) {
                    title = getString(R.string.my_vu_tab_title);
                } else {
                    if (TextUtils.isEmpty(username)) {
                        title = getString(R.string.other_vu_tab_title_without_username);
                    } else {
                        title = String.format(getString(R.string.other_vu_tab_title), username);
                    }
                }
                break;
            case 1:
                if (userId.equals(SessionManager.getInstance().getIdentityId())) {
                    title = getString(R.string.my_posts_tab_title);
                } else {
                    if (TextUtils.isEmpty(username)) {
                        title = getString(R.string.other_posts_tab_title_without_count);
                    } else {
                        title = String.format(getString(R.string.other_posts_tab_title), username);
                    }
                }
                break;
        }
        ((ProfileFragment) listener).setTabTitle(type, title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onResume can reselect the tab that was open before recreation.
        savedState = savedInstanceState;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        savedState = savedInstanceState;
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myVuFragment = null;
        myPostsFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myPostsFragment != null) {
            myPostsFragment.setListener(null);
        }
        if (myVuFragment != null) {
            myVuFragment.setListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved index is applied once and then dropped, so later resumes keep whatever tab is
        // current.
        if (savedState != null) {
            selectTab(savedState.getInt("SELECTED_TAB_KEY", 0));
            savedState = null;
        }
        // If the activity has no my-vu container view, no child fragments are looked up, created
        // or linked.
        if (getActivity().findViewById(R.id.media_container_my_vu) == null) {
            return;
        }
        myVuFragment = (MediaSectionFragment) getChildFragmentManager().findFragmentById(R.id.media_container_my_vu);
        myPostsFragment = (MediaSectionFragment) getChildFragmentManager().findFragmentById(R.id.media_container_my_posts);
        // After recreation the child fragment manager restores existing fragments into their
        // containers, so they are reused instead of built again.
        if ((myVuFragment == null) && (myPostsFragment == null)) {
            //Create and add both tab fragments on first show
            myVuFragment = MediaRecyclerFragment.builder().setType(0).setUserId(userId).build();
            myPostsFragment = MediaRecyclerFragment.builder().setType(1).setUserId(userId).build();

            CognitoJWTParser.replaceFragment(getChildFragmentManager(), myVuFragment, R.id.media_container_my_vu, false);
            CognitoJWTParser.replaceFragment(getChildFragmentManager(), myPostsFragment, R.id.media_container_my_posts, false);
        }
        if (myPostsFragment != null) {
            // A fresh weak reference is set on each resume to replace the one onPause cleared.
            myPostsFragment.setListener(new WeakReference<MediaTabsHost>(this));
        }
        if (myVuFragment != null) {
            myVuFragment.setListener(new WeakReference<MediaTabsHost>(this));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onResume through savedState under the same key, defaulting to tab 0.
        outState.putInt("SELECTED_TAB_KEY", selectedTab);
        super.onSaveInstanceState(outState);
    }
}
