package com.zenralix.ads.lib.utils;

/**
 * An ad load failure. Unchecked, so it passes through callbacks and executors.
 */
public class AdException extends RuntimeException {
    /**
     * What failed, e.g. 10000 network, 20000 policy or request, 30000 ad network; 0 when not
     * given.
     */
    public final int code;

    public AdException() {
        this.code = 0;
    }

    public AdException(String message) {
        super(message);
        this.code = 0;
    }

    public AdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public AdException(Throwable cause) {
        super(cause);
        this.code = 0;
    }
}
