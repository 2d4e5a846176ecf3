/*
 * Handles only row taps. The clicked position indexes getResults, the item is cast to User, and
 * the fragment returned for that user's identity id is shown through ActivityHost.
 */
package com.synelix.vume.fragments;

import android.view.View;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.models.user.User;
import com.synelix.vume.utils.ActivityHost;

/**
 * Search of users by name; tapping a found user opens the user's profile.
 */
public abstract class UserSearchFragment extends BaseSearchFragment implements ViewClickCallback {

    @Override
    public void onViewClick(int position, View view) {
        User user = (User) getResults().get(position);
        ActivityHost.showFragmentIn(getContext(), CognitoJWTParser.newProfileFragment(user.getIdentityId()), true);
    }
}
