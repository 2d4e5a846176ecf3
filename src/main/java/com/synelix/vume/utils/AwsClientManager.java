/*
 * Process-wide holder of AWS SDK clients, each built lazily on first request and then reused. One
 * Cognito credentials provider signs the Lambda, DynamoDB, S3 and Pinpoint clients and the Lambda
 * invoker factory, while the DynamoDB mapper and transfer utility sit on the cached DynamoDB and
 * S3 clients. When AppConfig supplies an API base URL, every client passed through atApiBaseUrl,
 * including the Cognito identity and user-pool clients, goes to that URL instead of its regional
 * endpoint.
 */
package com.synelix.vume.utils;

import android.text.TextUtils;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.lambda.AWSLambdaClient;
import com.amazonaws.services.pinpoint.model.ChannelType;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.synelix.vume.VuMeApplication;

public class AwsClientManager {
    /**
     * Shared by the signed clients below; created by getCredentialsProvider on first use.
     */
    private CognitoCachingCredentialsProvider credentialsProvider;

    private AmazonS3 s3Client;
    private PinpointManager pinpointManager;
    private AmazonDynamoDBClient dynamoDbClient;
    private AWSLambdaClient lambdaClient;
    private CognitoUserPool userPool;
    private TransferUtility transferUtility;
    private DynamoDBMapper dynamoDbMapper;

    private Regions getCurrentRegion() {
        return AppConfig.getInstance().getRegion();
    }

    /**
     * Builds a fresh configuration for each client: 2 * 60 * 1000 = 120000 ms, two minutes, for
     * both connecting and waiting on socket reads, with the SDK's idle-connection reaper thread
     * turned off.
     */
    private ClientConfiguration createClientConfiguration() {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setConnectionTimeout(2 * 60 * 1000);
        clientConfiguration.setSocketTimeout(2 * 60 * 1000);
        clientConfiguration.setUseReaper(false);
        return clientConfiguration;
    }

    /**
     * Points the client at the loopback stand-in servers when AppConfig names them; as is otherwise.
     */
    private <T extends AmazonWebServiceClient> T atApiBaseUrl(T client) {
        // A null or empty base URL leaves the endpoint chosen by region untouched. The same client
        // is returned, so construction can be wrapped inline.
        String apiBaseUrl = AppConfig.getInstance().getApiBaseUrl();
        if (!TextUtils.isEmpty(apiBaseUrl)) {
            client.setEndpoint(apiBaseUrl);
        }
        return client;
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first call, which creates the single
     * instance exactly once.
     */
    public static AwsClientManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public AWSLambdaClient getLambdaClient() {
        if (lambdaClient == null) {
            lambdaClient = new AWSLambdaClient(getCredentialsProvider(), createClientConfiguration());
            lambdaClient.setRegion(Region.getRegion(AppConfig.getInstance().getRegion()));
            // setRegion rewrites the endpoint, so the base-URL override must come after it or the
            // regional endpoint would win.
            atApiBaseUrl(lambdaClient);

        }
        return lambdaClient;
    }

    public CognitoUserPool getUserPool() {
        if (userPool == null) {
            String clientSecret = AppConfig.getInstance().getClientSecret();
            // An empty secret becomes null, so the pool is built for an app client without a
            // secret.
            if (TextUtils.isEmpty(clientSecret)) {
                clientSecret = null;
            }

            if (TextUtils.isEmpty(AppConfig.getInstance().getApiBaseUrl())) {
                userPool = new CognitoUserPool(VuMeApplication.Companion.getInstance(), "YOUR_USER_POOL_ID", "YOUR_APP_CLIENT_ID", clientSecret, getCurrentRegion(), AppConfig.InstanceHolder.INSTANCE.getPrimaryKey());
            } else {
                // the stand-in user pool: the pool is built on a client of its own, pointed at it
                AmazonCognitoIdentityProviderClient client = new AmazonCognitoIdentityProviderClient(new AnonymousAWSCredentials(), createClientConfiguration());
                client.setRegion(Region.getRegion(getCurrentRegion()));
                // Anonymous credentials mean this client sends unsigned requests. The pool uses
                // this client instead of building its own from a region.
                userPool = new CognitoUserPool(VuMeApplication.Companion.getInstance(), "YOUR_USER_POOL_ID", "YOUR_APP_CLIENT_ID", clientSecret, atApiBaseUrl(client), AppConfig.InstanceHolder.INSTANCE.getPrimaryKey());
            }
            // Persistence keeps the signed-in user's tokens on the device across app restarts.
            userPool.setPersistenceEnabled(true);
        }
        return userPool;
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        if (credentialsProvider == null) {
            AppConfig.getInstance().getIdentityPoolId();
            if (TextUtils.isEmpty(AppConfig.getInstance().getApiBaseUrl())) {
                credentialsProvider = new CognitoCachingCredentialsProvider(VuMeApplication.Companion.getInstance(), "YOUR_IDENTITY_POOL_ID", getCurrentRegion());
            } else {
                // the stand-in Cognito identity: enhanced flow (no role ARNs) on a client pointed at it
                AmazonCognitoIdentityClient client = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), createClientConfiguration());
                client.setRegion(Region.getRegion(getCurrentRegion()));
                credentialsProvider = new CognitoCachingCredentialsProvider(VuMeApplication.Companion.getInstance(), null, "YOUR_IDENTITY_POOL_ID", null, null, atApiBaseUrl(client), null);
            }
            // Persistence caches the identity ID and temporary credentials on the device, so later
            // launches can reuse them until they expire.
            credentialsProvider.setPersistenceEnabled(true);
        }

