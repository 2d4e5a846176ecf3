/*
 * Declares MentionTextProvider for User without adding members of its own.
 */
package com.synelix.vume.listeners;

import com.iris.mentionwidget.MentionTextProvider;
import com.synelix.vume.models.user.User;

public class UserMentionAdapter
		implements MentionTextProvider<User> {

}
