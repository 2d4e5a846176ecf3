package com.synelix.vume.network.lambdas.executors;

import android.os.AsyncTask;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.lambdas.interfaces.LambdaUsersReadInterface;
import com.synelix.vume.network.lambdas.requests.LambdaUsersReadRequest;
import com.synelix.vume.network.lambdas.responses.LambdaUsersReadResponse;
import com.synelix.vume.utils.AwsClientManager;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class LambdaUsersReadExecutor {

    static final String TAG = LambdaUsersReadExecutor.class.getName();

    public static LambdaUsersReadExecutor newInstance(){
        return new LambdaUsersReadExecutor();
    }

    /**
     * Only the latest listener is kept; a second execute replaces it for any task still running.
     */
    ResultListener mCallback;

    public void execute(ResultListener onResultListener){
        mCallback = onResultListener;

        // Credentials and the proxy are obtained on the calling thread; only the invoke runs in
        // the background.
        final CognitoCachingCredentialsProvider credProvider = AwsClientManager.getInstance().getCredentialsProvider();
        final LambdaUsersReadInterface lambda_userread
                = AwsClientManager.getInstance().getLambdaInvokerFactory().build(LambdaUsersReadInterface.class);

        // Create an instance of AsyncTask to call the lambda function on a background thread.
        AsyncTask<Void, Void, Void> usersReadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                // getIdentityId may make a network call, which is why it runs inside
                // doInBackground.
                LambdaUsersReadRequest request = new LambdaUsersReadRequest("GET", credProvider.getIdentityId(), null);

                // An exception from the invoke is caught here and reported through onError.
                LambdaUsersReadResponse result;
                try {
                    result = lambda_userread.getCurrentUser(request);
                } catch (Exception e) {
                    if (mCallback != null)
                        mCallback.onError();
                    return null;
                }

                // A null response is reported through onError.
                if (result != null && result.getResult() != null) {
                    User user = CognitoJWTParser.toUser(result.getResult());
                    // Callbacks fire on the background thread, so listeners must switch threads
                    // before touching views.
                    if (mCallback != null)
                        mCallback.onResultReceived(user);

                }else{
                    if (mCallback != null)
                        mCallback.onError();

                }
                return null;
            }
        };

        // Execute this background task to call lambda functions. This will run asynchronously.
        AsyncTaskInstrumentation.execute(usersReadTask);
    }

    /**
     * Exactly one of these is called per execute, unless fetching the identity id throws.
     */
    public interface ResultListener{
        void onResultReceived(User currentUser);
        void onError();
    }
}
