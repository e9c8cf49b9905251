/*
 * Row view for a share target: it inflates its layout into itself, and setData binds the name, the
 * group marker and the avatar. Both constructors call initViews; the attribute-set constructor
 * leaves imageLoader null.
 */
package com.beltadex.ant.ui.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.recipients.Recipient;

import ui.kit.base.res.layout.InflaterProvider;

import com.beltadex.ant.mms.ImageRequests;

/**
 * A view that displays the avatar and name for a particular conversation.
 */
public class ShareConversationListItem extends RelativeLayout {

    public TextView nameView;
    public AvatarImageView avatarView;
    public ImageView groupIcon;
    public InflaterProvider viewBinder;


    public Recipient recipient;
    public ImageRequests imageLoader;
    public View divider;


    public ShareConversationListItem(Context context, ImageRequests imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
        initViews();
    }

    public ShareConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Does nothing when the layout has no avatar view; otherwise loads the avatar through
     * imageLoader and makes it visible.
     */
    private void setContactPhoto(@NonNull Recipient recipient) {
        if (avatarView == null) return;
        avatarView.setAvatar(imageLoader, recipient, true);
        avatarView.setVisibility(VISIBLE);
    }

    /**
     * 初始化布局控件
     */
    public final void initViews() {
        viewBinder = InflaterProvider.from(getContext());
        LayoutInflater inflater = viewBinder.getInflater();
        inflater.inflate(R.layout.share_conversation_list_item, this, true);
        groupIcon = (ImageView) findViewById(R.id.recipient_is_group);
        nameView      = (TextView) findViewById(R.id.name);
        avatarView  = (AvatarImageView) findViewById(R.id.contact_photo);
        divider = findViewById(R.id.divider);
        // The divider is always shown for this row type.
        divider.setVisibility(VISIBLE);
    }

    public void setData(Recipient recipient){
        this.recipient = recipient;
        // A null recipient gets an empty name.
        if(recipient==null)
        {
            nameView.setText("");
        }else {
            nameView.setText(recipient.getName());
        }

        // The group icon is shown only for group recipients and hidden otherwise.
        if (recipient.isGroupRecipient()) {
            groupIcon.setVisibility(VISIBLE);
        } else {
            groupIcon.setVisibility(GONE);
        }
        setContactPhoto(recipient);
    }
}
