package com.beltadex.ant.sms;

/**
 * An incoming text message whose body came in encrypted, with the body as decrypted.
 */
public class IncomingEncryptedMessage extends IncomingTextMessage {

    public IncomingEncryptedMessage(IncomingTextMessage base, String body) {
        super(base, body);
    }
}
