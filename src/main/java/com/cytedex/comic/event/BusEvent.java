/*
 * Immutable message for EventBus: code says what happened, data carries its payload and is null
 * when the one-argument constructor is used.
 */
package com.cytedex.comic.event;

/**
 * An event of the app's EventBus: a code and an optional payload.
 */
public class BusEvent {

    private final int code;
    private final Object data;

    public BusEvent(int code) {
        this(code, null);
    }

    public BusEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
