// Stand-in for the AWS Mobile SDK LambdaInvokerFactory (aws-android-sdk-lambda, not served by any registry):
// a java.lang.reflect.Proxy that sends each @LambdaFunction call as JSON to the Lambda endpoint.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.lambda.AWSLambdaClient;
import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

public class LambdaInvokerFactory {

    private final AWSLambdaClient client;

    LambdaInvokerFactory(AWSLambdaClient client) {
        this.client = client;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Proxy whose calls use the default binder (Gson JSON). */
    public <T> T build(Class<T> interfaceClass) {
        return build(interfaceClass, new JsonBinder());
    }

    public <T> T build(Class<T> interfaceClass, LambdaDataBinder binder) {
        return interfaceClass.cast(Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class<?>[] {interfaceClass}, new Handler(binder)));
    }

    private final class Handler implements InvocationHandler {
        private final LambdaDataBinder binder;

        Handler(LambdaDataBinder binder) {
            this.binder = binder;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            LambdaFunction function = method.getAnnotation(LambdaFunction.class);
            if (function == null) {
                throw new UnsupportedOperationException(method.getName() + " has no @LambdaFunction");
            }
            if (args != null && args.length > 1) {
                throw new UnsupportedOperationException(method.getName() + " takes more than one argument");
            }
            String name = function.functionName().isEmpty() ? method.getName() : function.functionName();
            byte[] payload = args == null || args[0] == null
                    ? "{}".getBytes(StandardCharsets.UTF_8) : binder.serialize(args[0]);
            byte[] reply = client.invoke(name, function.qualifier(), payload);
            Class<?> returnType = method.getReturnType();
            // Every call waits for the reply, whereas the library can also send an Event
            // invocation that returns at once.
            return returnType == void.class ? null : binder.deserialize(reply, returnType);
        }
    }

    /** Default binder: plain Gson, UTF-8. */
    private static final class JsonBinder implements LambdaDataBinder {
        private final Gson gson = new Gson();

        @Override
        public <T> T deserialize(byte[] content, Class<T> clazz) {
            return content == null ? null : gson.fromJson(new String(content, StandardCharsets.UTF_8), clazz);
        }

        @Override
        public byte[] serialize(Object object) {
            return gson.toJson(object).getBytes(StandardCharsets.UTF_8);
        }
    }

    public static class Builder {
        private Context context;
        private Regions region;
        private AWSCredentialsProvider credentialsProvider;
        private ClientConfiguration clientConfiguration;
        private String endpoint;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder region(Regions region) {
            this.region = region;
            return this;
        }

        public Builder credentialsProvider(AWSCredentialsProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
            return this;
        }

        public Builder clientConfiguration(ClientConfiguration clientConfiguration) {
            this.clientConfiguration = clientConfiguration;
            return this;
        }

        /** Lambda endpoint URL (e.g. the app's loopback setting); without it the region's endpoint is used. */
        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public LambdaInvokerFactory build() {
            if (context == null || credentialsProvider == null) {
                throw new IllegalArgumentException("context and credentialsProvider are required");
            }
            AWSLambdaClient client = new AWSLambdaClient(credentialsProvider,
                    clientConfiguration != null ? clientConfiguration : new ClientConfiguration());
            client.setRegion(Region.getRegion(region != null ? region : Regions.US_EAST_1));
            if (endpoint != null && !endpoint.isEmpty()) {
                client.setEndpoint(endpoint);
            }
            return new LambdaInvokerFactory(client);
        }
    }
}
