/*
 * Registers an account by email and password with the auth gateway's register endpoint. It reports
 * success, an existing account or an error through a callback. performSignUp creates a Retrofit
 * call and enqueues it, and ResponseHandler maps the parsed SignUpResponse onto the three callback
 * methods.
 */
package com.synelix.vume.network.auth;

import androidx.annotation.NonNull;

import com.synelix.vume.network.NetworkConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class EmailSignUpService {
    private static EmailSignUpService sInstance;

    public static EmailSignUpService getInstance() {
        if (sInstance == null) {
            sInstance = new EmailSignUpService();
        }
        return sInstance;
    }

    /**
     * Unlike the password reset service, this supplies no OkHttpClient, so Retrofit uses a default
     * client with its default timeouts.
     */
    private Call<SignUpResponse> createCall(String email, String password) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(NetworkConfig.EMAIL_LOGIN_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        EmailSignUpInterface service = retrofit.create(EmailSignUpInterface.class);
        return service.signUp(email, password);
    }

    public void performSignUp(final String email, String password, ResponseCallback callback) {
        Call<SignUpResponse> call = createCall(email, password);
        call.enqueue(new ResponseHandler(callback));
    }

    public interface ResponseCallback {
        void onSignUpSuccessful();

        void onSignUpFailedAlreadyExists();

        void onSignUpFailedWithError();
    }

    private class ResponseHandler implements Callback<SignUpResponse> {

        private final ResponseCallback mCallback;

        private ResponseHandler(ResponseCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResponse(@NonNull Call<SignUpResponse> call,
                @NonNull Response<SignUpResponse> response) {
            // Only the callback is null-checked here, since response is annotated non-null.
            if (mCallback == null) {
                return;
            }
            // Body is null for a non-2xx reply, and that counts as an error; a body with created
            // false is read as an account that already exists.
            SignUpResponse body = response.body();
            if (body != null) {
                if (body.isCreated()) {
                    mCallback.onSignUpSuccessful();
                } else {
                    mCallback.onSignUpFailedAlreadyExists();
                }
            } else {
                mCallback.onSignUpFailedWithError();
            }
        }

        @Override
        public void onFailure(@NonNull Call<SignUpResponse> call,
                @NonNull Throwable t) {
            // Network errors and failures to convert the body end here and are reported as a
            // generic error.
            if (mCallback != null) {
                mCallback.onSignUpFailedWithError();
            }
        }
    }

    /**
     * Sends email and password as form-encoded fields to the base URL plus register.
     */
    public interface EmailSignUpInterface {
        @POST("register")
        @FormUrlEncoded
        Call<SignUpResponse> signUp(@Field("email") String email,
                @Field("password") String password);
    }
}
