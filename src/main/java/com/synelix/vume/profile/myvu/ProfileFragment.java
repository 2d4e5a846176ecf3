/*
 * setupContent decides from the identity id what the viewer may do and starts UserLoader, whose
 * onUserLoaded fills the header, with a cached flag telling a stored copy from a fresh load. The
 * follow callbacks drive followButton through the shared following flag. The view fields are
 * protected so the binding code can set them, and callbacks check those fields or isAdded() first
 * because loaders and tasks may answer after the views are gone. Loaders are made lazily and
 * released in onDestroy.
 */
package com.synelix.vume.profile.myvu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quickblox.chat.model.QBDialogType;
import com.synelix.vume.R;
import com.synelix.vume.activity.EditProfileActivity_;
import com.synelix.vume.adapters.MediaSectionAdapter;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.callbacks.UserListCallback;
import com.synelix.vume.callbacks.markers.TabTitleListener;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.chat2.UserLoader;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.media.management.LikeController;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.network.ddb.tasks.callbacks.UserLoadedCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.CheckFollowCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.ActivityHost;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.avatar.AvatarView;
import com.synelix.vume.views.tablayout.VuMeTabLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * A user's profile: header (avatar, cover, name, place, bio, counts), the follow and message
 * actions for other users, the edit action for the signed-in user, the gallery and saved carousels
 * and the My Vu / My Posts tabs. ProfileFragment2 binds the views and calls setupContent().
 */
