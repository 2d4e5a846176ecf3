/*
 * Clips whatever image it holds to a circle over a filled background and can draw a border ring.
 * Image sources: Glide loads from two URL formats filled with identity id and avatar name; a
 * centred text initial is used when there is no avatar name; a default icon when data is missing.
 * Each local fallback first clears Glide, and the setImage overrides reset the scale type, so the
 * initial's CENTER type must be set after its drawable.
 */
package com.synelix.vume.views.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.synelix.vume.R;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.views.TextDrawable;

import java.util.Locale;

/**
 * Round user avatar. Loads the avatar from the avatar CDN with Glide: mode 0 loads the thumbnail
 * (falling back to the full image), any other mode the full image. Without an avatar name it
 * shows the user's initial, and without a user the default user icon.
 */
public class AvatarView extends AppCompatImageView {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    /**
     * Starts at 1, so full-size images load until setMode(0) is called; the mode is read only when
     * loadAvatar runs.
     */
    private int mode = 1;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        backgroundPaint.setColor(0xFFB0BEC5);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // An image set by the layout is kept; only an empty view gets the default icon.
        if (getDrawable() == null) {
            setImageResource(R.drawable.ic_user_large);
        }
    }

    /** 0 loads avatar thumbnails, any other value the full-size avatar. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBorderWidth(int borderWidth) {
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setUser(@Nullable User user) {
        if (user == null) {
            // Clearing cancels any pending load on this view, so a late result cannot replace the
            // icon.
            Glide.with(this).clear(this);
            setImageResource(R.drawable.ic_user_large);
            return;
        }
        if (TextUtils.isEmpty(user.getAvatarName())) {
            Glide.with(this).clear(this);
            showInitial(user.getUsername());
        } else {
            loadAvatar(user.getIdentityId(), user.getAvatarName());
        }
    }

    public void loadAvatar(@Nullable String identityId, @Nullable String avatarName) {
        if (TextUtils.isEmpty(identityId) || TextUtils.isEmpty(avatarName)) {
            Glide.with(this).clear(this);
            setImageResource(R.drawable.ic_user_large);
            return;
        }
        // Both URL formats take the identity id first and the avatar name second.
        String fullUrl = String.format(NetworkConfig.AVATAR_URL_FORMAT, identityId, avatarName);
        RequestBuilder<android.graphics.drawable.Drawable> request;
        if (mode == 0) {
            String thumbUrl = String.format(NetworkConfig.AVATAR_THUMB_URL_FORMAT, identityId, avatarName);
            // If the thumbnail fails to load, the error request loads the full image instead.
            request = Glide.with(this).load(thumbUrl).error(Glide.with(this).load(fullUrl));
        } else {
            request = Glide.with(this).load(fullUrl);
        }
        // The icon shows while loading, and into(this) replaces any earlier request on this view.
        request.placeholder(R.drawable.ic_user_large).into(this);
    }

    private void showInitial(String username) {
        if (TextUtils.isEmpty(username)) {
            setImageResource(R.drawable.ic_user_large);
            return;
        }
        String initial = username.substring(0, 1).toUpperCase(Locale.getDefault());
        // 20 dp in pixels, e.g. 60 at density 3.
        float size = getResources().getDisplayMetrics().density * 20;
        setImageDrawable(new TextDrawable(initial, Color.WHITE, Paint.Align.CENTER, true, size, -1, 0));
        // Must follow setImageDrawable, which sets CENTER_CROP again.
        setScaleType(ScaleType.CENTER);
    }

    @Override
    public void setImageDrawable(@Nullable android.graphics.drawable.Drawable drawable) {
        // Loaded images fill the circle; only the initial is drawn centred.
        setScaleType(ScaleType.CENTER_CROP);
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        setScaleType(ScaleType.CENTER_CROP);
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side, e.g. a 100x60 view gives centre (50, 30) and radius
        // 30.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // The clip cuts off the image corners outside the circle; the background shows behind
        // transparent images and the initial.
        canvas.clipPath(clipPath);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        super.onDraw(canvas);
        // Restored before the border, which is drawn unclipped.
        canvas.restore();
        float stroke = borderPaint.getStrokeWidth();
        if (stroke > 0) {
            // Inset by half the stroke so the whole ring stays inside the circle, e.g. stroke 4 on
            // radius 30 draws at 28, reaching exactly 30.
            canvas.drawCircle(cx, cy, radius - stroke / 2f, borderPaint);
        }
    }
}
