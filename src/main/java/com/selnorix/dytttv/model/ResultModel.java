package com.selnorix.dytttv.model;

/**
 * Envelope of every API reply: code 0 means success, and body holds the payload.
 */
public class ResultModel<T> {
    private int code;
    private String message;
    private T body;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getBody() {
        return body;
    }
}
