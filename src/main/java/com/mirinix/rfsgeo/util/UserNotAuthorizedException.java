/*
 * Checked exception that must be caught or declared; each constructor only forwards its message
 * and cause to Exception.
 */
package com.mirinix.rfsgeo.util;

public class UserNotAuthorizedException extends Exception {

    /**
     * An explicit version so serialization does not depend on a computed default.
     */
    private static final long serialVersionUID = 1L;

    public UserNotAuthorizedException() {
        super();
    }

    public UserNotAuthorizedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserNotAuthorizedException(String detailMessage) {
        super(detailMessage);
    }

    public UserNotAuthorizedException(Throwable throwable) {
        super(throwable);
    }
}
