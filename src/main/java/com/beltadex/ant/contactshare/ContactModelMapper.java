/*
 * Converts a received SharedContact into the app's Contact. It keeps the display name, each phone
 * number with its type, and the avatar attachment pointer if there is one. Organization, e-mails
 * and postal addresses are passed as null or empty.
 */
package com.beltadex.ant.contactshare;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.PointerAttachment;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.shared.SharedContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns a contact card as a message carries it into the app's contact.
 */
public class ContactModelMapper {

    public static Contact remoteToLocal(SharedContact sharedContact) {
        // Only the display name is kept; a missing name gives a Name whose every part is null.
        Contact.Name name = new Contact.Name(sharedContact.getName() == null ? null : sharedContact.getName().getDisplay(),
                                             null, null, null, null, null);
        List<Contact.Phone> phones = new ArrayList<>(sharedContact.getPhone().size());
        for (SharedContact.Phone phone : sharedContact.getPhone()) {
            // The type is matched by enum constant name, so both enums must use the same names;
            // any other name makes valueOf throw IllegalArgumentException.
            phones.add(new Contact.Phone(phone.getValue(), Contact.Phone.Type.valueOf(phone.getType().name()), null));
        }
        Attachment avatar = null;
        // The avatar is converted through PointerAttachment.forPointers, and its first result is
        // used, or null when there is none.
        if (sharedContact.getAvatar().isPresent() && sharedContact.getAvatar().get().getAttachment() != null) {
            List<Attachment> pointers = PointerAttachment.forPointers(Optional.of(
                    Collections.<SignalServiceAttachment>singletonList(sharedContact.getAvatar().get().getAttachment())));
            avatar = pointers.isEmpty() ? null : pointers.get(0);
        }
        return new Contact(name, null, phones, Collections.emptyList(), Collections.emptyList(), avatar);
    }
}
