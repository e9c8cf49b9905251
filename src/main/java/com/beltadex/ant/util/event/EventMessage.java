package com.beltadex.ant.util.event;

/**
 * A general-purpose event: a numeric code saying what happened (e.g. 1032, 1081) and the data it
 * carries, if any. Subscribers check the code first.
 */
public class EventMessage<T> {

    private final int code;
    private final T data;

    public EventMessage(int code) {
        this(code, null);
    }

    public EventMessage(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
