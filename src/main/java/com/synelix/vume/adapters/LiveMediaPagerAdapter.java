/*
 * ViewPager adapter that shows live media as pages with a title and a Glide-loaded thumbnail;
 * tapping a page passes its Media to a weakly held MediaSelectionListener. The adapter keeps its
 * own list: setMediaList copies contents in, removeMedia drops an entry by ID, and getMediaList
 * returns a copy, so callers can't change the internal list directly.
 */
package com.synelix.vume.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.synelix.vume.R;
import com.synelix.vume.listeners.MediaSelectionListener;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.glide.VumeGlideModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveMediaPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Never reassigned; setMediaList clears and refills it instead of keeping the caller's list.
     */
    private List<Media> mediaList = new ArrayList<>();
    @Nullable
    private WeakReference<MediaSelectionListener> listener;


    public LiveMediaPagerAdapter() {
    }

    public void setMediaList(List<Media> liveMediaList) {
        this.mediaList.clear();
        this.mediaList.addAll(liveMediaList);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        // The click listener is cleared before removal so the dropped page no longer calls back
        // into this adapter.
        view.setOnClickListener(null);
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on every data change so removed media does not stay visible.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.list_item_live_media, container, false);
        TextView textView = view.findViewById(R.id.tv_media_title);
        ImageView thumbnail = view.findViewById(R.id.thumbnail);
        Media media = mediaList.get(position);
        textView.setText(media.getTitle());
        Context context = thumbnail.getContext();
        // The image load is skipped when isContextAlive reports false; the title is still set.
        if (VumeGlideModule.isContextAlive(context)) {
            AppUtils.getGlideRequests(context)
                    .load(media.getSmallThumbnailUrl())
                    .thumbnail(0.1f)//Show a smaller thumbnail first
                    .centerCrop()
                    .into(thumbnail);
        }
        container.addView(view);
        view.setOnClickListener(this);
        // The Media goes in the view tag; onClick reads it back and ignores views whose tag is not
        // a Media.
        view.setTag(media);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (listener == null || listener.get() == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof Media) {
            listener.get().onMediaSelected((Media) tag);
        }
    }

    public void setListener(@Nullable MediaSelectionListener listener) {
        // Even a null listener is wrapped, so later clicks find a null target and return.
        this.listener = new WeakReference<>(listener);
    }

    public void removeMedia(Media activeMedia) {
        for (int i = 0; i < mediaList.size(); i++) {
            Media currentMedia = mediaList.get(i);
            // Matched by ID rather than object identity; break stops after the first match, so
            // only one entry is removed.
            if (currentMedia.getId().equals(activeMedia.getId())) {
                mediaList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public List<Media> getMediaList() {
        return new ArrayList<>(mediaList);
    }
}
