package com.beltadex.ant.recipients;

/**
 * Hears that a recipient's details changed; called on the main thread.
 */
public interface RecipientModifiedListener {

    /** Names, settings or state changed. */
    void onModified(Recipient recipient);

    /** The avatar changed. */
    void onModifyAvatar(Recipient recipient);

    /** The recipient was read again from the database (nothing need have changed). */
    default void onRefreshed() {
    }
}
