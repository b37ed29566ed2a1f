/*
 * Checked exception that the security helpers throw to wrap a lower-level cause or carry a
 * message, as SSLContextFactory does when it cannot build its TLS context.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Security;

/**
 * Class that defines a security exception.
 * 
 */
public class AploonSecurityException extends Exception {
	private static final long serialVersionUID = 1L;

	public AploonSecurityException() {
		super();
	}

	public AploonSecurityException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AploonSecurityException(String detailMessage) {
		super(detailMessage);
	}

	public AploonSecurityException(Throwable throwable) {
		super(throwable);
	}

}
