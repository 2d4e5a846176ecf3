/*
 * Keeps one Stack of fragments per tab in stacks, plus currentIndex for the tab shown. initialize
 * or initializeWithState must run, after setRootFragments, before the other calls; until then
 * stack() is null, so push and pop do nothing. Each change is one transaction, committed at once:
 * show detaches every attached fragment but the shown top, push detaches the old top and adds the
 * new one under a random UUID tag, and pop removes. The listener runs after each commit. saveState
 * writes the tags so the stacks can be rebuilt from the fragments the manager restores.
 */
package lib.navigation.stack;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

/**
 * Keeps one back stack of fragments per tab in a single container. The top fragment of the
 * current stack is attached; every other fragment of every stack stays detached in the
 * FragmentManager, so it keeps its state. Transactions are committed immediately.
 */
public class FragmentStackController {

    public enum TransactionType { PUSH, POP }

    public interface TransactionListener {
        void onStackSwitched(@Nullable Fragment fragment, int index);

        void onFragmentChanged(Fragment fragment, TransactionType transactionType);
    }

    private static final String KEY_INDEX = "FragmentStackController.index";
    private static final String KEY_STACK = "FragmentStackController.stack.";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    /**
     * Their count sets the number of stacks; initializeWithState builds one stack per root.
     */
    private List<Fragment> rootFragments;
    /**
     * -1, or any index outside stacks, means no stack is shown: getCurrentFragment gives null and
     * isRootFragment true.
     */
    private int currentIndex = -1;
    private TransactionListener transactionListener;

    public FragmentStackController(@NonNull FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /** One root per tab, in tab order; used by initialize. */
    public void setRootFragments(@Nullable List<Fragment> fragments) {
        rootFragments = fragments;
    }

    @Nullable
    public TransactionListener getTransactionListener() {
        return transactionListener;
    }

    public void setTransactionListener(@Nullable TransactionListener listener) {
        transactionListener = listener;
    }

    /** Starts every stack at its root fragment and shows the stack at index. */
    public void initialize(int index) {
        // Fragments of the old stacks are collected so show can remove those no new stack holds,
        // e.g. ones pushed before a second initialize.
        List<Fragment> old = allFragments();
        stacks.clear();
        if (rootFragments != null) {
            for (Fragment root : rootFragments) {
                Stack<Fragment> stack = new Stack<>();
                stack.push(root);
                stacks.add(stack);
            }
        }
        show(index, old, false);
    }

    /**
     * Restores the stacks written by saveState from the fragments the FragmentManager kept, or,
     * without saved stacks, starts from the root fragments; then shows the stack at index.
     */
    public void initializeWithState(int index, @Nullable Bundle savedState) {
        // Falls back to fresh stacks when nothing was saved or no roots are set.
        if (savedState == null || !savedState.containsKey(KEY_INDEX) || rootFragments == null) {
            initialize(index);
            return;
        }
        List<Fragment> old = allFragments();
        stacks.clear();
        for (int i = 0; i < rootFragments.size(); i++) {
            Stack<Fragment> stack = new Stack<>();
            // Tags come root first, as saveState walks each stack from the bottom.
            ArrayList<String> tags = savedState.getStringArrayList(KEY_STACK + i);
            if (tags != null) {
                for (String tag : tags) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    // Tags whose fragment the manager does not have are skipped; a stack left
                    // empty gets its root back.
                    if (fragment != null) {
                        stack.push(fragment);
                    }
                }
            }
            if (stack.isEmpty()) {
                stack.push(rootFragments.get(i));
            }
            stacks.add(stack);
        }
        show(index, old, false);
    }

