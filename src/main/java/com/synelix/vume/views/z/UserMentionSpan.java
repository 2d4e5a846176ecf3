/*
 * Adapts users to the mention widget, passing colour, prefix, suffix, search source and text
 * provider straight to MentionSource and naming each user by username.
 */
package com.synelix.vume.views.z;

import com.iris.mentionwidget.MentionSearch;
import com.iris.mentionwidget.MentionSource;
import com.iris.mentionwidget.MentionTextProvider;
import com.synelix.vume.models.user.User;

/**
 * Mention source for users: suggestions come from the search provider, and a chosen user is written as
 * prefix + username + suffix.
 */
public class UserMentionSpan extends MentionSource<User> {

    public UserMentionSpan(int color, String prefix, String suffix, MentionSearch.Source<User> search,
            MentionTextProvider<User> names) {
        super(color, prefix, suffix, search, names);
    }

    @Override
    protected CharSequence name(User user) {
        return user.getUsername();
    }
}
