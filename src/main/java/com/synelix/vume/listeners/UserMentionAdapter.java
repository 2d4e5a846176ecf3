package com.synelix.vume.listeners;

import com.iris.mentionwidget.e_2;
import com.synelix.vume.models.user.User;

/**
 * Declares no members of its own.
 */
public class UserMentionAdapter
		implements e_2<User> {

}
