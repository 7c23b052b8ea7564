/*
 * Immutable error value pairing an integer code with a message; codes such as 7205 and 7209 come
 * from TOPErrorUtils.
 */
package com.dradatro.topsdk.core.bean;

/**
 * SDK 错误信息：错误码与描述
 */
public class TOPError {

    private final int code;
    private final String message;

    public TOPError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
