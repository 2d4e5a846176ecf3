/*
 * Wraps a FragmentStackController that keeps one fragment stack per tab in the main content frame.
 * It also keeps the hosting activity's back indicator and navigation bar in step with those
 * stacks. The constructor sets the root fragments and a StackListener before calling initialize,
 * and release clears them again. showFragment hands fragments to the listener, which either pushes
 * a new screen or pops back to an earlier one with the same screen name. After every push, pop or
 * tab switch, the listener tells the activity whether to show a back indicator and the navigation
 * bar, when that activity implements ChatNavigator.
 */
package com.synelix.vume.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import lib.navigation.stack.FragmentStackController;
import lib.navigation.stack.TransactionOptions;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.activity.MainActivity;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.fragments.screens.ReactNativeFragment;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.ui.fragments.HomeFragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

public class ActivityHost {

    private FragmentStackController navigator;
    /**
     * Built once with state loss allowed and used only for tab switches in selectPage, so a switch
     * can commit even after the activity has saved its state.
     */
    private final TransactionOptions controller;

    public ActivityHost(@NonNull List<Fragment> fragments, FragmentManager fragmentManager) {
        TransactionOptions.Builder builder = TransactionOptions
                .Companion
                .newBuilder();
        builder.allowStateLoss(true);
        controller = builder.build();
        navigator = new FragmentStackController(fragmentManager, R.id.main_content_frame);
        navigator.setRootFragments(fragments);
        // The listener holds the controller only through a weak reference, so the two do not keep
        // each other reachable through a strong cycle.
        navigator.setTransactionListener(new StackListener(navigator));
        navigator.initialize(2);
    }

    /**
     * Goes through the listener, which may pop back to an existing screen instead of pushing. Does
     * nothing after release, or when a listener of another type has been set.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        if (navigator != null && navigator.getTransactionListener() instanceof StackListener) {
            ((StackListener) navigator.getTransactionListener()).handleFragment(fragment, addToBackStack);
        }
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return navigator.getCurrentFragment();
    }

    /**
     * Order matters: a pop inside the current tab wins. Only at a tab's root does the press go to
     * a React Native screen or to HomeFragment; otherwise false lets the activity handle it.
     */
    public boolean handleBackPressed() {
        Fragment fragment = navigator.getCurrentFragment();
        if (navigator != null && !navigator.isRootFragment()) {
            navigator.popFragment();
            return true;
        } else if (fragment instanceof ReactNativeFragment) {
            // At the root of a React Native screen, the press is forwarded to the React instance
            // manager and always reported as handled.
            VuMeApplication.Companion.getInstance().getReactInstanceManager().onBackPressed();
            return true;
        } else if (fragment instanceof HomeFragment && ((HomeFragment) fragment).handleBackPress() &&
                fragment.getActivity() instanceof MainActivity) {
            // HomeFragment.handleBackPress runs whenever the current fragment is a HomeFragment,
            // before the activity check, so it may act even when the press is then reported
            // unhandled.
            return true;
        }
        return false;
    }

    public void navigate(int fragmentPosition, Bundle args) {
        navigator.initializeWithState(fragmentPosition, args);
    }

    /**
     * After this, showFragment and restoreState do nothing, while the other methods use the
     * navigator directly, so call this last.
     */
    public void release() {
        navigator.setTransactionListener((FragmentStackController.TransactionListener) null);
        navigator.setRootFragments((List<Fragment>) null);
        navigator = null;
    }

    /**
     * Reselecting the visible tab refreshes its top fragment if it is Refreshable; any other
     * position switches tabs with the state-loss options.
     */
    public void selectPage(int position) {
        if (navigator.getCurrentStackIndex() == position) {
            if (navigator.getCurrentFragment() instanceof Refreshable) {
                ((Refreshable) navigator.getCurrentFragment()).refresh();
            }
        } else {
            navigator.switchTab(position, controller);
        }
    }

    /**
     * Writes the controller's state into the given bundle through saveState; does nothing after
     * release.
     */
    public void restoreState(Bundle bundle) {
        if (navigator != null) {
            navigator.saveState(bundle);
        }
    }

