package com.synelix.vume.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.quickblox.chat.model.QBDialogType;
import com.synelix.vume.R;
import com.synelix.vume.adapters.GroupShareAdapter;
import com.synelix.vume.adapters.ShareMessageAdapter;
import com.synelix.vume.chat.dialog.DialogRoom;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.workers.UploadMediaWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The share screen for picked media: title, description, where it goes (My Vu public, My Gallery
 * only me) and the chats it is posted into. Sharing queues it for UploadMediaWorker.
 */
public class ShareBaseActivity extends BaseActivity {

    static final int PRIVACY_ONLY_ME = 0;
    static final int PRIVACY_PUBLIC = 2;

    Integer privacyMode = PRIVACY_PUBLIC;
    ArrayList<Uri> currentAttachments = new ArrayList<>();
    boolean loadCropped;

    Toolbar toolbar;
    EditText titleField;
    EditText descriptionField;
    ViewPager pager;
    TabLayout tabLayout;
    ImageView shareImage;
    ImageView avatarView;
    CheckBox myGalleryCheck;
    CheckBox myVuCheck;
    TextView toolbarTitle;

    final ShareMessageAdapter chatsAdapter = new ShareMessageAdapter();
    final GroupShareAdapter groupsAdapter = new GroupShareAdapter(new ArrayList<>());
    final List<DialogRoom> privateDialogs = new ArrayList<>();
    final List<DialogRoom> groupDialogs = new ArrayList<>();

    void setupViews() {
        toolbarTitle.setText(R.string.label_share);
        toolbar.getMenu().add(R.string.label_share).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item -> {
            share();
            return true;
        });
        toolbar.setNavigationOnClickListener(view -> finish());
        if (currentAttachments != null && !currentAttachments.isEmpty()) {
            Glide.with(this).load(currentAttachments.get(0)).centerCrop().into(shareImage);
        }
        myVuCheck.setChecked(privacyMode != null && privacyMode == PRIVACY_PUBLIC);
        myGalleryCheck.setChecked(true);

        String identityId = SessionManager.getInstance().getIdentityId();
        if (identityId != null) {
            // A private chat shows its opponent, so only chats whose opponent is stored are listed.
            for (DialogRoom dialog : DialogStore.getDialogsByType(identityId, QBDialogType.PRIVATE)) {
                if (dialog.getOpponentId() != null && UserStorage.getSqlUser(dialog.getOpponentId()) != null) {
                    privateDialogs.add(dialog);
                }
            }
            groupDialogs.addAll(DialogStore.getDialogsByType(identityId, QBDialogType.GROUP));
        }
        pager.setAdapter(new ListPagerAdapter());
        tabLayout.setupWithViewPager(pager);
        onSearchChanged("");
    }

    /**
     * My Vu: the media goes public on the profile, or back to only me.
     */
    void selectMyVu() {
        myVuCheck.setChecked(!myVuCheck.isChecked());
        privacyMode = myVuCheck.isChecked() ? PRIVACY_PUBLIC : PRIVACY_ONLY_ME;
    }

    /**
     * My Gallery: the media is kept in the own gallery; without it (and without My Vu) the media
     * only goes to the chats.
     */
    void selectMyGallery() {
        myGalleryCheck.setChecked(!myGalleryCheck.isChecked());
    }

    void performSearch() {
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Filters both chat lists by dialog name.
     */
    void onSearchChanged(CharSequence text) {
        String query = text == null ? "" : text.toString().trim().toLowerCase(Locale.getDefault());
        chatsAdapter.setGroups(filter(privateDialogs, query));
        groupsAdapter.setItems(filter(groupDialogs, query));
    }

    private static List<DialogRoom> filter(List<DialogRoom> dialogs, String query) {
        List<DialogRoom> found = new ArrayList<>();
        for (DialogRoom dialog : dialogs) {
            String name = dialog.getName();
            if (query.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(query))) {
                found.add(dialog);
            }
        }
        return found;
    }

    /**
     * Queues the attachments with their title, description, privacy and chosen chats, and starts
     * the upload. An empty title or no destination is refused.
     */
    void share() {
        String title = titleField.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleField.setError(getString(R.string.media_title_empty_error));
            return;
        }
        if (currentAttachments == null || currentAttachments.isEmpty()) {
            Toast.makeText(this, R.string.attachments_empty_gallery, Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> dialogIds = new ArrayList<>();
        for (DialogRoom dialog : chatsAdapter.getSelectedGroups()) {
            dialogIds.add(dialog.getDialogId());
        }
        for (DialogRoom dialog : groupsAdapter.getSelectedItems()) {
            dialogIds.add(dialog.getDialogId());
        }
        if (!myVuCheck.isChecked() && !myGalleryCheck.isChecked() && dialogIds.isEmpty()) {
            Toast.makeText(this, R.string.share_no_destination, Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> links = new ArrayList<>();
        for (Uri uri : currentAttachments) {
            links.add(uri.toString());
        }
        MessageLinks messageLinks = new MessageLinks();
        messageLinks.splitLinks(links);
        messageLinks.setName(title);
        messageLinks.setDescription(descriptionField.getText().toString().trim());
        messageLinks.setPosition(myVuCheck.isChecked() ? PRIVACY_PUBLIC : PRIVACY_ONLY_ME);
        messageLinks.setTags(new ArrayList<>(dialogIds));
        SessionManager.getInstance().addSharingItem(messageLinks);
        UploadMediaWorker.enqueue();
        finish();
    }

    /**
     * Two pages: private chats and group chats, each a list to pick from.
     */
    private class ListPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_title_messages : R.string.share_tab_groups);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RecyclerView list = new RecyclerView(container.getContext());
            list.setLayoutManager(new LinearLayoutManager(container.getContext()));
            list.setAdapter(position == 0 ? chatsAdapter : groupsAdapter);
            container.addView(list);
            return list;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
