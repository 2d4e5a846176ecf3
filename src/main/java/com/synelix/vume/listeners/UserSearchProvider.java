package com.synelix.vume.listeners;

import com.iris.mentionwidget.b_2;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaSearchUsersInterface;
import com.synelix.vume.network.lambdas.requests.LambdaSearchUsersRequest;

import java.util.Collection;

/**
 * Looks up users for a tag through the search lambda.
 */
public class UserSearchProvider implements b_2.b_3<User> {

	@Override
	public Collection<User> a(String tag) {
		LambdaSearchUsersInterface lambdaFunctionsInterface =
				VuMeLambdaInvokerFactory.build(LambdaSearchUsersInterface.class);
		return lambdaFunctionsInterface.getUsers(new LambdaSearchUsersRequest(tag, 0, 100)).getResult();
	}

}
