/*
 * Binds a user row in a follow list and adds a conversation button. Clicking the button starts a
 * CreateDialogRoomTask on the shared thread pool executor, behind a progress dialog, to create a
 * private QuickBlox dialog with the user's getQbId value. The task reports back through
 * DialogRoomCreateListener, which dismisses the progress and, if the row is still attached to a
 * window, opens the new dialog or shows an error toast. Clicks on any other view fall through to
 * the parent holder's handler.
 */
package com.synelix.vume.adapters.holders;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.qb.CreateDialogRoomTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.ActivityHost.ChatNavigator;
import com.synelix.vume.views.ProgressHelper;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.quickblox.chat.model.QBDialogType;

import java.lang.ref.WeakReference;
import java.util.Collections;

@Instrumented
public class FollowUserViewHolder extends UserViewHolder {

    private View conversationView;
    /**
     * Created on the first conversation click and reused; the listener dismisses it on both
     * success and error.
     */
    private ProgressHelper loadingDialog;

    private FollowUserViewHolder(View view, WeakReference<ViewClickCallback> listenerRef) {
        super(view, listenerRef);
        conversationView = view.findViewById(R.id.rl_conversation);
        conversationView.setOnClickListener(this);
    }

    public static FollowUserViewHolder create(ViewGroup parent, WeakReference<ViewClickCallback> listenerRef) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_follow_user, parent, false);
        return new FollowUserViewHolder(view, listenerRef);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_conversation:
                // The user comes from the tag set in bind; a click without a User tag does
                // nothing.
                Object item = v.getTag();
                if (item instanceof User) {
                    User user = (User) item;

                    if (loadingDialog == null) {
                        loadingDialog = new ProgressHelper(v.getContext());
                    }

                    loadingDialog.showProgress();

                    // The holder is handed to the listener, which keeps it only weakly, so a task
                    // still running after the row is discarded does not keep the holder alive.
                    AsyncTaskInstrumentation.executeOnExecutor(new CreateDialogRoomTask(QBDialogType.PRIVATE,
                                    Collections.singletonList(user.getQbId()), new DialogRoomCreateListener(this)),
                            AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    public void bind(User user) {
        getAvatar().setUser(user);

        getNameView().setText(user.getUsername());
        getBioView().setText(user.getBio());

        conversationView.setTag(user);

        // No conversation button for the signed-in user
        User myUser = SessionManager.getInstance().getUser();
        // Users are matched by identity id; with no signed-in user the button stays visible.
        conversationView.setVisibility(myUser != null && myUser.getIdentityId().equals(user.getIdentityId()) ? View.GONE : View.VISIBLE);
    }

    private static class DialogRoomCreateListener implements CreateDialogRoomTask.CreateDialogListener {
        private WeakReference<FollowUserViewHolder> holderRef;

        DialogRoomCreateListener(FollowUserViewHolder holder) {
            this.holderRef = new WeakReference<>(holder);
        }

        @Override
        public void onDialogRoomCreated(DialogRoom dialogRoom) {
            if (holderRef.get() != null) {
                FollowUserViewHolder holder = holderRef.get();

                // Progress is dismissed before the attach check, so it closes even when the row
                // has left the window.
                if (holder.loadingDialog != null) {
                    holder.loadingDialog.dismissProgress();
                }

                if (holder.conversationView.isAttachedToWindow()) {
                    ImageView avatarView = holder.getAvatar();

                    DialogContainerFragment.DialogParameters params = new DialogContainerFragment.DialogParameters(dialogRoom.getDialogId());
                    // When the avatar's context is a ChatNavigator, the dialog fragment is shown
                    // in that host; any other context falls back to KeyboardUtils.openDialog with
                    // the same parameters.
                    if (avatarView != null && avatarView.getContext() instanceof ChatNavigator) {
                        ChatNavigator host = (ChatNavigator) avatarView.getContext();
                        host.showFragment(CognitoJWTParser.newDialogHostFragment(params), false);
                    } else {
                        KeyboardUtils.openDialog(holder.conversationView.getContext(), params);
                    }
                }
            }
        }

        @Override
        public void onDialogRoomCreateError() {
            if (holderRef.get() != null) {
                FollowUserViewHolder holder = holderRef.get();

                if (holder.loadingDialog != null) {
                    holder.loadingDialog.dismissProgress();
                }

                if (holder.conversationView.isAttachedToWindow()) {
                    Toast.makeText(holder.conversationView.getContext(), R.string.create_dialog_exception, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
