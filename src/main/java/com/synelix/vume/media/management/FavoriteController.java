package com.synelix.vume.media.management;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import com.synelix.vume.callbacks.MediaLoadCallback;
import com.synelix.vume.chat2.BaseLoaderManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.network.ddb.tasks.callbacks.FavoriteMediaCallback;
import com.synelix.vume.network.ddb.tasks.favorite.AddToFavoriteTask;
import com.synelix.vume.network.ddb.tasks.favorite.BaseFavoriteTask;
import com.synelix.vume.network.ddb.tasks.favorite.LoadFavoriteMediaListTask;

public class FavoriteController extends BaseLoaderManager {
    public FavoriteController(LoaderManager loaderManager) {
        super(loaderManager);
    }

    /**
     * Adds a media to the logged in user's favorite list.
     *
     * @param media    The media to be added to the user's favorite list.
     * @param location The location of the user <em>before</em> adding to favorite. Can be null.
     * @param callback The callback to return a result when the operation comes back. Returns a Media object that is added to the logged in user's favorite.
     */
    public void addToFavorite(@NonNull Media media, @Nullable Location location, @NonNull FavoriteMediaCallback callback) {
        // Loader id 37.
        startLoader(37, AddToFavoriteTask.createArgs(media, location),
                new AddFavoriteLoaderCallbacks(this), callback, true);
    }

    public void queryFavoriteStatus(@NonNull Media media, @NonNull FavoriteMediaCallback callback) {
        // Loader id 35.
        startLoader(35, BaseFavoriteTask.createArgs(media),
                new QueryFavoriteLoaderCallbacks(this), callback, true);
    }

    /**
     * Removes a media from the logged in user's favorite list.
     *
     * @param media    The media to be removed from the user's favorite list.
     * @param callback The callback to return a result when the operation comes back.
     */
    public void removeFromFavorite(@NonNull Media media, @NonNull FavoriteMediaCallback callback) {
        // Loader id 36.
        startLoader(36, BaseFavoriteTask.createArgs(media),
                new RemoveFavoriteLoaderCallbacks(this), callback, true);
    }

    public void loadFavoriteMedia(@NonNull MediaLoadCallback callback, boolean loadFromCache, @NonNull String username) {
        // loadFromCache is passed as the last argument instead of the true used by the other
        // calls.
        startLoader(38,
                LoadFavoriteMediaListTask.createArguments(username),
                new FavoriteListLoaderCallbacks(this), callback, loadFromCache);
    }
}
