/*
 * Pairs an error text with an ErrorCode, both fixed at construction and read through getters;
 * neither value is checked for null.
 */
package com.ui.rpc;

import com.ui.protocol.message.header.error.ErrorCode;

public class ErrorWithCode extends BaseError {

    private final String errorText;

    private final ErrorCode errorCode;

    public ErrorWithCode(String errorText, ErrorCode errorCode) {
        this.errorText = errorText;
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
