/*
 * Shows a chat's participants in a list, with a username-prefix filter and a follow toggle on each
 * row. onCreate looks up the chat by chatId and builds allParticipants from stored users. A
 * subclass must set chatId before this runs. Once the views are bound, setupRecyclerView creates
 * the adapter over visibleParticipants and starts loading followers; their ids come back through
 * onFollowersLoaded and mark the rows. applyFilter rebuilds visibleParticipants from
 * allParticipants. Follow clicks go through followManager, and FollowChangeHandler then updates
 * followedUserIds and refreshes the affected row.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.R;
import com.synelix.vume.adapters.ParticipantAdapter;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.models.user.FlexibleChatParticipantItem;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowersCallback;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.views.recycler.DividerItemDecoration;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ChatParticipantsBaseFragment extends BaseFragment implements ViewClickCallback, FollowersCallback, FlexibleAdapter.OnItemSwipeListener{
    protected View searchButton;

    protected View closeSearchButton;

    protected EditText filterEditText;

    protected RecyclerView recyclerView;

    protected TextView titleView;

    protected String chatId;

    private List<String> followedUserIds;
    private ParticipantAdapter adapter;
    private FollowLoader followManager;

    private List<FlexibleChatParticipantItem> visibleParticipants = new ArrayList<>();
    /**
     * allParticipants is the full list, filled once in onCreate. visibleParticipants is the
     * filtered subset the adapter shows, and click positions index into it.
     */
    private List<FlexibleChatParticipantItem> allParticipants = new ArrayList<>();

    /**
     * Matches the trimmed filter as a case-insensitive username prefix. For example, " Jo "
     * becomes "jo", which keeps "John" and "joan" but drops "Ajo". An empty filter restores every
     * participant.
     */
    void applyFilter(){
        String filterText = filterEditText.getText().toString().trim();

        if(TextUtils.isEmpty(filterText)){
            visibleParticipants.clear();
            visibleParticipants.addAll(allParticipants);
            adapter.updateDataSet(visibleParticipants);
        }
        else{
            visibleParticipants.clear();
            String condition = filterText.toLowerCase();

            for(FlexibleChatParticipantItem item : allParticipants){
                if(item.getUser().getUsername().toLowerCase().startsWith(condition)){
                    visibleParticipants.add(item);
                }
            }

            adapter.updateDataSet(visibleParticipants);
        }


    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass's onCreate copies the "id" argument into chatId before calling this.
        // Without it the fragment fails here rather than querying with a null id.
        if (chatId == null) {
            throw new IllegalArgumentException("id must be defined!");
        }

        DialogRoom room = DialogStore.getFirstDialogWrapper(chatId);

        visibleParticipants.clear();
        List<String> Ids =  room.getOccupantIds();

        if (Ids != null) {
            for (String userId : Ids) {
                // Occupants whose stored record does not parse to a User are skipped. The title
                // count, taken from allParticipants.size(), therefore counts only resolved users.
                User participant = CognitoJWTParser.toUser(UserStorage.getSqlUser(userId), false);
                if (participant != null) {
                    allParticipants.add(new FlexibleChatParticipantItem(participant, new WeakReference<>(this)));
                }
            }
        }

        // Uses a separate copy, so clearing and refilling visibleParticipants in applyFilter never
        // touches allParticipants.
        visibleParticipants = new ArrayList<>(allParticipants);

        // followManager is created only while attached to an activity. setupRecyclerView and
        // onViewClick use it afterwards.
        if (getActivity() != null) {
            followManager = new FollowLoader(LoaderManager.getInstance(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        followManager.release();
        followManager = null;
    }

    @Override
    public void onFollowersLoaded(List<String> ids) {
        // This list instance is kept, and FollowChangeHandler later adds ids to it and removes ids
        // from it in place.
        followedUserIds = ids;

        adapter.setSelectedTags(followedUserIds);
        // Resubmits the items the adapter already shows, so the rows rebind with the new follow
        // tags.
        adapter.updateDataSet(adapter.getCurrentItems());
    }

    @Override
    public void onPause() {
        super.onPause();

        // The editor listener and the adapter listener are removed here and added again in
        // onResume, so filter submits and adapter callbacks arrive only while resumed.
        filterEditText.setOnEditorActionListener(null);

        if (adapter != null) {
            adapter.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        filterEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        // adapter stays null until setupRecyclerView has run.
        if (adapter != null) {
            adapter.addListener(this);
        }
    }

    /**
     * Needs titleView and recyclerView bound and onCreate finished. On the first call
     * followedUserIds has not been loaded yet; follower ids arrive later through
     * onFollowersLoaded. With five resolved participants, the title format receives 5.
     */
    protected void setupRecyclerView() {
        if (getActivity() == null) {
            return;
        }
        titleView.setText(String.format(getString(R.string.chat_participants_fragment_title),
                allParticipants.size()));


        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        adapter = new ParticipantAdapter(visibleParticipants, followedUserIds);
        adapter.setNotifyChangeOfUnfilteredItems(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Dragging and swiping are turned off, so rows only respond to clicks.
        adapter
                .setLongPressDragEnabled(false)
                .setHandleDragEnabled(false)
                .setSwipeEnabled(false)
                .setUnlinkAllItemsOnRemoveHeaders(true)
                .setDisplayHeadersAtStartUp(true)
                .setDisplayHeadersAtStartUp(true)
                .showAllHeaders();

        timber.log.Timber.d("Users count %d", adapter.getItemCount());

        adapter.updateDataSet(visibleParticipants);
        adapter.setSwipeEnabled(false);
        adapter.getItemTouchHelperCallback().setSwipeThreshold(0.1f);
        adapter.getItemTouchHelperCallback().setSwipeFlags(ItemTouchHelper.LEFT);

        // Passes this fragment as the callback, so the result lands in onFollowersLoaded.
        followManager.loadFollowers(this, true);
    }

    /**
     * Both swipe callbacks do nothing; swiping is disabled above.
     */
    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder holder, int actionState) {

    }

    @Override
    public void onItemSwipe(int position, int direction) {

    }

    /**
     * The first tap opens the filter field, hides the title, shows the keyboard and clears the
     * text. A tap while the field is open applies the current filter and hides the keyboard.
     */
    void showSearch() {
        if (filterEditText.getVisibility() != View.VISIBLE) {
            filterEditText.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            closeSearchButton.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard((View) filterEditText);
            filterEditText.setText(null);
        } else {
            applyFilter();
            KeyboardUtils.hideKeyboard((View) filterEditText);
        }
    }

    /**
     * Does nothing when the field is already hidden. Otherwise it clears the text and then calls
     * applyFilter, which brings back the full list.
     */
    protected void hideSearch() {
        if (filterEditText.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard((View) filterEditText);
            filterEditText.setVisibility(View.GONE);
            closeSearchButton.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            filterEditText.setText(null);
            applyFilter();
        }
    }

    @Override
    public void onViewClick(int position, View view) {
        // position refers to visibleParticipants, which matches the adapter's current data after
        // filtering. An id that is already followed requests an unfollow, and any other id
        // requests a follow.
        if (view.getId() == R.id.follow_button) {
            User flexItem = visibleParticipants.get(position).getUser();
            followManager.setFollowing(!followedUserIds.contains(flexItem.getIdentityId()), flexItem, new FollowChangeHandler(this));
        }
    }

    /**
     * Holds the fragment weakly, so a pending follow request does not keep it alive. If the
     * fragment has been collected, the result is dropped.
     */
    private static class FollowChangeHandler implements FollowChangeCallback {

        WeakReference<ChatParticipantsBaseFragment> fragmentRef;

        FollowChangeHandler(ChatParticipantsBaseFragment fragmentWeakReference) {
            fragmentRef = new WeakReference<>(fragmentWeakReference);
        }

        @Override
        public void onFollowChangeSuccessful(String userId, boolean following) {
            if (fragmentRef.get() != null) {
                ChatParticipantsBaseFragment fragment = fragmentRef.get();
                if (following) {
                    fragment.followedUserIds.add(userId);
                } else {
                    fragment.followedUserIds.remove(userId);
                }

                // Refreshes only the first visible row whose identity id matches. Rows that are
                // currently filtered out are not touched here.
                for (int i = 0; i < fragment.visibleParticipants.size(); i++) {
                    User user = fragment.visibleParticipants.get(i).getUser();

                    if (user != null && user.getIdentityId().equals(userId)) {
                        fragment.adapter.updateItem(fragment.visibleParticipants.get(i));
                        break;
                    }
                }
            }
        }

        /**
         * Failures and start events change nothing, because followedUserIds is only updated on
         * success.
         */
        @Override
        public void onFollowChangeFailed(String userId, boolean following) {
            //donothing
        }

        @Override
        public void onFollowChangeStarted(boolean willFollow) {
            //do nothing
        }
    }
}
