/*
 * Runs off the main thread: doInBackground streams the URL into a file through
 * FileUtils.saveStream, and onPostExecute, back on the main thread, hands the file to the listener
 * if one is still set. clearListener lets a caller that goes away drop its callback before the
 * result arrives.
 */
package com.synelix.vume.network.qb;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.synelix.vume.callbacks.FileCallback;
import com.synelix.vume.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a chat image from its URL into the chat image cache, under the encoded URL as file
 * name, and reports the saved file; nothing is reported when the download fails.
 */
public class LoadAttachedImageTask extends AsyncTask<Void, Void, File> {

    private final String imageId;
    @Nullable
    private FileCallback listener;

    public LoadAttachedImageTask(String imageId, @Nullable FileCallback listener) {
        this.imageId = imageId;
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    protected File doInBackground(Void... voids) {
        try (InputStream stream = new URL(imageId).openStream()) {
            File file = FileUtils.saveStream(stream, Uri.encode(imageId));
            // An empty file counts as a failure, so a zero-length download reports nothing, the
            // same as an exception.
            return file.length() > 0 ? file : null;
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null && listener != null) {
            listener.onFileSaved(imageId, file);
        }
    }
}
