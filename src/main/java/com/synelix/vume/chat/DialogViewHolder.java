/*
 * Handles a tap on a language row by reading the tapped view's tag as a locale string. When that
 * locale differs from the one kept in SessionManager, it is saved and applied through the
 * application's setDefaultLanguage, and the app is restarted from the activity.
 */
package com.synelix.vume.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.KeyboardUtils;

public class DialogViewHolder extends RecyclerView.ViewHolder implements
                                                             View.OnClickListener {

    private TextView textView;

    public DialogViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.row_item_textview);
        itemView.setOnClickListener(this);
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION means the row is no longer bound to adapter data, so the tap is ignored.
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            String newLocale = (String) v.getTag();
            // TextUtils.equals treats two nulls as equal, so tapping the current locale does
            // nothing.
            if (!TextUtils.equals(newLocale, SessionManager.getInstance()
                    .getAppLocale())) {
                SessionManager.getInstance().setAppLocale(newLocale);
                VuMeApplication.Companion.getInstance().setDefaultLanguage();
                Context context = v.getContext();
                // A non-activity context still saves and applies the locale but skips the restart.
                if (context instanceof Activity) {
                    ((Activity) context).finishAffinity();
                    KeyboardUtils.restartApp(context);
                }
            }
        }
    }
}
