package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseTransmissionItemView;

/**
 * A row whose bubble shows an attachment that is uploaded or downloaded. After binding, the
 * attachment's transfer state (0 done, 1 started, 2 pending, 3 failed) is shown on the bubble:
 * a progress ring while it runs, the retry icon while it waits or has failed.
 */
public class BaseTransmissionViewHolder extends BaseConversationViewHolder {

    public static final int TRANSFER_DONE    = 0;
    public static final int TRANSFER_STARTED = 1;
    public static final int TRANSFER_PENDING = 2;
    public static final int TRANSFER_FAILED  = 3;

    public BaseTransmissionViewHolder(Context context, boolean outgoing, BaseBubbleView bubbleView) {
        super(context, outgoing, bubbleView);
    }

    @Override
    public void bind(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bind(messageRecord, recipient, isCorner);
        if (slide == null) return;
        switch (slide.getTransferState()) {
            case TRANSFER_DONE:
                onTransmissionComplete();
                break;
            case TRANSFER_STARTED:
                onTransmissionStarted();
                break;
            case TRANSFER_PENDING:
                onTransmissionPending();
                break;
            default:
                onTransmissionFailed();
                break;
        }
    }

    private BaseTransmissionItemView transmissionView() {
        return bubbleView instanceof BaseTransmissionItemView ? (BaseTransmissionItemView) bubbleView : null;
    }

    public void onTransmissionStarted() {
        BaseTransmissionItemView view = transmissionView();
        if (view == null) return;
        view.hidePendingIcon(false);
        view.showCancelIcon(false);
        view.showProgress(false);
    }

    public void onTransmissionPending() {
        BaseTransmissionItemView view = transmissionView();
        if (view == null) return;
        view.hideProgress(false);
        view.hideCancelIcon(false);
        view.showPendingIcon(false);
    }

    public void onTransmissionFailed() {
        onTransmissionPending();
    }

    public void onTransmissionComplete() {
        BaseTransmissionItemView view = transmissionView();
        if (view == null) return;
        view.hideProgress(false);
        view.hideCancelIcon(false);
        view.hidePendingIcon(false);
    }

    /**
     * @param byteCount bytes transferred so far
     * @param sumByte   the attachment's size in bytes
     */
    public void onProgress(long byteCount, long sumByte) {
        BaseTransmissionItemView view = transmissionView();
        if (view != null && sumByte > 0) view.updateProgress(byteCount / (float) sumByte);
    }

    /** A tap on a picture or video opens it full-screen in the chat's album, once it is downloaded. */
    @Override
    public void onClick() {
        if (mediaListener != null && messageRecord instanceof com.beltadex.ant.database.model.ContactShareRecord
                && slide != null && slide.getUri() != null && slide.getContentType() != null
                && (slide.getContentType().startsWith("image/") || slide.getContentType().startsWith("video/"))) {
            mediaListener.onAlbumClick((com.beltadex.ant.database.model.ContactShareRecord) messageRecord);
        }
    }
}
