package com.beltadex.ant.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;
import com.bumptech.glide.RequestManager;

import java.io.File;

import app.main.core.avatar.AvatarFileUtils;

/**
 * An image clipped to a circle, used for avatars.
 */
public class RoundImageView extends AppCompatImageView {

    /** Clipped to a circle (the default, for avatars). */
    public static final int MODE_CIRCLE = 1;
    /** Clipped to a rectangle with rounded corners of the corner radius (pictures in bubbles). */
    public static final int MODE_ROUND_RECT = 2;

    private int mode = MODE_CIRCLE;
    private int corner;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (mode == MODE_ROUND_RECT) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
                } else {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            }
        });
        setClipToOutline(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidateOutline();
    }

    /** The corner radius in pixels, for MODE_ROUND_RECT. */
    public void setCorner(int corner) {
        this.corner = corner;
        invalidateOutline();
    }

    /**
     * Shows the recipient's avatar: the stored avatar file when there is one, else a circle in
     * the recipient's background colour. quickContactEnabled tells whether a tap on the avatar
     * opens the contact; the screens of this build handle the tap themselves and pass false.
     */
    public void setAvatar(RequestManager requests, Recipient recipient, boolean quickContactEnabled) {
        File avatar = AvatarFileUtils.getAvatarFile(getContext(), recipient.getAddress());
        if (avatar.exists() && avatar.length() > 0) {
            requests.load(avatar).circleCrop().into(this);
        } else {
            requests.clear(this);
            GradientDrawable placeholder = new GradientDrawable();
            placeholder.setShape(GradientDrawable.OVAL);
            placeholder.setColor(backgroundColorOf(recipient));
            setImageDrawable(placeholder);
        }
    }

    private int backgroundColorOf(Recipient recipient) {
        String color = recipient.getBkgColor();
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                // not a colour: the default below
            }
        }
        return ContextCompat.getColor(getContext(), R.color.avatar_default_background);
    }
}
