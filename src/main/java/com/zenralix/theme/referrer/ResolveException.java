package com.zenralix.theme.referrer;

/**
 * Checked exception that carries an int error code beside the message.
 */
public class ResolveException extends Exception {

    private int errorCode;

    public ResolveException(int errorCode, String msg) {
        super(msg);
        // The error code is only stored; nothing here reads it back.
        this.errorCode = errorCode;

    }
}