    /**
     * Acts only when the context itself implements ChatNavigator; any other context, such as an
     * application context, is silently ignored.
     */
    public static void showFragmentIn(Context context, Fragment fragmentChild, boolean addToBackStack) {
        if (context instanceof ChatNavigator) {
            ((ChatNavigator) context).showFragment(fragmentChild, addToBackStack);
        }
    }

    private static class StackListener implements FragmentStackController.TransactionListener {
        WeakReference<FragmentStackController> navigatorRef;

        StackListener(FragmentStackController navigator) {
            navigatorRef = new WeakReference<>(navigator);
        }

        @Override
        public void onStackSwitched(@Nullable Fragment fragment, int index) {
            updateNavigation();
        }

        @Override
        public void onFragmentChanged(Fragment removedFragment, FragmentStackController.TransactionType transactionType) {
            updateNavigation();
        }

        /**
         * Screens are matched by BaseFragment screen name, so one screen appears at most once per
         * stack through this path. A repeat pops back to the earlier instance, and the new
         * fragment object is then discarded.
         */
        void handleFragment(Fragment newFragment, boolean addToBackStack) {
            if (navigatorRef.get() != null) {
                FragmentStackController currentNavigator = navigatorRef.get();

                // A true flag clears the current stack before the search, so the lookup only sees
                // what clearStack leaves behind.
                if (addToBackStack) {
                    currentNavigator.clearStack();
                }

                Stack<Fragment> stack = currentNavigator.getCurrentStack();
                int fragmentIndex = -1;

                // Look for a fragment of the same screen already in the stack
                if (newFragment instanceof BaseFragment && stack != null) {
                    // The search scans from the bottom and keeps the first match; TextUtils.equals
                    // also treats two null screen names as equal.
                    for (int index = 0; index < stack.size(); index++) {
                        Fragment existingFragment = stack.get(index);

                        if (existingFragment instanceof BaseFragment) {
                            if (TextUtils.equals(((BaseFragment) newFragment).getScreenName(),
                                    ((BaseFragment) existingFragment).getScreenName())) {
                                fragmentIndex = index;
                                break;
                            }
                        }
                    }
                }

                // No match pushes the new fragment, a match below the top pops everything above
                // it, and a match at the top changes nothing. Example: stack [A, B, C] with a new
                // B gives fragmentIndex 1 and removeFromIndex 2, then pops 3 - 2 = 1 fragment,
                // leaving [A, B].
                if (fragmentIndex == -1) {
                    currentNavigator.pushFragment(newFragment);
                } else if (stack != null && fragmentIndex != stack.size() - 1 && navigatorRef.get() != null) {
                    FragmentStackController navigator = navigatorRef.get();
                    Stack<Fragment> navigatorStack = navigator.getCurrentStack();
                    if (navigatorStack != null) {
                        int stackSize = navigatorStack.size();
                        int removeFromIndex = fragmentIndex + 1;
                        navigator.popFragments(stackSize - removeFromIndex);
                    }
                }

                updateNavigation();
            }
        }

        /**
         * Runs after each tab switch, fragment change and handleFragment call. The activity is
         * taken from the current stack's first fragment, so that stack must not be empty. The back
         * arrow shows away from the root, and the navigation bar hides while a
         * DialogContainerFragment is on top.
         */
        private void updateNavigation() {
            if (navigatorRef.get() != null) {
                FragmentStackController navigator = navigatorRef.get();
                Fragment rootFragment = navigator.getCurrentStack().get(0);
                Fragment currentFragment = navigator.getCurrentFragment();

                if (rootFragment != null) {
                    FragmentActivity activity = rootFragment.getActivity();

                    if (activity instanceof ChatNavigator) {
                        ((ChatNavigator) activity).setBackIndicator(!navigator.isRootFragment());
                        ((ChatNavigator) activity).setNavigationVisible(!(currentFragment instanceof DialogContainerFragment));
                    }
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity. This class calls showFragment through showFragmentIn
     * and the two setters from updateNavigation; it never calls setActionBarVisible.
     */
    public interface ChatNavigator {
        void showFragment(Fragment fragmentChild, boolean addToBackStack);

        void setNavigationVisible(boolean visible);

        void setBackIndicator(boolean showBack);

        void setActionBarVisible(boolean isVisible);
    }
}
