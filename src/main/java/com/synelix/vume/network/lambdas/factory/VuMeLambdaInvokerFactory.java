/*
 * Static shortcuts that build Lambda proxies for an annotated interface from the shared
 * AwsClientManager factory, optionally with a custom LambdaDataBinder for payload conversion.
 */
package com.synelix.vume.network.lambdas.factory;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaDataBinder;
import com.synelix.vume.utils.AwsClientManager;

public class VuMeLambdaInvokerFactory {

	public static <T> T build(Class<T> cls) {
		return AwsClientManager.getInstance().getLambdaInvokerFactory().build(cls);
	}

	public static <T> T build(Class<T> cls, LambdaDataBinder binder) {
		return AwsClientManager.getInstance().getLambdaInvokerFactory().build(cls, binder);
	}

}
