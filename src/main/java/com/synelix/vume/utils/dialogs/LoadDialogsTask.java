/*
 * Works out, off the main thread, whether the signed-in user has any stored private or group
 * dialogs, and hands the two flags to the fragment on the main thread.
 */
package com.synelix.vume.utils.dialogs;

import android.os.AsyncTask;

import com.synelix.vume.attachments.TabbedDialogsFragment;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.database.models.messages.DialogStore;
import com.quickblox.chat.model.QBDialogType;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Tells the messages tabs whether the signed-in user has stored private and group dialogs, under
 * the keys "privateDialogs" and "groupDialogs".
 */
public class LoadDialogsTask extends AsyncTask<Void, Void, HashMap<String, Boolean>> {

    private WeakReference<TabbedDialogsFragment> fragmentRef;

    public LoadDialogsTask(WeakReference<TabbedDialogsFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    /** Drops the fragment, so a late result goes nowhere. */
    public void release() {
        // The field gets a new empty reference instead of null, so onPostExecute can still call
        // get() and will simply find no fragment.
        fragmentRef = new WeakReference<>(null);
    }

    @Override
    protected HashMap<String, Boolean> doInBackground(Void... voids) {
        // With no signed-in identity, && skips the store, so both flags are false.
        String identityId = SessionManager.getInstance().getIdentityId();
        HashMap<String, Boolean> results = new HashMap<>();
        results.put("privateDialogs", identityId != null
                && !DialogStore.getDialogsByType(identityId, QBDialogType.PRIVATE).isEmpty());
        results.put("groupDialogs", identityId != null
                && !DialogStore.getDialogsByType(identityId, QBDialogType.GROUP).isEmpty());
        return results;
    }

    @Override
    protected void onPostExecute(HashMap<String, Boolean> results) {
        // The fragment may already have been collected or released; the result is then dropped.
        TabbedDialogsFragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.updateTabs(results);
        }
    }
}
