/*
 * Renders the subscription state of the session's cached user as a single line of text.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.models.user.User;
import com.synelix.vume.prefs.SessionManager;

/**
 * Shows whether the signed-in user has a Pro subscription, as the user's record says.
 */
@SuppressLint("Registered")
public class SubscriptionActivity extends BaseActivity {

    /**
     * Replaces everything inside the layout's root view with that line; a missing user counts as
     * not Pro. It must run after the content view is set, because it reads child 0 of the content
     * frame.
     */
    protected void initSubscriptionViews() {
        ViewGroup content = findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        User user = SessionManager.getInstance().getUser();
        TextView status = new TextView(this);
        status.setText(user != null && user.isPro() ? R.string.subscription_pro : R.string.subscription_not_pro);
        root.removeAllViews();
        root.addView(status);
    }
}
