package com.beltadex.ant.database;

/** The message asked for is not (or no longer) stored. */
public class NoSuchMessageException extends Exception {

    public NoSuchMessageException(String message) {
        super(message);
    }
}
