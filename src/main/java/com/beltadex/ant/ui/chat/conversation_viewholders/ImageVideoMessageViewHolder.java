/*
 * Binds a picture message: the caption goes to an ImageVideoItemView, and the slide's thumbnail is
 * loaded into its media image through Glide, with the transfer-state icons from
 * BaseTransmissionViewHolder.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.mms.ImageModel;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.ImageVideoItemView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * A single picture: its thumbnail and caption, with the transfer state shown on the bubble.
 */
public class ImageVideoMessageViewHolder extends BaseTransmissionViewHolder {

    public ImageVideoMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new ImageVideoItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        ImageVideoItemView itemView = (ImageVideoItemView) bubbleView;
        itemView.setContentText(getContentText(recipient));
        // Without a slide or a thumbnail URI, no load is started for the image view.
        if (slide != null && slide.getThumbnailUri() != null) {
            // The application context ties the request to the app's lifetime rather than an
            // activity's; ALL caches source and cropped result on disk, and the slide's
            // placeholder shows until the thumbnail arrives.
            Glide.with(ApplicationContext.getInstance()).load(new ImageModel.UriImageModel(slide.getThumbnailUri()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(slide.getPlaceHolder())
                    .into(itemView.mediaImage);
        }
    }
}
