package com.beltadex.ant.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.widget.RoundImageView;

import app.shared.core.image.RequestManager;

/**
 * A recipient's round avatar in lists and chats. A tap is left to the screen that holds it.
 */
public class AvatarImageView extends RoundImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(com.bumptech.glide.RequestManager requests, Recipient recipient) {
        setAvatar(requests, recipient, false);
    }

    public void setAvatar(RequestManager requestManager, Recipient recipient) {
        setAvatar(requestManager.getGlide(), recipient, false);
    }

    /** Draws the recipient's avatar through the given requests, or through this view's own when there are none. */
    public void setAvatar(com.beltadex.ant.mms.ImageRequests requests, Recipient recipient) {
        setAvatar(requests, recipient, false);
    }

    public void setAvatar(com.beltadex.ant.mms.ImageRequests requests, Recipient recipient, boolean quickContactEnabled) {
        setAvatar(requests != null ? requests.getGlide() : com.bumptech.glide.Glide.with(getContext()), recipient, quickContactEnabled);
    }
}
