package app.shared.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;

import java.util.Locale;
import java.util.Set;

import org.whispersystems.libsignal.util.guava.Optional;

import app.shared.core.image.RequestManager;

/**
 * A row of the conversation list that shows one message record.
 */
public interface MessageView {

    void bind(@NonNull MessageRecord messageRecord,
              @NonNull Optional<MessageRecord> previousRecord,
              @NonNull Optional<MessageRecord> nextRecord,
              @NonNull RequestManager requestManager,
              @NonNull Locale locale,
              @NonNull Set<MessageRecord> selectedRecords,
              @NonNull Recipient conversationRecipient,
              MessageRecord highlightMessage,
              boolean selectionMode);

    void setEventListener(@Nullable ViewEventListener listener);

    /** Lets go of what the row holds for the record it showed. */
    void unbind();

    /**
     * What a message row reports to the conversation.
     */
    interface ViewEventListener {

        void onSharedContactClicked(@NonNull Contact contact, @NonNull View avatarView);

        void onItemClicked(MessageRecord messageRecord);

        void onQuoteClicked(ContactShareRecord record);

        void onIncomingIdentityMismatchClicked(@NonNull Recipient recipient);

        /** A call record was tapped; nothing to do by default. */
        default void onWebCallClick(MessageRecord messageRecord) {
        }

        /** A media record was tapped to be previewed; nothing to do by default. */
        default void onMediaClick(ContactShareRecord record) {
        }
    }
}
