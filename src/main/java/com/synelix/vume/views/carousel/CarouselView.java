/*
 * Shows a pager of media with tab indicators and arrows, or a placeholder thumbnail when there is
 * nothing to show. Media comes from a loader that is only built when the context is an
 * AppCompatActivity. Each load sets a busy flag that the page or error callback clears. An empty
 * page that is not the last one, an error, or a broadcast about a media item that is no longer
 * live each queue a reload after 3000 ms. Detaching releases the loader, unregisters the receiver
 * and removes click listeners, and attaching sets them up again.
 */
package com.synelix.vume.views.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.google.android.material.tabs.TabLayout;
import com.synelix.vume.R;
import com.synelix.vume.adapters.LiveMediaPagerAdapter;
import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.chat2.PointOfVuLoader;
import com.synelix.vume.listeners.MediaSelectionListener;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.utils.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Carousel view.
 */
public class CarouselView extends FrameLayout implements MediaLoadCallback, View.OnClickListener, MediaSelectionListener {
    private View thumbnail;
    private View leftArrow;
    private View rightArrow;
    private AutoscrollableViewPager pager;
    private TabLayout tabLayout;
    private LiveMediaPagerAdapter adapter;
    private MediaReceiver mediaReceiver;
    @Nullable
    private PointOfVuLoader loader;
    /**
     * Stays true while a request is outstanding; loadMedia will not start another until a page or
     * error callback resets it.
     */
    private boolean loading;

    public CarouselView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CarouselView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CarouselView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CarouselView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Does nothing when a load is already running or no loader exists, for example when the
     * context is not an AppCompatActivity.
     */
    public void loadMedia() {
        if (loading || loader == null) {
            return;
        }
        // Drops any queued retry, because this call loads right away.
        removeCallbacks(loadRunnable);
        loading = true;
        loader.loadMedia(this, true);
    }

    /**
     * Example: a count of 0 shows only the thumbnail; a count of 1 shows the pager and tabs
     * without arrows; a count of 3 shows the arrows as well.
     */
    private void updateVisibility(int count) {
        leftArrow.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
        if (count == 0) {
            thumbnail.setVisibility(VISIBLE);
            pager.setVisibility(GONE);
            tabLayout.setVisibility(GONE);
        } else {
            thumbnail.setVisibility(GONE);
            pager.setVisibility(VISIBLE);
            pager.setPageTransformer(true, new CarouselPageTransformer());
            tabLayout.setVisibility(VISIBLE);
        }
        if (count > 1) {
            leftArrow.setVisibility(VISIBLE);
            rightArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * Creates the receiver once and reuses it, passing the same instance with each media id in the
     * list.
     */
    private void registerReceivers(List<Media> userMediaList) {
        if (mediaReceiver == null) {
            mediaReceiver = new MediaReceiver(this);
        }
        for (Media m :
                userMediaList) {
            CognitoJWTParser.registerMediaChangedReceiver(mediaReceiver, m.getId());
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.merge_carousel_view, this);
        thumbnail = findViewById(R.id.iv_thumbnail);
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);
        pager = findViewById(R.id.pager);
        adapter = new LiveMediaPagerAdapter();
        adapter.setListener(this);
        // Keeps up to five pages on each side of the current one built.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(adapter);
        tabLayout = findViewById(R.id.activity_intro_tab_layout);
        //noinspection ConstantConditions
        tabLayout.setupWithViewPager(pager);
        thumbnail.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        // Sets the starting visibility from the adapter's count before any load has finished.
        updateVisibility(adapter.getCount());
        ensureLoader();
    }

    /**
     * Keeps an existing loader; otherwise one is built from the activity's LoaderManager. If the
     * context is not an AppCompatActivity the loader stays null.
     */
    private void ensureLoader() {
        if (loader != null) {
            return;
        }
        if (getContext() instanceof AppCompatActivity) {
            LoaderManager lm = LoaderManager.getInstance((AppCompatActivity) getContext());
            loader = new PointOfVuLoader(lm);
        }
    }

    /**
     * Delayed reload used for retries. Unlike loadMedia it skips the busy check and only needs a
     * loader to exist.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if (loader != null) {
                removeCallbacks(loadRunnable);
                loading = true;
                loader.loadMedia(CarouselView.this, true);
            }
        }
    };

    /**
     * Detach set the loader and receiver to null, so both are created again here and the receiver
     * is registered for the media already in the adapter.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureLoader();
        registerReceivers(adapter.getMediaList());
        thumbnail.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_arrow:
                pager.skipToPrevious();
                break;
            case R.id.right_arrow:
                pager.skipToNext();
                break;
            case R.id.iv_thumbnail:
                KeyboardUtils.openPointOfVu(getContext(), R.id.main_screen_radio_point_of_vu);
                break;
        }
    }

    /**
     * Setting the loader to null lets the next attach build a new one, and any later load call
     * returns early until then.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loader != null) {
            loader.release();
        }
        loader = null;
        if (mediaReceiver != null) {
            CognitoJWTParser.unregisterLocalReceiver(mediaReceiver);
            mediaReceiver = null;
        }
        thumbnail.setOnClickListener(null);
        leftArrow.setOnClickListener(null);
        rightArrow.setOnClickListener(null);
    }

    @Override
    public void onMediaLoaded(int stationId, List<Media> mediaList, boolean live) {
        // do nothing
    }

    /**
     * Replaces the adapter's list with this page and registers the receiver for each item.
     */
    @Override
    public void onMediaPageLoaded(int page, List<Media> mediaList, boolean pinned, boolean lastPage) {
        loading = false;
        registerReceivers(mediaList);
        //noinspection unchecked
        adapter.setMediaList(mediaList);
        updateVisibility(adapter.getCount());
        // An empty page with more pages left schedules another attempt in 3000 ms.
        if (mediaList.isEmpty() && !lastPage) {
            postDelayed(loadRunnable, 3000L);
        }
    }

    /**
     * Clears the busy flag and schedules a retry in 3000 ms.
     */
    @Override
    public void onMediaError(int stationId, String message) {
        loading = false;
        postDelayed(loadRunnable, 3000L);
    }

    @Override
    public void onMediaSelected(@NonNull Media media) {
        KeyboardUtils.openMedia(getContext(), media, null, false);
    }

    /**
     * Holds the view weakly so a registered receiver does not keep it reachable. It reads the
     * "media" extra, and a media item that is not live is removed from the adapter and a reload is
     * scheduled.
     */
    private static class MediaReceiver extends BroadcastReceiver {
        private WeakReference<CarouselView> viewRef;

        MediaReceiver(CarouselView target) {
            viewRef = new WeakReference<>(target);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Media media = intent.getParcelableExtra("media");
            CarouselView carouselView = viewRef.get();
            if (!media.isLive() && carouselView != null) {
                carouselView.adapter.removeMedia(media);
                carouselView.postDelayed(carouselView.loadRunnable, 3000L);
            }
        }
    }

}
