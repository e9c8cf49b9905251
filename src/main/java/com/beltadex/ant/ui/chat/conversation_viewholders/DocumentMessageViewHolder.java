/*
 * Binds a document message: file name, readable size and caption go to a DocumentItemView, while
 * the transfer-state icons come from BaseTransmissionViewHolder. A tap hands the message's first
 * database-backed attachment to the listener's document preview.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import app.ant.core.util.RandomStringUtil;

import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.DocumentItemView;

/**
 * A document: its name and size, its caption, with the transfer state shown on the bubble; a tap opens it.
 */
public class DocumentMessageViewHolder extends BaseTransmissionViewHolder {

    public DocumentMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new DocumentItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        // With no slide the name and size are not set here; the caption is set in both cases.
        if (slide != null) {
            ((DocumentItemView) bubbleView).setName(slide.getFileName().or(""));
            ((DocumentItemView) bubbleView).setDescription(RandomStringUtil.formatSize(slide.getFileSize()));
        }
        ((DocumentItemView) bubbleView).setContentText(getContentText(recipient));
    }

    /** A tap on the document opens it in the document preview. */
    @Override
    public void onClick() {
        if (mediaListener == null || !(messageRecord instanceof ContactShareRecord)) return;
        // The loop variable hides the slide field; every slide of the deck is checked in order.
        for (Slide slide : ((ContactShareRecord) messageRecord).getSlideDeck().getSlides()) {
            if (slide.asAttachment() instanceof DatabaseAttachment) {
                mediaListener.onDocumentClick(messageRecord, (DatabaseAttachment) slide.asAttachment());
                // Returns after the first DatabaseAttachment, so one tap opens one document; if
                // none qualifies, nothing opens.
                return;
            }
        }
    }
}
