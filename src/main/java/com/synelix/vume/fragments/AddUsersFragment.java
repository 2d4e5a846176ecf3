/*
 * Lets the user pick users to add to a group chat and hands their ids back to the calling
 * activity. On create it reads the group's current occupant ids from the stored dialog for groupId
 * and drops those users from the selectable list. A checkmark button placed inside the search view
 * returns the selected ids as the activity result and closes the activity. CommunityListFragment
 * sets groupId from its arguments before this onCreate runs.
 */
package com.synelix.vume.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.annotation.NonNull;

import com.gettipsi.stripe.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.activity.BaseActivity;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.models.user.User;
import com.synelix.vume.storage.database.models.messages.DialogStore;

import java.util.ArrayList;
import java.util.List;

public class AddUsersFragment extends UserSearchFragment2 {
    protected String groupId;
    /**
     * Occupant ids of the existing group; stays null when no stored dialog is found, which turns
     * off the extra filtering.
     */
    private List<String> excludedUserIds;

    @NonNull
    @Override
    protected List<User> filterSelectable(List<User> users) {
        // Example: the parent filter gives users A, B, C and B is already an occupant, so the
        // result is A and C.
        List<User> result = super.filterSelectable(users);
        if (excludedUserIds == null || excludedUserIds.isEmpty()) {
            return result;
        }
        // Removals go to a copy while the original is iterated, avoiding a concurrent modification
        // error.
        List<User> filtered = new ArrayList<>(result);
        for (User user : result) {
            for (String userId : excludedUserIds) {
                if (user.getQbId().equals(userId)) {
                    filtered.remove(user);
                }
            }
        }
        return filtered;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run after super.onCreate in the subclass chain, which is when groupId has been set.
        DialogRoom roomWrapper = DialogStore.getFirstDialogWrapper(groupId);
        if (roomWrapper == null) {
            return;
        }

        excludedUserIds = roomWrapper.getOccupantIds();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Button button = new Button(getContext());
        Resources.Theme theme = getActivity().getTheme();

        button.setBackground(VuMeApplication.Companion.getAppContext().getResources().getDrawable(R.drawable.ic_checkmark, theme));
        int actionbarHeight = ((BaseActivity) getActivity()).getSupportActionBar().getHeight();
        // Example: a 168 px action bar gives a 112 px square button and 33 px of right padding.
        int buttonSize = actionbarHeight * 2 / 3;
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(buttonSize, buttonSize);

        // The first child of the search view is cast to LinearLayout, so the button is added
        // inside the search bar itself.
        LinearLayout searchLayout = (LinearLayout) searchView.getChildAt(0);

        searchLayout.addView(button, layoutParams);
        searchLayout.setGravity(Gravity.CENTER);
        searchLayout.setPadding(0, 0, actionbarHeight / 5, 0);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                Intent data = new Intent();
                // Copied into an ArrayList because the intent extra requires one; the selection is
                // cleared afterwards so it does not carry over.
                ArrayList<String> addedUsers = new ArrayList<>(selectedUsers.getUserIds());
                data.putStringArrayListExtra("EXTRA_ADDED_USERS", addedUsers);
                activity.setResult(Activity.RESULT_OK, data);
                selectedUsers.clear();
                activity.finish();
            }
        });
    }
}
