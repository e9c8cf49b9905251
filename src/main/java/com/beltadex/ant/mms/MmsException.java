package com.beltadex.ant.mms;

/** A media message or attachment could not be stored or changed. */
public class MmsException extends Exception {

    public MmsException(String message) {
        super(message);
    }
}