    /** Writes the current index and each stack's fragment tags. */
    public void saveState(@NonNull Bundle outState) {
        // initializeWithState checks only that this key exists; the index to show comes from its
        // parameter.
        outState.putInt(KEY_INDEX, currentIndex);
        for (int i = 0; i < stacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : stacks.get(i)) {
                tags.add(fragment.getTag());
            }
            outState.putStringArrayList(KEY_STACK + i, tags);
        }
    }

    public void switchTab(int index, @Nullable TransactionOptions options) {
        // An empty dropped list means a tab switch never removes fragments, it only detaches and
        // attaches.
        show(index, new ArrayList<Fragment>(), options != null && options.getAllowStateLoss());
    }

    public void pushFragment(@Nullable Fragment fragment) {
        Stack<Fragment> stack = stack();
        if (fragment == null || stack == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!stack.isEmpty()) {
            // The old top is detached, not removed, so it keeps its state for when it is shown
            // again.
            transaction.detach(stack.peek());
        }
        // The random UUID tag is what saveState records and initializeWithState looks up.
        transaction.add(containerId, fragment, UUID.randomUUID().toString());
        commit(transaction, false);
        // The stack changes only after the commit went through, so a throwing commit leaves the
        // stack as it was.
        stack.push(fragment);
        if (transactionListener != null) {
            transactionListener.onFragmentChanged(fragment, TransactionType.PUSH);
        }
    }

    public void popFragment() {
        popFragments(1);
    }

    /** Pops up to count fragments; the root of a stack is never popped. */
    public void popFragments(int count) {
        Stack<Fragment> stack = stack();
        if (stack == null || count <= 0 || stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The loop stops at the root, e.g. popping 5 from a stack of 3 pops 2.
        for (int i = 0; i < count && stack.size() > 1; i++) {
            // Popped fragments are removed, not detached, so their state is discarded.
            transaction.remove(stack.pop());
        }
        // The new top was detached when the popped fragment was pushed over it.
        attachTop(transaction, stack);
        commit(transaction, false);
        if (transactionListener != null) {
            transactionListener.onFragmentChanged(stack.peek(), TransactionType.POP);
        }
    }

    /** Pops the current stack down to its root. */
    public void clearStack() {
        Stack<Fragment> stack = stack();
        if (stack != null) {
            // On a stack holding only its root the count is 0, so popFragments returns without a
            // transaction or listener call.
            popFragments(stack.size() - 1);
        }
    }

    @Nullable
    public Fragment getCurrentFragment() {
        Stack<Fragment> stack = stack();
        return stack == null || stack.isEmpty() ? null : stack.peek();
    }

    /** A copy of the current stack, root first, or null before initialize. */
    @Nullable
    public Stack<Fragment> getCurrentStack() {
        Stack<Fragment> stack = stack();
        if (stack == null) {
            return null;
        }
        Stack<Fragment> copy = new Stack<>();
        // Only the stack is copied; the fragments in it are the same objects.
        copy.addAll(stack);
        return copy;
    }

    public int getCurrentStackIndex() {
        return currentIndex;
    }

    public boolean isRootFragment() {
        Stack<Fragment> stack = stack();
        return stack == null || stack.size() <= 1;
    }

    @Nullable
    private Stack<Fragment> stack() {
        return currentIndex >= 0 && currentIndex < stacks.size() ? stacks.get(currentIndex) : null;
    }

    private List<Fragment> allFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (Stack<Fragment> stack : stacks) {
            fragments.addAll(stack);
        }
        return fragments;
    }

    /**
     * Shows the top of the stack at index, detaching every other fragment of the stacks and
     * removing the given fragments that no stack holds any more.
     */
    private void show(int index, List<Fragment> dropped, boolean allowStateLoss) {
        if (index < 0 || index >= stacks.size()) {
            // An out-of-range index changes nothing, neither currentIndex nor the listener.
            return;
        }
        currentIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> kept = allFragments();
        for (Fragment fragment : dropped) {
            // Only fragments the manager still knows, added or detached, are removed, and only if
            // no stack holds them any more.
            if (!kept.contains(fragment) && (fragment.isAdded() || fragment.isDetached())) {
                transaction.remove(fragment);
            }
        }
        Stack<Fragment> current = stacks.get(index);
        for (Fragment fragment : kept) {
            // Compared by reference; this also detaches other stacks' tops left attached.
            if (fragment != current.peek() && fragment.isAdded() && !fragment.isDetached()) {
                transaction.detach(fragment);
            }
        }
        attachTop(transaction, current);
        commit(transaction, allowStateLoss);
        if (transactionListener != null) {
            transactionListener.onStackSwitched(current.peek(), index);
        }
    }

    private void attachTop(FragmentTransaction transaction, Stack<Fragment> stack) {
        Fragment top = stack.peek();
        // A detached top is attached, a never-added one is added, and one already attached is left
        // alone.
        if (top.isDetached()) {
            transaction.attach(top);
        } else if (!top.isAdded()) {
            transaction.add(containerId, top, UUID.randomUUID().toString());
        }
    }

    private void commit(FragmentTransaction transaction, boolean allowStateLoss) {
        if (allowStateLoss) {
            // commitNow runs the transaction before returning and throws once the host's state is
            // saved; the state-loss variant runs it anyway.
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }
    }
}
