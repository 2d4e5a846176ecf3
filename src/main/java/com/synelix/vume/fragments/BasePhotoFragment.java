/*
 * Takes its Photo from the arguments that newInstance writes and onCreate reads, inflates the
 * image and spinner views, and in onViewCreated starts a Glide load into a target given this
 * fragment. The static onLoadFinished and onLoadComplete hide the spinner through hideProgress,
 * which first checks the view still exists, since onDestroyView clears the references.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.synelix.vume.R;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.utils.FileUtils;

import java.io.File;

import timber.log.Timber;

/**
 * Shows one photo of the watch screen full size: the local file for a photo not uploaded yet,
 * else the photo's URL, with a spinner until it is loaded.
 */
public class BasePhotoFragment extends BaseFragment implements PhotoFragmentCallbacks {

    ImageView imageView;
    private ProgressBar progressBar;
    private Photo photo;

    public static BasePhotoFragment newInstance(Photo photo) {
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putParcelable("photo", photo);
        BasePhotoFragment fragment = new BasePhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            photo = getArguments().getParcelable("photo");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_show_image, container, false);
        imageView = view.findViewById(R.id.image_full_view);
        progressBar = view.findViewById(R.id.progress_bar_show_image);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a photo there is nothing to load, so the spinner is hidden at once and the image
        // stays empty.
        if (photo == null) {
            onLoadComplete(this);
        } else if (photo.isLocal()) {
            // A local photo is read from the file path derived from its id; Glide.with(this) ties
            // the load to this fragment's lifecycle.
            Glide.with(this).load(new File(FileUtils.getPhotoPath(photo.getId()))).into(new DrawableLoadTarget(this));
        } else {
            String url = photo.getContentUrl();
            Glide.with(this).load(url).into(new ImageLoadTarget(this, url));
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so a load that ends after the view is gone finds no views to change.
        imageView = null;
        progressBar = null;
        super.onDestroyView();
    }

    /**
     * A photo has no player controls: the watch screen's own overlay is all it shows, so there
     * is nothing here to show or hide.
     */
    @Override
    public void showControls() {
    }

    @Override
    public void hideControls() {
    }

    /** The load of url ended, loaded or not. */
    static void onLoadFinished(BasePhotoFragment owner, String url) {
        Timber.d("photo load finished: %s", url);
        hideProgress(owner);
    }

    /** The image is on screen. */
    static void onLoadComplete(BasePhotoFragment owner) {
        hideProgress(owner);
    }

    private static void hideProgress(BasePhotoFragment owner) {
        // Null before onCreateView and after onDestroyView, so a late callback does nothing.
        if (owner.progressBar != null) {
            owner.progressBar.setVisibility(View.GONE);
        }
    }
}
