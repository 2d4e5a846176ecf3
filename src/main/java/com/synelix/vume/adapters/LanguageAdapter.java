/*
 * Lists the app's languages from a string array resource, one row per entry, and shows each
 * entry's display name from Formatter2. The entry equal to the session's app locale is colored
 * blue and the rest black. The raw entry is stored as the row view's tag so it can be read back
 * from the view.
 */
package com.synelix.vume.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.chat.DialogViewHolder;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.Formatter2;

import outline.helpers.common.text.StringConcat;

public class LanguageAdapter extends RecyclerView.Adapter {
    private final String[] languages;

    public LanguageAdapter() {
        // Loaded once; getItemCount treats a null array as an empty list.
        this.languages = AppUtils.getStringArray(R.array.app_languages);
    }

    @Override
    public int getItemCount() {
        return languages != null ? languages.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DialogViewHolder dialogHolder = (DialogViewHolder) holder;
        TextView view = dialogHolder.getTextView();
        String language = languages[position];
        view.setText(Formatter2.getInstance().getDisplayName(language));
        dialogHolder.itemView.setTag(language);
        // TextUtils.equals accepts a null locale, which then matches no entry.
        int color = TextUtils.equals(SessionManager.getInstance().getAppLocale(), language) ? R.color.highlight_blue : R.color.black;
        view.setTextColor(AppUtils.getColor(color));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringConcat.inflate(parent, R.layout.row_language_item, parent, false);
        return new DialogViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
