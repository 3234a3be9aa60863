/*
 * Checked exception for the application; each constructor only forwards its message and cause to
 * Exception.
 */
package com.mirinix.rfsgeo.util;

public class AppDemoException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppDemoException() {
		
	}

	public AppDemoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppDemoException(String detailMessage) {
		super(detailMessage);
	}

	public AppDemoException(Throwable throwable) {
		super(throwable);
	}

}
