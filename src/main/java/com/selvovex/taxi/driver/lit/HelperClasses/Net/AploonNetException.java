/*
 * Checked exception that AploonSecureRequest throws when building its socket factory or making a
 * request fails, usually with the underlying exception as its cause.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Net;

public class AploonNetException extends Exception {

	private static final long serialVersionUID = 1L;

	public AploonNetException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AploonNetException() {
        super();
    }

    public AploonNetException(String detailMessage) {
        super(detailMessage);
    }

    public AploonNetException(Throwable throwable) {
        super(throwable);
    }
}
