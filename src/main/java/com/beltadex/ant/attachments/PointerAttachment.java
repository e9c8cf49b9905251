package com.beltadex.ant.attachments;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * An attachment that is still on the server: the pointer a received message carries, to be
 * downloaded (pending) by its id, which is kept as its location.
 */
public class PointerAttachment extends Attachment {

    private PointerAttachment(SignalServiceAttachmentPointer pointer) {
        super(pointer.getContentType(), null, null, pointer.getFileName(), pointer.getSize(), pointer.getWidth(),
              pointer.getHeight(), pointer.getDuration(), pointer.getVoiceNote(), pointer.getId(), null,
              pointer.getCaption(), TRANSFER_PROGRESS_PENDING);
    }

    /** The message's pointers (the uploaded ones among its attachments) as attachments to download. */
    public static List<Attachment> forPointers(Optional<List<SignalServiceAttachment>> pointers) {
        List<Attachment> results = new LinkedList<>();
        if (pointers.isPresent()) {
            for (SignalServiceAttachment pointer : pointers.get()) {
                if (pointer instanceof SignalServiceAttachmentPointer) {
                    results.add(new PointerAttachment((SignalServiceAttachmentPointer) pointer));
                }
            }
        }
        return results;
    }

    /** The thumbnails of a quote's attachments, as attachments to download. */
    public static List<Attachment> forPointers(List<SignalServiceDataMessage.Quote.QuotedAttachment> pointers) {
        List<Attachment> results = new LinkedList<>();
        if (pointers != null) {
            for (SignalServiceDataMessage.Quote.QuotedAttachment pointer : pointers) {
                if (pointer.getThumbnail() != null) {
                    results.add(new PointerAttachment(pointer.getThumbnail()));
                }
            }
        }
        return results;
    }
}
