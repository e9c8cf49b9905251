package com.beltadex.ant.network.exception;

/**
 * The server refused a request with an error code of its own (e.g. 100012, 400001) and a
 * message.
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
