/*
 * Polls the online members of one public group chat and broadcasts the results locally. Each run
 * checks that the dialog is stored and has type PUBLIC_GROUP, then asks the chat server for online
 * QuickBlox ids. It broadcasts the count, saves the matching users and broadcasts their identity
 * ids, and then schedules itself again after 10 seconds. All requests share one unique work name
 * with REPLACE, so only the most recently scheduled dialog keeps being polled. A failed check ends
 * the loop because it returns before rescheduling.
 */
package com.synelix.vume.workers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class LiveUsersWorker extends Worker {
	/**
	 * WorkManager builds a new worker object for every run, so this is -1 at the start of each run
	 * and the count broadcast below is sent on every run.
	 */
	private int lastUserCount = -1;

	public LiveUsersWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	public static void scheduleLiveUsers(String dialogId, boolean delay) {
		Data inputData = new Data.Builder()
				.putString("DIALOG_ID_KEY", dialogId)
				.build();
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(LiveUsersWorker.class)
				.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
				.addTag("LiveUsersWorker")
				.setInitialDelay(delay ? 10L : 0L, TimeUnit.SECONDS)
				.setInputData(inputData)
				.build();
		WorkManager.getInstance(VuMeApplication.Companion.getContext())
				.beginUniqueWork("LiveUsersWorker", ExistingWorkPolicy.REPLACE, workRequest)
				.enqueue();
	}

	@NonNull
	@Override
	public Result doWork() {
		String dialogId = getInputData().getString("DIALOG_ID_KEY");
		if (TextUtils.isEmpty(dialogId)) {
			Timber.e("Error during starting LiveUsersService. DialogId must be not null or empty");
			return Result.failure();
		}

		QBChatDialog qbChatDialog = DialogStore.getDialog(dialogId);
		if (qbChatDialog == null) {
			Timber.e("Error during starting LiveUsersService. mQBChatDialog with id " + dialogId + " is null");
			return Result.failure();
		}
		if (qbChatDialog.getType() != QBDialogType.PUBLIC_GROUP) {
			Timber.e("Error during starting LiveUsersService. mQBChatDialog with id " + dialogId + " with type " +
					qbChatDialog.getType() + ". Dialog must have type PUBLIC_GROUP");
			return Result.failure();
		}
		// The dialog is bound to the chat service before requestOnlineUsers is called on it.
		qbChatDialog.initForChat(QBChatService.getInstance());

		List<Integer> onlineUsers;
		Timber.d("getOnlineUsers");

		try {
			// When the chat is logged out or the request throws, the run goes on with no online
			// users, so a count of 0 is broadcast and the next poll is still scheduled.
			if (QBChatService.getInstance().isLoggedIn()) {
				onlineUsers = (List<Integer>) qbChatDialog.requestOnlineUsers();
			} else {
				onlineUsers = Collections.emptyList();
			}
		} catch (SmackException.NoResponseException | SmackException.NotConnectedException | XMPPException e) {
			Timber.e(e);
			onlineUsers = Collections.emptyList();
		}

		// Send number of online users
		if (onlineUsers.isEmpty()) {
			onlineUsers = new ArrayList<>();
		}
		int totalLiveUsers = onlineUsers.size();
		if (lastUserCount != totalLiveUsers) {
			lastUserCount = totalLiveUsers;
			int liveUserCount = lastUserCount;

			Intent returnIntent = new Intent("UPDATE_LIVE_USER_COUNT_ACTION");
			returnIntent.putExtra("LIVE_USER_COUNT_KEY", liveUserCount);
			returnIntent.putExtra("DIALOG_ID_KEY", dialogId);
			LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).sendBroadcast(returnIntent);
		}

		// Get list of online users
		final Map<Integer, User> usersMap = UsersDataRetriever.getUsersByQBIds(onlineUsers);
		// The ids broadcast is sent only when at least one online QuickBlox id matched a user, so
		// an empty room does not send a list.
		if (!usersMap.isEmpty()) {
			// Save users to local storage
			UserStorage.saveUsers(usersMap.values());

			final ArrayList<String> ids = new ArrayList<>();
			for (User user : usersMap.values()) {
				ids.add(user.getIdentityId());
			}
			Intent returnIntent = new Intent("UPDATE_LIVE_USERS_LIST_ACTION");
			returnIntent.putStringArrayListExtra("LIVE_USERS_ID_KEY", ids);
			returnIntent.putExtra("DIALOG_ID_KEY", dialogId);

			LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).sendBroadcast(returnIntent);
		}
		// The next poll is scheduled only on this success path.
		scheduleLiveUsers(dialogId, true);
		return Result.success();
	}

}