public class ProfileFragment extends BaseFragment implements TabTitleListener, LikeController.LikeQueryCallback,
        MediaSectionAdapter.SearchListener, UserLoadedCallback, CheckFollowCallback, FollowChangeCallback {

    /**
     * Type codes passed to FollowLoader.loadFollowPage to choose followers or followed users.
     */
    private static final int FOLLOWERS_LIST = 1;
    private static final int FOLLOWING_LIST = 2;

    /**
     * Null until set means the signed-in user; setupContent fills it in from the session.
     */
    protected String userIdentityId;

    protected AppBarLayout appBar;
    protected SwipeRefreshLayout swipeRefresh;
    protected ImageView backgroundImage;
    protected LinearLayout backgroundPlaceholder;
    protected AvatarView avatarView;
    protected LinearLayout bottomPanel;
    protected TextView usernameText;
    protected TextView locationText;
    protected TextView bioText;
    protected ImageView bioToggle;
    protected View statsDivider;
    protected TextView followingCountText;
    protected TextView followersCountText;
    protected LinearLayout infoContainer;
    protected Button editProfileButton;
    protected View editProfileDivider;
    protected LinearLayout messageContainer;
    protected Button messageButton;
    protected View messageProgress;
    protected TextView followButton;
    protected View savedListDivider;
    protected VuMeTabLayout tabLayout;
    protected TextView proBadge;

    private UserLoader userLoader;
    private FollowLoader followLoader;
    /**
     * The last user delivered by onUserLoaded; while it is null the follow, share and message
     * actions do nothing.
     */
    private User user;
    /**
     * Whether the signed-in user follows this profile, from the last check or successful change;
     * it picks the button text and the direction toggleFollow asks for.
     */
    private boolean following;
    /**
     * Kept across reloads, so a refreshed profile keeps the bio expanded or collapsed as the user
     * left it.
     */
    private boolean bioExpanded;

    public String getUserIdentityId() {
        return userIdentityId;
    }

    boolean isOwnProfile() {
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(userIdentityId, SessionManager.getInstance().getIdentityId());
    }

    /**
     * Runs once the views are bound: shows the actions that fit whose profile this is, adds the tabs
     * and the child screens, and starts loading the user.
     */
    protected void setupContent() {
        // Has to run before the own and blocked checks below, which compare this id.
        if (userIdentityId == null) {
            userIdentityId = SessionManager.getInstance().getIdentityId();
        }
        boolean own = isOwnProfile();
        // A blocked user's profile hides the message action; the own profile never consults the
        // block list.
        boolean blocked = !own && UserStorage.isUserBlocked(userIdentityId);
        editProfileButton.setVisibility(own ? View.VISIBLE : View.GONE);
        editProfileDivider.setVisibility(own ? View.VISIBLE : View.GONE);
        messageContainer.setVisibility(own || blocked ? View.GONE : View.VISIBLE);
        // Stays disabled until a follow check answers and showFollowState enables it.
        followButton.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUser(true);
            }
        });

        // Tabs are only added while empty, so a repeated setupContent does not duplicate them; the
        // titles are set later through setTabTitle.
        if (tabLayout.getTabCount() == 0) {
            tabLayout.addTab(tabLayout.newTab().setText(own ? R.string.my_vu_tab_title : R.string.other_vu_tab_title_without_username));
            tabLayout.addTab(tabLayout.newTab().setText(own ? R.string.my_posts_tab_title : R.string.other_posts_tab_title_without_count));
        }
        // Taps reach the child tabs fragment only once it exists and its myVuContainer is set;
        // earlier taps are dropped.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ProfileTabsFragment tabs = tabsFragment();
                if (tabs != null && tabs.myVuContainer != null) {
                    tabs.selectTab(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Children are added once; after recreation the fragment manager restores them.
        ProfileTabsFragment tabs = tabsFragment();
        // The gallery carousel goes only on the own profile, the saved carousel on every profile.
        if (tabs == null) {
            tabs = MyVuTabFragment.builder().setUserId(userIdentityId).build();
            CognitoJWTParser.replaceFragment(getChildFragmentManager(), tabs, R.id.profile_tabs_container, false);
            if (own) {
                Fragment gallery = GalleryCarouselFragment.builder().setUserIdentityId(userIdentityId).build();
                CognitoJWTParser.replaceFragment(getChildFragmentManager(), gallery, R.id.profile_gallery_container, false);
            }
            Fragment saved = GalleryCarouselFragment2.newBuilder().setUserIdentityId(userIdentityId).build();
            CognitoJWTParser.replaceFragment(getChildFragmentManager(), saved, R.id.profile_saved_container, false);
        }
        // Set on both paths, so a child restored by the fragment manager also reports its titles
        // here; the weak reference does not keep this fragment reachable.
        tabs.setTabListener(new WeakReference<TabTitleListener>(this));
        loadUser(false);
        if (own) {
            // Likes are queried only for the own profile, with this fragment as the
            // LikeQueryCallback.
            new LikeController(LoaderManager.getInstance(this)).queryLikes(this);
        }
    }

    @Nullable
    private ProfileTabsFragment tabsFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.profile_tabs_container);
        // Also null when the container holds nothing or a fragment of another type.
        return fragment instanceof ProfileTabsFragment ? (ProfileTabsFragment) fragment : null;
    }

    private void loadUser(boolean refresh) {
        // Made on first use and shared with toggleFollow; onDestroy releases it.
        if (userLoader == null) {
            userLoader = new UserLoader(LoaderManager.getInstance(this));
        }
        // refresh is true only from the swipe-to-refresh listener, false from setupContent.
        userLoader.loadUserDetails(userIdentityId, this, this, true, refresh);
    }

    @Override
    public void onDestroy() {
        // Released loaders are nulled, so any later use builds new ones instead of touching
        // released ones.
        super.onDestroy();
        if (userLoader != null) {
            userLoader.release();
            userLoader = null;
        }
        if (followLoader != null) {
            followLoader.release();
            followLoader = null;
        }
    }

    @Override
    public void onUserLoaded(@Nullable User loaded, boolean cached) {
        // Only a non-cached delivery stops the spinner, so a cached copy shown first leaves it
        // spinning until fresh data or an error arrives.
        if (!cached) {
            stopRefreshing();
        }
        // A null usernameText means the views are not bound, so a late result is dropped; a null
        // user keeps the current header.
        if (loaded == null || usernameText == null) {
            return;
        }
        user = loaded;
        usernameText.setText(loaded.getUsername());
        locationText.setText(loaded.getLocationString());
        bioText.setText(loaded.getBio());
        // Collapsed shows 3 lines; Integer.MAX_VALUE lifts the limit.
        bioText.setMaxLines(bioExpanded ? Integer.MAX_VALUE : 3);
        bioText.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandTextLayoutListener(this));
        followersCountText.setText(String.valueOf(loaded.getFollowersCount()));
        followingCountText.setText(String.valueOf(loaded.getFollowedCount()));
        proBadge.setVisibility(loaded.isPro() ? View.VISIBLE : View.GONE);
        avatarView.setUser(loaded);
        boolean noAvatar = TextUtils.isEmpty(loaded.getAvatarName());
        // Shown only on the own profile with no avatar set, e.g. a new user with an empty avatar
        // name sees it; another user's profile never does.
        bottomPanel.setVisibility(isOwnProfile() && noAvatar ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(loaded.getBackgroundName())) {
            backgroundPlaceholder.setVisibility(View.VISIBLE);
            backgroundImage.setImageDrawable(null);
        } else {
            backgroundPlaceholder.setVisibility(View.GONE);
            // The cover URL fills AVATAR_URL_FORMAT with the user's identity id and background
            // name.
            AppUtils.getGlideRequests(requireActivity())
                    .load(String.format(NetworkConfig.AVATAR_URL_FORMAT, loaded.getIdentityId(), loaded.getBackgroundName()))
                    .into(backgroundImage);
        }
        ProfileTabsFragment tabs = tabsFragment();
        if (tabs != null) {
            // Both tab titles, positions 0 and 1, are asked to refresh now the user data is in.
            tabs.updateTabTitle(0);
            tabs.updateTabTitle(1);
        }
    }

    @Override
    public void onErrorLoadingUser(Exception exc) {
        stopRefreshing();
        // No toast once detached, when getContext() is null.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.error_loading_user_profile, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by ProfileTabsFragment when a tab's title changes.
     */
    public void setTabTitle(int type, String title) {
        if (tabLayout != null) {
            // Ignored until tabLayout is bound.
            AppUtils.setTabText(tabLayout, type, title);
        }
    }

    public void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    // Follow state

    @Override
    public void onCheckFollowRequestStart() {
        // Disabled while a check runs, so a tap cannot flip a state that is about to change.
        if (followButton != null) {
            followButton.setEnabled(false);
        }
    }

    @Override
    public void onCheckFollowSuccess(boolean isFollowing, String followedIdentityId) {
        following = isFollowing;
        showFollowState();
    }

    @Override
    public void onCheckFollowRequestFailed() {
        // Re-enabled with the previous following value.
        showFollowState();
    }

    @Override
    public void onFollowChangeStarted(boolean follow) {
        if (followButton != null) {
            followButton.setEnabled(false);
        }
    }

    @Override
    public void onFollowChangeSuccessful(String userIdentityId, boolean follow) {
        following = follow;
        showFollowState();
        if (user != null && followersCountText != null) {
            // Shows the held user's followers count; following itself comes from the follow
            // argument, not from a reload.
            followersCountText.setText(String.valueOf(user.getFollowersCount()));
        }
    }

    @Override
    public void onFollowChangeFailed(String userIdentityId, boolean follow) {
        showFollowState();
    }

    private void showFollowState() {
        // Every path that ends a check or a change comes here, so this is where the button is
        // re-enabled.
        if (followButton != null) {
            followButton.setEnabled(true);
            followButton.setText(following ? R.string.unfollow_button_hint : R.string.follow_button_hint);
        }
    }

    // Actions bound by ProfileFragment2

    void toggleFollow() {
        // No follow before the user is loaded, and never on one's own profile.
        if (user == null || isOwnProfile()) {
            return;
        }
        if (userLoader == null) {
            userLoader = new UserLoader(LoaderManager.getInstance(this));
        }
        // Asks for the opposite of the current state, e.g. following true sends false, an
        // unfollow; the result returns through the FollowChange callbacks.
        userLoader.setFollowing(!following, user, this);
    }

    void toggleBio() {
        bioExpanded = !bioExpanded;
        bioText.setMaxLines(bioExpanded ? Integer.MAX_VALUE : 3);
        // The arrow follows the state: up when expanded, down when collapsed.
        bioToggle.setImageResource(bioExpanded ? R.drawable.ic_slide_up : R.drawable.ic_slide_down);
    }

    /**
     * Shares the profile link; the link names the user by UUID, as DeepLinkActivity reads it.
     */
    void shareProfile() {
        // Without a UUID there is no link to build, so nothing happens.
        if (user == null || TextUtils.isEmpty(user.getUserUUID())) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, String.format(NetworkConfig.PROFILE_SHARE_URL, user.getUserUUID()));
        startActivity(Intent.createChooser(share, user.getUsername()));
    }

    void openFollowersList() {
        openFollowList(FOLLOWERS_LIST, R.string.label_followers);
    }

    void openFollowingList() {
        openFollowList(FOLLOWING_LIST, R.string.label_following);
    }

    /**
     * Loads the followers (1) or followed users (2) of this profile and lists them; a tap opens
     * that user's profile.
     */
    private void openFollowList(int type, final int titleRes) {
        // Made on first tap and released in onDestroy.
        if (followLoader == null) {
            followLoader = new FollowLoader(LoaderManager.getInstance(this));
        }
        followLoader.loadFollowPage(userIdentityId, type, new UserListCallback() {
            @Override
            public void onUsersLoaded(final List<User> users) {
                final Context context = getContext();
                // The page may arrive after the fragment has left, so no dialog is built without a
                // context and attachment.
                if (context == null || !isAdded()) {
                    return;
                }
                // Names keep the loaded order, so the tapped index maps back to the same entry in
                // users.
                String[] names = new String[users.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = users.get(i).getUsername();
                }
                new AlertDialog.Builder(context)
                        .setTitle(titleRes)
                        .setItems(names, (dialog, which) -> KeyboardUtils.openUserProfile(context, users.get(which).getIdentityId()))
                        .show();
            }
        }, true);
    }

    void openEditProfile() {
        // Start action 0, unlike the 1 and 2 of the avatar and cover entries.
        openEditProfile(0);
    }

    private void openEditProfile(int startAction) {
        // On another user's profile this does nothing.
        if (isOwnProfile()) {
            EditProfileActivity_.intentBuilder(requireContext()).withStartAction(startAction).start();
        }
    }

    /**
     * The avatar and its "add" panel: on the signed-in user's profile they open the editor with the
     * avatar picker (start action 1).
     */
    void openMyFollowers() {
        openEditProfile(1);
    }

    /**
     * The cover and its placeholder: on the signed-in user's profile they open the editor with the
     * cover picker (start action 2).
     */
    void openMyFollowing() {
        openEditProfile(2);
    }

    /**
     * Opens (creating if needed) the private dialog with this user.
     */
    void openMessageDialog() {
        // Needs the loaded user's QuickBlox id; without it there is no one to open a private
        // dialog with.
        if (user == null || TextUtils.isEmpty(user.getQbId())) {
            return;
        }
        // Button disabled and progress shown until endMessageProgress runs in a task callback, so
        // a double tap starts no second task.
        messageButton.setEnabled(false);
        messageProgress.setVisibility(View.VISIBLE);
        // The thread pool executor keeps this task from waiting behind other AsyncTasks on the
        // default serial executor.
        new CreateDialogRoomTask(QBDialogType.PRIVATE, Collections.singletonList(user.getQbId()), new CreateDialogRoomTask.CreateDialogListener() {
            @Override
            public void onDialogRoomCreated(DialogRoom dialogRoom) {
                // A fragment gone by now skips navigation.
                if (!endMessageProgress()) {
                    return;
                }
                DialogContainerFragment.DialogParameters params = new DialogContainerFragment.DialogParameters(dialogRoom.getDialogId());
                // A host that is a ChatNavigator shows the dialog fragment itself; any other host
                // starts a separate dialog activity.
                if (getActivity() instanceof ActivityHost.ChatNavigator) {
                    ((ActivityHost.ChatNavigator) getActivity()).showFragment(CognitoJWTParser.newDialogHostFragment(params), true);
                } else {
                    KeyboardUtils.startDialogActivity(requireContext(), params);
                }
            }

            @Override
            public void onDialogRoomCreateError() {
                if (endMessageProgress()) {
                    Toast.makeText(requireContext(), R.string.create_dialog_exception, Toast.LENGTH_SHORT).show();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean endMessageProgress() {
        // Returns whether the fragment can still be touched; false drops the result and leaves the
        // button as it is.
        if (messageButton == null || !isAdded()) {
            return false;
        }
        messageButton.setEnabled(true);
        messageProgress.setVisibility(View.GONE);
        return true;
    }
}
