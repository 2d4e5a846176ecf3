/*
 * Supplies users for mention search by calling a user-search lambda with the typed tag and the
 * fixed values 0 and 100, returning the call's result directly on the calling thread.
 */
package com.synelix.vume.listeners;

import com.iris.mentionwidget.MentionSearch;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaSearchUsersInterface;
import com.synelix.vume.network.lambdas.requests.LambdaSearchUsersRequest;

import java.util.Collection;

public class UserSearchProvider implements MentionSearch.Source<User> {

	@Override
	public Collection<User> find(String tag) {
		// A fresh proxy is requested from the factory on every find call; nothing is kept between
		// searches.
		LambdaSearchUsersInterface lambdaFunctionsInterface =
				VuMeLambdaInvokerFactory.build(LambdaSearchUsersInterface.class);
		return lambdaFunctionsInterface.getUsers(new LambdaSearchUsersRequest(tag, 0, 100)).getResult();
	}

}
