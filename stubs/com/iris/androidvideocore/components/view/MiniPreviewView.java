// Stand-in for the camera module's MiniPreviewView (com.iris.androidvideocore, unpublished): the
// small floating GL view showing the preview renderer's output. Plain: a View that redraws on
// request and draws nothing of its own.
package com.iris.androidvideocore.components.view;

import android.content.Context;
import android.view.View;

import app.video.core.view.render.PreviewRenderer;

public class MiniPreviewView extends View {
    private final PreviewRenderer renderer;

    public MiniPreviewView(Context context, PreviewRenderer renderer) {
        super(context);
        this.renderer = renderer;
    }

    public void requestRender() {
        invalidate();
    }
}
