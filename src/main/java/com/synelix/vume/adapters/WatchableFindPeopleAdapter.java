/*
 * Extends the find-people list with a watch-save state. After the base bind, each row's bio text
 * is colored by whether saving is disabled, the spinner is hidden, the follow button is hidden for
 * the signed-in user, and the separator is shown. Rows are inflated from find_people_item and
 * share the base adapter's click listener.
 */
package com.synelix.vume.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.FollowSeparatorViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.user.User;
import com.synelix.vume.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class WatchableFindPeopleAdapter extends FindPeopleAdapter {
    private String ownIdentityId;
    /**
     * Read at bind time; setSaveDisabled makes no notify call, so rows change color only when they
     * are rebound.
     */
    boolean saveDisabled;

    public WatchableFindPeopleAdapter(@NonNull List<User> users, WeakReference<ViewClickCallback> listener, @Nullable FollowLoader listener2) {
        super(users, listener, listener2);
        ownIdentityId = SessionManager.getInstance().getIdentityId();
    }

    @Override
    public void onBindViewHolder(FollowSeparatorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base bind so that its visibility and color settings override it.
        bindWatchState(holder, position);
    }

    protected void bindWatchState(FollowSeparatorViewHolder holder, int index) {
        User user = users.get(index);

        int color = saveDisabled ? R.color.watch_save_disable : R.color.watch_save_enable;
        holder.getBioView().setTextColor(AppUtils.getColor(color));

        View progress = holder.getLoadingProgress();
        // GONE replaces the INVISIBLE set by the base bind, so the spinner no longer takes up
        // space.
        progress.setVisibility(View.GONE);

        holder.getFollowButton().setVisibility(
                TextUtils.equals(ownIdentityId, user.getIdentityId()) ? View.GONE : View.VISIBLE
        );

        holder.showSeparator();
    }

    @Override
    public FollowSeparatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params on the XML root are not applied.
        View view = View.inflate(parent.getContext(), R.layout.find_people_item, null);
        return new FollowSeparatorViewHolder(view, listener);
    }

    public void setSaveDisabled(boolean saveDisabled) {
        this.saveDisabled = saveDisabled;
    }
}
