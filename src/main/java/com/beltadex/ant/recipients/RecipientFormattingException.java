package com.beltadex.ant.recipients;

/**
 * A recipient that can't be used as given (missing or badly formatted).
 */
public class RecipientFormattingException extends Exception {

    public RecipientFormattingException(String message) {
        super(message);
    }
}
