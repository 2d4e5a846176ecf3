/*
 * Sends a password reset request for an email address to the auth gateway's forgot endpoint and
 * reports the outcome through a three-way callback. performPasswordReset builds a fresh Retrofit
 * call and enqueues it. ResponseHandler maps a parsed body with sent true, a parsed body with sent
 * false, and either a missing body or a transport failure onto the three callback methods.
 */
package com.synelix.vume.network.auth;

import com.synelix.vume.network.NetworkConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class EmailPasswordResetService {

    private static EmailPasswordResetService sInstance;

    /**
     * Created lazily on the first call, with no locking; the instance keeps no fields, so every
     * request builds its own client.
     */
    public static EmailPasswordResetService getInstance() {
        if (sInstance == null) {
            sInstance = new EmailPasswordResetService();
        }
        return sInstance;
    }

    /**
     * Builds a new OkHttpClient and Retrofit for each request, with 10-second connect, read and
     * write timeouts, so a stalled connection ends in onFailure instead of waiting on library
     * defaults.
     */
    private Call<PasswordResetResponse> createCall(String email) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().client(okHttpClient)
                .baseUrl(NetworkConfig.EMAIL_LOGIN_BASE_URL).addConverterFactory(
                        GsonConverterFactory.create()).build();
        EmailPasswordResetInterface service = retrofit.create(EmailPasswordResetInterface.class);
        return service.reset(email);
    }

    public void performPasswordReset(String email, ResponseCallback callback) {
        Call<PasswordResetResponse> call = createCall(email);
        // enqueue sends the request asynchronously; on Android, Retrofit delivers the handler's
        // callbacks on the main thread by default.
        call.enqueue(new ResponseHandler(callback));
    }

    public interface ResponseCallback {
        void onPasswordResetSuccessful();

        void onPasswordResetNotSent();

        void onPasswordResetFailedWithError();
    }

    private class ResponseHandler implements Callback<PasswordResetResponse> {

        private final ResponseCallback mCallback;

        private ResponseHandler(ResponseCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResponse(Call<PasswordResetResponse> call,
                Response<PasswordResetResponse> response) {
            // With no callback there is nobody to tell, so the result is dropped.
            if (mCallback == null || response == null) {
                return;
            }
            // Retrofit leaves body null for non-2xx replies, so server errors are reported through
            // onPasswordResetFailedWithError.
            PasswordResetResponse body = response.body();
            if (body != null) {
                if (body.isSent()) {
                    mCallback.onPasswordResetSuccessful();
                } else {
                    mCallback.onPasswordResetNotSent();
                }
            } else {
                mCallback.onPasswordResetFailedWithError();
            }
        }

        @Override
        public void onFailure(Call<PasswordResetResponse> call, Throwable t) {
            if (mCallback != null) {
                mCallback.onPasswordResetFailedWithError();
            }
        }
    }

    public interface EmailPasswordResetInterface {
        @POST("forgot")
        @FormUrlEncoded
        Call<PasswordResetResponse> reset(@Field("email") String email);
    }
}
