/*
 * Parcelable wrapper from which AbstractMediaConverter takes each Media through getMedia.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.Parcelable;

import com.synelix.vume.models.media.Media;

public interface MediaHolder<M extends Media> extends Parcelable {

    M getMedia();
}
