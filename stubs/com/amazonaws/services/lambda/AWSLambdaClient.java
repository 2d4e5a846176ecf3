// Stand-in for AWSLambdaClient of the AWS Mobile SDK (aws-android-sdk-lambda, not served by any registry).
// Built on the real AmazonWebServiceClient, so setRegion/setEndpoint/getEndpoint come from aws-android-sdk-core.
package com.amazonaws.services.lambda;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AWSLambdaClient extends AmazonWebServiceClient {

    /** The credentials are accepted for the SDK's signature only: the stand-in sends unsigned requests. */
    public AWSLambdaClient(AWSCredentialsProvider credentialsProvider, ClientConfiguration clientConfiguration) {
        super(clientConfiguration);
        setEndpoint("https://lambda.us-east-1.amazonaws.com");
    }

    /**
     * Synchronous (RequestResponse) invoke: POST {endpoint}/2015-03-31/functions/{name}/invocations,
     * with ?Qualifier= when one is given. Returns the reply payload. Requests are not signed.
     */
    public byte[] invoke(String functionName, String qualifier, byte[] payload) {
        HttpURLConnection connection = null;
        try {
            String base = getEndpoint();
            if (!base.contains("://")) {
                base = clientConfiguration.getProtocol().toString() + "://" + base;
            }
            String url = base.replaceAll("/+$", "") + "/2015-03-31/functions/"
                    + URLEncoder.encode(functionName, "UTF-8") + "/invocations"
                    + (qualifier == null || qualifier.isEmpty() ? "" : "?Qualifier=" + URLEncoder.encode(qualifier, "UTF-8"));
            // This stub makes a single attempt, while the SDK's client retries failed requests
            // under the ClientConfiguration retry policy.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(clientConfiguration.getConnectionTimeout());
            connection.setReadTimeout(clientConfiguration.getSocketTimeout());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Amz-Invocation-Type", "RequestResponse");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            if (status >= 300) {
                AmazonServiceException error = new AmazonServiceException(new String(body, StandardCharsets.UTF_8));
                error.setStatusCode(status);
                error.setServiceName("AWSLambda");
                throw error;
            }
            // The SDK's AWSLambdaClient does not throw on this header: it returns an InvokeResult
            // whose getFunctionError() carries it, and LambdaFunctionException is raised by the
            // lambdainvoker proxy. In this stub the client itself throws it, with the reply body
            // as details.
            String functionError = connection.getHeaderField("X-Amz-Function-Error");
            if (functionError != null) {
                throw new LambdaFunctionException(functionError, new String(body, StandardCharsets.UTF_8));
            }
            return body;
        } catch (IOException e) {
            throw new AmazonClientException("Lambda invoke of " + functionName + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
