/*
 * A bottom sheet with three paged tabs: media, local files and livestream. The tabs share one
 * selection list, selectedAttachments, which they read and write through the DialogSelection
 * methods, while the dialog id, count and selectability are forwarded to the parent. setupViews
 * must run after toolbar, pager and tabLayout are bound, and onActivityCreated then installs
 * sheetBehavior on the dialog's sheet frame. Both Close and Done move the sheet to the hidden
 * state, and the sheet callback dismisses the fragment when that state is reached. Done passes the
 * selection to the parent, first showing an alert if any entry starts with "content".
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.synelix.vume.R;
import com.synelix.vume.adapters.FragmentListPagerAdapter;
import com.synelix.vume.callbacks.DialogSelection;
import com.synelix.vume.data.CachedValue;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.synelix.vume.views.behavior.ImprovedBottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet dialog with tabs from which message attachments are selected.
 * Attachments selection is delegated back to the parent fragment, which must implement {@link DialogSelection}.
 *
 * Pressing Done results in view's parent to receive list of attachments.
 *
 * <br/><br/>
 * Parent elements specification:
 *
 * @see #getDialogId()
 * @see #isSelectable()
 * @see #getSelectedIds()
 * @see #setSelectedIds(List)
 * @see #getCount()
 * @see #onClick(View)
 */

public class MessageAttachmentsDialog extends BottomSheetDialogFragment implements
        TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener,
        Toolbar.OnMenuItemClickListener,
        View.OnClickListener,
        DialogSelection {

    private MenuItem doneMenuItem;
    /**
     * True only when created without saved state. In that case setupViews seeds the selection from
     * the parent and opens the sheet expanded.
     */
    private boolean startExpanded;

    private ImprovedBottomSheetBehavior sheetBehavior = new ImprovedBottomSheetBehavior();
    protected List<Fragment> fragments = new ArrayList<>();

    /**
     * The wrapped list instance stays the same. setSelectedIds replaces its contents in place, so
     * anyone holding the list from getSelectedIds sees the changes.
     */
    protected CachedValue<ArrayList<String>> selectedAttachments = new CachedValue<>(new ArrayList<String>());
    private DialogSelection parentListener;

    Toolbar toolbar;

    ViewPager pager;

    TabLayout tabLayout;

    /**
     * Reaching the hidden state is the single way out: both Close and Done hide the sheet, and
     * this callback then dismisses the fragment.
     */
    private ImprovedBottomSheetBehavior.SheetCallback sheetCallback = new ImprovedBottomSheetBehavior
            .SheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                MessageAttachmentsDialog.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void setSelectedIds(List<String> selectedIds) {
        selectedAttachments.getValue().clear();
        selectedAttachments.getValue().addAll(selectedIds);
    }

    @Override
    public List<String> getSelectedIds() {
        return selectedAttachments.getValue();
    }

    @Override
    public String getDialogId() {
        // These three calls delegate to parentListener, which setupViews sets, so they are valid
        // only after setupViews has run.
        return parentListener.getDialogId();
    }

    @Override
    public int getCount() {
        return parentListener.getCount();
    }

    @Override
    public boolean isSelectable() {
        return parentListener.isSelectable();
    }

    public ImprovedBottomSheetBehavior.SheetState getSheetState() {
        return sheetBehavior.getSheetState();
    }

    protected void setupViews() {
        // Selection and the forwarded values depend on the parent fragment, so setup stops here if
        // the parent cannot supply them.
        if (!(getParentFragment() instanceof DialogSelection)) {
            throw new RuntimeException("Parent fragment must implement MessageAttachmentsDialogInterface!");
        }

        parentListener = (DialogSelection) getParentFragment();

        // After a state restore the selection is not re-seeded from the parent.
        if (startExpanded) {
            selectedAttachments.getValue().clear();
            selectedAttachments.getValue().addAll(parentListener.getSelectedIds());
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(this);
        toolbar.inflateMenu(R.menu.menu_message_attachment_dialog);
        doneMenuItem = toolbar.getMenu().findItem(R.id.action_done);

        fragments.clear();
        fragments.add(MessageAttachmentsVuMediaFragment.builder().build());
        fragments.add(LocalFileAttachmentFragment.builder().build());
        fragments.add(LivestreamAttachmentFragment.builder().build());

        // A limit equal to the page count, which is 3, keeps every tab alive, so a tab's state
        // survives switching to another.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));

        tabLayout.addOnTabSelectedListener(this);
        pager.addOnPageChangeListener(this);

        // A full-display peek height, together with hideable and skip-collapsed, leaves the sheet
        // moving only between expanded and hidden.
        sheetBehavior.setPeekHeight(AppUtils.getDisplayMetrics().heightPixels);
        sheetBehavior.setHideable(true);
        sheetBehavior.setSkipCollapsed(true);
        sheetBehavior.setSheetCallback(sheetCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //noinspection ConstantConditions
        View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
        // Assigns the custom behavior to the material dialog's sheet frame, so sheetBehavior
        // drives it and its state changes reach sheetCallback. This assumes the frame's layout
        // params are CoordinatorLayout params.
        CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) ((FrameLayout) bottomSheet).getLayoutParams();
        param.setBehavior(sheetBehavior);

        KeyboardUtils.hideKeyboard(pager);
    }

    @Override
    public void onClick(View view) {
        // Used for the toolbar's close icon. Hiding the sheet leads sheetCallback to dismiss the
        // fragment.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startExpanded = savedInstanceState == null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the callback so a later state change cannot call dismiss once the view is gone.
        sheetBehavior.setSheetCallback(null);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int messageId = item.getItemId();

        if (messageId == R.id.action_done) {
            boolean containsLocals = false;
            for (String attachment : selectedAttachments.getValue()) {
                if (attachment.startsWith("content")) {
                    containsLocals = true;
                    break;
                }
            }

            if (containsLocals) {
                // Switches to the local-file tab, index 1, before the alert is shown.
                pager.setCurrentItem(1);
                final FragmentActivity activityToCheck = getActivity();
                //noinspection ConstantConditions
                if (AppUtils.isActivityAlive(activityToCheck)) {
                    DialogHelper.showAttachmentsAlert(activityToCheck, (dialog, which) -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        // The selection reaches the parent only when the alert's listener runs.
                        parentListener.setSelectedIds(selectedAttachments.getValue());
                    });
                }
            }
            else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                parentListener.setSelectedIds(selectedAttachments.getValue());
            }
            // Done is always reported as handled, whichever branch ran.
            return true;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step with swiping. Selecting the tab calls onTabSelected, which
        // moves the pager to the page it is already on.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition(), true);

        // Done is disabled on the last tab. With three fragments, positions 0 and 1 enable it and
        // position 2 disables it.
        doneMenuItem.setEnabled(tab.getPosition() != fragments.size() - 1);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
