/*
 * Creates VideoSession objects through a static method; the Context argument is accepted but not
 * kept.
 */
package com.synelix.vume.media.management;

import android.content.Context;

public final class VideoSessionFactory extends VideoSession {

    private VideoSessionFactory(Context context) {
        super();
    }

    public static VideoSessionFactory create(Context context) {
        return new VideoSessionFactory(context);
    }
}
