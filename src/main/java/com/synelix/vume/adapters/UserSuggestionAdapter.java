/*
 * Builds rows for a mention suggestion dropdown, showing the avatar and username of each suggested
 * User, with the MentionCallback handed to the library's MentionAdapter. It uses the view holder
 * pattern: a row is inflated only when convertView is null, and its holder is stored as the tag
 * for later reuse.
 */
package com.synelix.vume.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.iris.mentionwidget.MentionAdapter;
import com.iris.mentionwidget.MentionCallback;
import com.synelix.vume.R;
import com.synelix.vume.models.user.User;
import com.synelix.vume.views.avatar.AvatarView;

/**
 * An adapter for showing avatar and username for suggested users
 */
public class UserSuggestionAdapter extends MentionAdapter<User> {

    public UserSuggestionAdapter(Context context, @NonNull MentionCallback<User> callback) {
        super(context, callback);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final UserSuggestionViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.list_item_user, parent, false);
            holder = new UserSuggestionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row brings back its holder from the tag, so findViewById is not repeated
            // on every bind.
            holder = (UserSuggestionViewHolder) convertView.getTag();
        }

        final User user = getItem(position);
        // If getItem returns null, the recycled row keeps the avatar and name it showed before.
        if (user != null) {
            holder.avatarView.setUser(user);
            holder.usernameView.setText(user.getUsername());
        }
        return convertView;
    }

    private static class UserSuggestionViewHolder {
        AvatarView avatarView;
        TextView usernameView;

        UserSuggestionViewHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_login);
        }
    }
}
