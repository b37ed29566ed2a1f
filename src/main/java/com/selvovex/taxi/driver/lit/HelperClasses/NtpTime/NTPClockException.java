/*
 * Checked exception that NTPClock.getCachedDate throws while no time has been fetched yet; the
 * constructors pass the message and cause to Exception.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.NtpTime;

public class NTPClockException extends Exception {

	private static final long serialVersionUID = -4301718527160120589L;

	public NTPClockException() {
        super();
    }

    public NTPClockException(String detailMessage) {
        super(detailMessage);
    }

    public NTPClockException(Throwable throwable) {
        super(throwable);
    }

    public NTPClockException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
