package app.shared.core.ui.chat.controllers;

import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.beans.LocationInfo;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder;

/**
 * What the message rows of a conversation report to the list that shows them: taps, long presses,
 * links, mentions, media and transfer actions.
 */
public interface MediaListener {

    void onQuoteClick(ContactShareRecord messageRecord);

    void onMentionClick(String address);

    void onItemLongClick(MessageRecord messageRecord, BaseConversationViewHolder holder, int x, int y);

    void onStickerClick(StickerRecord sticker);

    void onMenuRequested(MessageRecord messageRecord, BaseConversationViewHolder holder);

    void onRecipientClick(Recipient recipient);

    void onChatStateClick(MessageRecord messageRecord);

    void onPlayModeChange(MessageRecord messageRecord);

    void onDeleteMessage(MessageRecord messageRecord);

    void onItemTap(MessageRecord messageRecord);

    void onLocationClick(LocationInfo locationInfo);

    void onAudioSend(boolean isStart, MessageRecord messageRecord, Slide slide);

    void onContactClick(MediaMmsMessageRecord messageRecord);

    void onRecipientSelect(Recipient recipient);

    void onDocumentClick(MessageRecord messageRecord, DatabaseAttachment attachment);

    void onAlbumClick(ContactShareRecord messageRecord);

    void onProfileClick(String address);

    void onAttachmentPause(ContactShareRecord messageRecord);

    void onMessageRead(MessageRecord messageRecord);

    void onBottomReached();

    void onMediaDownload(ContactShareRecord messageRecord);

    void onUrlClick(String url, MessageRecord messageRecord);

    void onItemClick(MessageRecord messageRecord, BaseConversationViewHolder holder, int x, int y);

    void onTextSelect(String text, MessageRecord messageRecord, BaseConversationViewHolder holder);

    void onMessageSeen(MessageRecord messageRecord);

    void onSpeakEnd(MessageRecord messageRecord);

    /** A failed or paused transfer is started again; by default the download is requested anew. */
    default void onRetryTransfer(ContactShareRecord messageRecord) {
        onMediaDownload(messageRecord);
    }

    /** A running transfer is stopped; by default it is paused. */
    default void onCancelTransfer(ContactShareRecord messageRecord) {
        onAttachmentPause(messageRecord);
    }

    /** A playable media message was opened in its bubble; nothing more to do by default. */
    default void onMediaClicked(MessageRecord messageRecord) {
    }

    /** A shown message carries a disappearing timer that has started; nothing to do by default. */
    default void startExpireCountdown() {
    }
}
