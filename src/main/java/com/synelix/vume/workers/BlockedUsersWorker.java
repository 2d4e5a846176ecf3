/*
 * Blocks or unblocks another user in the background once a network is available. Each run loads
 * the target's and the signed-in user's DynamoDB records and edits the signed-in user's blocked-id
 * list. It then mirrors the change in the local SQLBlockedUsersIds table and writes the target's
 * QuickBlox id into the chat privacy list named "public". Work is queued per target user, so a
 * newer request for the same user replaces one still waiting.
 */
package com.synelix.vume.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.network.ddb.records.DDBUser;
import com.synelix.vume.storage.database.models.messages.SQLBlockedUsersIds;
import com.synelix.vume.storage.database.models.messages.SQLBlockedUsersIdsAdapter;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivacyListsManager;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.chat.model.QBPrivacyListItem;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class BlockedUsersWorker extends Worker {

    public BlockedUsersWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Each user's requests share one unique work name with REPLACE, so a pending request is
     * cancelled only by the next one for the same user.
     */
    public static void enqueueAction(String userIdentityId, String action) {
        // Only the target identity id and the action string travel to doWork; the signed-in user
        // is read from SessionManager when the work runs.
        Data inputData = new Data.Builder()
                .putString("IDENTITY_ID", userIdentityId)
                .putString("ACTION", action)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BlockedUsersWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("BlockedUsersWorker")
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(VuMeApplication.Companion.getContext())
                .beginUniqueWork("BlockedUsersWorker" + userIdentityId, ExistingWorkPolicy.REPLACE, workRequest)
                .enqueue();
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        String blockedUserIdentityId = inputData.getString("IDENTITY_ID");
        String action = inputData.getString("ACTION");
        // Work with no target id or no action fails at once and is not retried.
        if (TextUtils.isEmpty(blockedUserIdentityId) || TextUtils.isEmpty(action)) {
            return Result.failure();
        }

        // An action string other than the two handled here matches no case and reaches the final
        // success return without doing anything.
        switch (action) {
            case "ACTION_BLOCK": {
                try {
                    DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
                    DDBUser blockedUser = dynamoDBMapper.load(DDBUser.class, blockedUserIdentityId, CommonUtils.getProfilesConfig());
                    // The target must have a QuickBlox id because updatePrivacyList keys its entry
                    // on that id.
                    if (blockedUser == null || TextUtils.isEmpty(blockedUser.getQbId())) {
                        return Result.failure();
                    }
                    // The signed-in user's own record holds the blocked list, so it is loaded with
                    // the identity id from the session.
                    DDBUser bunchUser = dynamoDBMapper.load(DDBUser.class, SessionManager.getInstance().getIdentityId(), CommonUtils.getProfilesConfig());
                    if (bunchUser == null) {
                        return Result.failure();
                    }

                    List<String> blockedList = bunchUser.getBlockedUsers();
                    if (blockedList == null) {
                        blockedList = new ArrayList<>();
                        // A new list is attached to the record so that the save below stores it.
                        bunchUser.setBlockedUsers(blockedList);
                    }
                    // Adds only when absent, so blocking the same user twice stores the id once.
                    if (!blockedList.contains(blockedUserIdentityId)) {
                        blockedList.add(blockedUserIdentityId);
                    }
                    // The remote record is saved before the local row and the privacy list are
                    // written, so an exception in those later steps returns failure after DynamoDB
                    // has already changed.
                    dynamoDBMapper.save(bunchUser, CommonUtils.getProfilesConfig());

                    String userIdentityId = bunchUser.getIdentityId();
                    SQLBlockedUsersIds ids = new SQLBlockedUsersIds();
                    ids.setUserIdentityId(userIdentityId);
                    ids.setBlockedUserId(blockedUserIdentityId);
                    // The local row pairs the signed-in user's id from the loaded record with the
                    // blocked user's identity id.
                    ids.save();
                    // Add user to privacy list
                    updatePrivacyList(blockedUser.getQbId(), false);
                    return Result.success();
                } catch (Exception e) {
                    ErrorReporter.recordException("BlockedUsersWorker", e, null, null);
                    return Result.failure();
                }
            }
            case "ACTION_UNBLOCK": {
                try {
                    DynamoDBMapper dynamoDBMapper = AwsClientManager.getInstance().getDynamoDbMapper();
                    DDBUser blockedUser = dynamoDBMapper.load(DDBUser.class, blockedUserIdentityId, CommonUtils.getProfilesConfig());
                    if (blockedUser == null || TextUtils.isEmpty(blockedUser.getQbId())) {
                        return Result.failure();
                    }
                    DDBUser bunchUser = dynamoDBMapper.load(DDBUser.class, SessionManager.getInstance().getIdentityId(), CommonUtils.getProfilesConfig());
                    if (bunchUser == null) {
                        return Result.failure();
                    }

                    List<String> blockedList = bunchUser.getBlockedUsers();
                    // Without an existing list there is nothing to remove, so the record is not
                    // saved again.
                    if (blockedList != null) {
                        blockedList.remove(blockedUserIdentityId);
                        dynamoDBMapper.save(bunchUser, CommonUtils.getProfilesConfig());
                    }
                    // Remove user from SQL storage
                    SQLite.delete()
                            .from(SQLBlockedUsersIds.class)
                            .where(SQLBlockedUsersIdsAdapter.blockedUserId.eq(blockedUserIdentityId),
                                    SQLBlockedUsersIdsAdapter.userIdentityId.eq(SessionManager.getInstance().getIdentityId()))
                            .execute();
                    // Allow user in privacy list
                    updatePrivacyList(blockedUser.getQbId(), true);
                    return Result.success();
                } catch (Exception e) {
                    ErrorReporter.recordException("BlockedUsersWorker", e, null, null);
                    return Result.failure();
                }
            }
        }
        // Reached only when the action matches neither case.
        return Result.success();
    }

    /**
     * Writes one entry for the given QuickBlox id into the "public" privacy list and applies that
     * list. It reuses the server's "public" list when one exists and otherwise builds a new one.
     * An existing entry with the same id is replaced in place and a new id is appended, so each id
     * keeps one entry. For example, unblocking id 42 when the list holds a blocking entry for 42
     * overwrites it with allow true and mutual block false.
     */
    private void updatePrivacyList(@NonNull String blockedUserQbId, boolean removeFromBlockedList) throws SmackException, XMPPException.XMPPErrorException {
        QBPrivacyListsManager privacyListsManager = QBChatService.getInstance().getPrivacyListsManager();

        // Get privacy list
        QBPrivacyList privacyList = null;
        List<QBPrivacyList> qbPrivacyLists = privacyListsManager.getPrivacyLists();
        // The scan stops at the first list named "public".
        for (QBPrivacyList list : qbPrivacyLists) {
            if ("public".equals(list.getName())) {
                privacyList = list;
                break;
            }
        }
        if (privacyList == null) {
            privacyList = new QBPrivacyList();
            privacyList.setName("public");
        }
        List<QBPrivacyListItem> items = privacyList.getItems();
        if (items == null) {
            items = new ArrayList<>();
        }

        QBPrivacyListItem qbPrivacyListItem = new QBPrivacyListItem();
        qbPrivacyListItem.setType(QBPrivacyListItem.Type.USER_ID);
        qbPrivacyListItem.setValueForType(blockedUserQbId);
        // Unblocking sets allow to true; blocking sets allow to false and turns on mutual block.
        qbPrivacyListItem.setAllow(removeFromBlockedList);
        qbPrivacyListItem.setMutualBlock(!removeFromBlockedList);
        boolean updated = false;
        for (int i = 0; i < items.size(); i++) {
            QBPrivacyListItem item = items.get(i);
            if (TextUtils.equals(item.getValueForType(), qbPrivacyListItem.getValueForType())) {
                items.set(i, qbPrivacyListItem);
                updated = true;
                break;
            }
        }
        if (!updated) {
            items.add(qbPrivacyListItem);
        }
        privacyList.setItems(items);

        // When the list is not marked as the default, declinePrivacyList is called before the list
        // is created again.
        if (!privacyList.isDefaultList()) {
            privacyListsManager.declinePrivacyList();
        }
        // The whole list is sent to the server again with its edited items and then applied by
        // name.
        privacyListsManager.createPrivacyList(privacyList);
        privacyListsManager.applyPrivacyList("public");
    }

}