        return credentialsProvider;
    }

    public AmazonDynamoDBClient getDynamoDbClient() {
        if (dynamoDbClient == null) {
            // Unlike the Lambda and S3 clients, this one gets the SDK's default configuration and
            // no region; only atApiBaseUrl adjusts its endpoint.
            dynamoDbClient = atApiBaseUrl(new AmazonDynamoDBClient(getCredentialsProvider()));
        }
        return dynamoDbClient;
    }

    public DynamoDBMapper getDynamoDbMapper() {
        if (dynamoDbMapper == null) {
            DynamoDBMapper.Builder builder = DynamoDBMapper.builder();
            // The mapper is built on the cached DynamoDB client, so it shares that client's
            // credentials and endpoint.
            builder.dynamoDBClient(getDynamoDbClient());
            dynamoDbMapper = builder.build();
        }

        return dynamoDbMapper;
    }

    public LambdaInvokerFactory getLambdaInvokerFactory() {
        // Not cached: each call builds a new factory from the shared credentials, a fresh
        // configuration and the configured base URL as its endpoint.
        LambdaInvokerFactory.Builder builder = LambdaInvokerFactory.builder();
        builder.context(VuMeApplication.Companion.getInstance());
        builder.region(getCurrentRegion());
        builder.credentialsProvider(getCredentialsProvider());
        builder.clientConfiguration(createClientConfiguration());
        builder.endpoint(AppConfig.getInstance().getApiBaseUrl());
        return builder.build();
    }

    public PinpointManager getPinpointManager() {
        if (pinpointManager == null) {
            // PinpointConfiguration takes the AppConfig primary key in its app-id position and
            // registers for the GCM push channel; this client does not pass through atApiBaseUrl.
            pinpointManager = new PinpointManager(new PinpointConfiguration(VuMeApplication.Companion.getInstance(), AppConfig.getInstance().getPrimaryKey(), getCurrentRegion(), ChannelType.GCM, getCredentialsProvider()));
        }
        return pinpointManager;
    }

    public AmazonS3 getS3Client() {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(getCredentialsProvider(), Region.getRegion(AppConfig.getInstance().getRegion()), createClientConfiguration());
            // Path-style access puts the bucket name in the URL path rather than the host name, so
            // one endpoint host can serve every bucket.
            S3ClientOptions.Builder optionsBuilder = S3ClientOptions.builder();
            optionsBuilder.setPathStyleAccess(true);
            S3ClientOptions options = optionsBuilder.build();
            ((AmazonS3Client) s3Client).setS3ClientOptions(options);
            // The cast satisfies atApiBaseUrl's bound on AmazonWebServiceClient, which the
            // AmazonS3 interface type does not meet; the override again follows the region set in
            // the constructor.
            atApiBaseUrl((AmazonS3Client) s3Client);
        }
        return s3Client;
    }

    public TransferUtility getTransferUtility() {
        if (transferUtility == null) {
            TransferUtility.Builder builder = TransferUtility.builder();
            builder.context(VuMeApplication.Companion.getInstance());
            // Transfers run through the cached S3 client, so they inherit its path-style access
            // and endpoint.
            builder.s3Client(getS3Client());
            transferUtility = builder.build();
        }

        return transferUtility;
    }

    private static final class InstanceHolder {
        private static final AwsClientManager INSTANCE = new AwsClientManager();
    }
}
