/*
 * Checked exception with an optional message and cause; all four constructors hand their arguments
 * directly to Exception.
 */
package com.mirinix.rfsgeo.util;

public class UserForbiddenException extends Exception {

    /**
     * A fixed serialization version keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public UserForbiddenException() {
        super();
    }

    public UserForbiddenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserForbiddenException(String detailMessage) {
        super(detailMessage);
    }

    public UserForbiddenException(Throwable throwable) {
        super(throwable);
    }
}
