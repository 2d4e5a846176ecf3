package com.synelix.vume.views.z;

import com.iris.mentionwidget.b_2;
import com.iris.mentionwidget.e_2;
import com.iris.mentionwidget.f_2;
import com.synelix.vume.models.user.User;

/**
 * Mention source for users: suggestions come from the search provider, and a chosen user is written as
 * prefix + username + suffix.
 */
public class UserMentionSpan extends f_2<User> {

    public UserMentionSpan(int color, String prefix, String suffix, b_2.b_3<User> search, e_2<User> names) {
        super(color, prefix, suffix, search, names);
    }

    @Override
    protected CharSequence name(User user) {
        return user.getUsername();
    }
}
