/*
 * Resolves user profiles by identity id or by numeric QB id. It first tries a Lambda-backed cache
 * lookup, then asks DynamoDB for whatever the cache did not return. getUsersByIds and
 * getUsersByQBIds log failures and return whatever was gathered, while getUsersFromDDB throws.
 * Identity ids are batch-loaded by hash key, and QB ids are queried one at a time on a secondary
 * index.
 */
package com.synelix.vume.network.ddb.utils;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.KeyPair;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.DDBUser;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaUserListByIdsInterface;
import com.synelix.vume.network.lambdas.interfaces.LambdaUserListByQBIdsInterface;
import com.synelix.vume.network.lambdas.requests.LambdaUserListByIdsRequest;
import com.synelix.vume.network.lambdas.requests.LambdaUserListByQBIdsRequest;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsersDataRetriever {

    private UsersDataRetriever() {
    }

    /**
     * Keeps the input order and any duplicates among the ids the cache did not return.
     */
    private static List<String> getMissingUsersIdsByIds(Map<String, User> usersInDB,
                                                        Collection<String> ids) {
        List<String> missingIds = new ArrayList<>();
        for (String id : ids) {
            if (!usersInDB.containsKey(id)) {
                missingIds.add(id);
            }
        }
        return missingIds;
    }

    private static List<Integer> getMissingUsersIdsByQB(Map<Integer, User> usersInDB,
                                                        List<Integer> ids) {
        List<Integer> missingIds = new ArrayList<>();
        for (Integer id : ids) {
            if (!usersInDB.containsKey(id)) {
                missingIds.add(id);
            }
        }
        return missingIds;
    }

    public static Map<String, User> getUsersByIds(Collection<String> usersIds) {
        Map<String, User> usersInDB = new HashMap<>();
        try {
            if (usersIds != null && !usersIds.isEmpty()) {
                usersInDB = getUsersFromElasticCacheByIds(usersIds);

                // A size match skips DynamoDB. With duplicate input such as ["a", "a"], the map
                // holds 1 entry against 2 ids, so DynamoDB is still called, possibly with an empty
                // missing list.
                if (usersInDB.size() == usersIds.size()) {
                    return usersInDB;
                }

                Map<String, User> usersMap = getUsersFromDDB(getMissingUsersIdsByIds(usersInDB,
                        usersIds));
                usersInDB.putAll(usersMap);
            }
        } catch (Exception ex) {
            Timber.e(ex, "UsersDataRetriever.getUsers()");
        }
        return usersInDB;
    }

    public static Map<Integer, User> getUsersByQBIds(List<Integer> qbIds) {
        Map<Integer, User> usersByQBIds = new HashMap<>();
        if (qbIds == null || qbIds.isEmpty()) {
            return usersByQBIds;
        }
        try {

            usersByQBIds = getUsersFromElasticCacheByQBIds(qbIds);

            if (usersByQBIds.size() == qbIds.size()) {
                return usersByQBIds;
            }

            // Missing QB ids are fetched with one index query each, so the cost grows with the
            // number of misses.
            Map<Integer, User> usersMap = getUsersFromDDBByQB(getMissingUsersIdsByQB(usersByQBIds, qbIds));
            usersByQBIds.putAll(usersMap);
        } catch (Exception ex) {
            Timber.e(ex, "UsersDataRetriever.getUsersByQBIds()");
        }
        return usersByQBIds;
    }

    @NonNull
    public static Map<String, User> getUsersFromDDB(List<String> ids) throws Exception {
        Map<String, User> users = new HashMap<>();
        List<KeyPair> userKeys = new ArrayList<>();
        for (String userId : ids) {
            KeyPair key = new KeyPair();
            key.withHashKey(userId);
            userKeys.add(key);
        }

        Map<Class<?>, List<KeyPair>> requestItems = new HashMap<>();
        requestItems.put(DDBUser.class, userKeys);
        List<Object> objects = (List) AwsClientManager.getInstance()
                .getDynamoDbMapper()
                .batchLoad(requestItems, CommonUtils.getProfilesConfig())
                .get("prod_profiles");
        if (objects == null) {
            return users;
        }

        for (Object object : objects) {
            if (object instanceof DDBUser) {
                User user = CognitoJWTParser.toUser((DDBUser) object);
                users.put(user.getIdentityId(), user);
            }
        }
        return users;
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, User> getUsersFromDDBByQB(List<Integer> qbIds) {
        Map<Integer, User> usersMapByQBId = new HashMap<>();
        final String hashResult = "qbId-username-index";
        //Query a table by non-unique attribute using secondary index
        DynamoDBMapper dataMapper = AwsClientManager.getInstance().getDynamoDbMapper();
        // One expression is reused for every id, with its hash key replaced on each pass, and
        // reads are eventually consistent.
        DynamoDBQueryExpression queryExpression =
                new DynamoDBQueryExpression<>();

        queryExpression.withIndexName(hashResult);
        queryExpression.withConsistentRead(false);

        DDBUser hashKeyValues;

        for (Integer qbId : qbIds) {

            hashKeyValues = new DDBUser();
            hashKeyValues.setQbId(qbId.toString());
            queryExpression.withHashKeyValues(hashKeyValues);

            List<DDBUser> result = dataMapper.query(DDBUser.class, queryExpression,
                    CommonUtils.getProfilesConfig());

            for (DDBUser ddbUser : result) {
                User user = CognitoJWTParser.toUser(ddbUser);
                // If several users share a QB id, the last one wins. A QB id that is not an
                // integer throws NumberFormatException. That ends the loop, loses this method's
                // partial result, and is logged by getUsersByQBIds.
                usersMapByQBId.put(Integer.parseInt(user.getQbId()), user);
            }
        }

        return usersMapByQBId;
    }

    /**
     * Any Lambda failure is logged and yields an empty map, so getUsersByIds then asks DynamoDB
     * for every id.
     */
    public static Map<String, User> getUsersFromElasticCacheByIds(Collection<String> idsCollection) {
        if (idsCollection == null) {
            return new HashMap<>();
        }
        Map<String, User> users = null;
        try {
            LambdaUserListByIdsInterface lambdaInterface = VuMeLambdaInvokerFactory.build(LambdaUserListByIdsInterface.class);
            List<User> usersList = lambdaInterface.getUsers(new LambdaUserListByIdsRequest(new ArrayList<>(idsCollection)))
                    .getResult().getProfiles();

            users = new HashMap<>();
            for (User user : usersList) {
                // Keyed by the identity id each profile carries, so a later duplicate replaces an
                // earlier one.
                users.put(user.getIdentityId(), user);
            }
        } catch (Exception ex) {
            Timber.e(ex);
            users = new HashMap<>();
        }
        return users;
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, User> getUsersFromElasticCacheByQBIds(List<Integer> idsList) {
        if (idsList == null) {
            return new HashMap<>();
        }
        try {
            LambdaUserListByQBIdsInterface lambdaInterface =
                    VuMeLambdaInvokerFactory.build(LambdaUserListByQBIdsInterface.class);

            // The Lambda result is already a map keyed by QB id and is returned as is. On failure
            // an empty map is returned, which sends every id to DynamoDB.
            return lambdaInterface.getUsers(new LambdaUserListByQBIdsRequest(idsList))
                    .getResult();
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return new HashMap<>();
    }
}
