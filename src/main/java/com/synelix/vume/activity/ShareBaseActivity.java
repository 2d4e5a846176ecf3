package com.synelix.vume.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.synelix.vume.R;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.messages.search.ContactSearchFragment;
import com.synelix.vume.messages.search.DialogListFragment;
import com.synelix.vume.messages.search.DialogSearchFragment;
import com.synelix.vume.messages.search.UserSearchFragment;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.workers.UploadMediaWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * The share screen for picked media: title, description, where it goes (My Vu public, My Gallery
 * only me, neither: private to the chats) and the chats it is posted into. Sharing queues it for
 * UploadMediaWorker.
 */
public class ShareBaseActivity extends BaseActivity {

    static final int PRIVACY_ONLY_ME = 0;
    static final int PRIVACY_PRIVATE = 1;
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

    UserSearchFragment contactSearch;
    DialogListFragment dialogSearch;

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
        pager.setAdapter(new ListPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(pager);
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
     * Searches both pages: contacts (private chats, followers, users found remotely) and group chats.
     */
    void onSearchChanged(CharSequence text) {
        String query = text == null ? "" : text.toString().trim();
        contactSearch.filterUsers(query);
        dialogSearch.filterDialogs(query);
    }

    /**
     * Queues the attachments with their title, description, privacy, chosen group chats (tags) and
     * chosen contacts (tagIds, QuickBlox ids), and starts the upload. An empty title or no
     * destination is refused.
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
        List<String> dialogIds = dialogSearch != null ? dialogSearch.getDialogNames() : new ArrayList<>();
        List<String> userIds = contactSearch != null ? contactSearch.getUsernames() : new ArrayList<>();
        if (!myVuCheck.isChecked() && !myGalleryCheck.isChecked() && dialogIds.isEmpty() && userIds.isEmpty()) {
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
        messageLinks.setPosition(myVuCheck.isChecked() ? PRIVACY_PUBLIC : myGalleryCheck.isChecked() ? PRIVACY_ONLY_ME : PRIVACY_PRIVATE);
        messageLinks.setTags(new ArrayList<>(dialogIds));
        messageLinks.getTagIds().addAll(userIds);
        SessionManager.getInstance().addSharingItem(messageLinks);
        UploadMediaWorker.enqueue();
        finish();
    }

    /**
     * Two pages: contacts to share with and group chats to share into.
     */
    private class ListPagerAdapter extends FragmentPagerAdapter {

        ListPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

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
        public Fragment getItem(int position) {
            return position == 0 ? ContactSearchFragment.newBuilder().build() : DialogSearchFragment.newBuilder().build();
        }

        /**
         * Keeps the pages that are shown (a restored page is not made again by getItem).
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment page = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                contactSearch = (UserSearchFragment) page;
            } else {
                dialogSearch = (DialogListFragment) page;
            }
            return page;
        }
    }
}
