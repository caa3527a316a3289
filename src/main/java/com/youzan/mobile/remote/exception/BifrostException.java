/*
 * Base type for Bifrost failures. Extending IOException lets converters throw it through their
 * convert methods, which declare IOException.
 */
package com.youzan.mobile.remote.exception;

import java.io.IOException;

/**
 * Bifrost统一异常
 *
 */

public class BifrostException extends IOException {

    public BifrostException() {
    }

    public BifrostException(String message) {
        super(message);
    }

    public BifrostException(String message, Throwable cause) {
        super(message, cause);
    }

    public BifrostException(Throwable cause) {
        super(cause);
    }
}
