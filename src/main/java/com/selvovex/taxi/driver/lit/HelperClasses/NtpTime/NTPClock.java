/*
 * Keeps an approximate current time fetched by SNTP, so callers can read it without a network
 * round trip. The constructor fetches a first time and starts two timers. One re-fetches from the
 * server list every refresh interval. The other adds the increase interval to the cached date
 * every increase interval, so the date keeps pace between fetches. Both tasks write the date under
 * a read-write lock, and getCachedDate reads it under that lock and throws until a fetch has
 * succeeded. stopClock ends the timers, and reInitialize replaces them.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.NtpTime;

import android.os.SystemClock;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NTPClock {

	private Date cachedDate;
	private ReadWriteLock rwLock = new ReentrantReadWriteLock();
	/**
	 * Both intervals are in milliseconds and must be positive, because Timer.schedule rejects a
	 * period of zero or less.
	 */
	private final int clockRefreshInterval;
	private final int clockIncreaseInterval;

	private Timer increaseTimer;
	private Timer refreshTimer;

	private TimerTask increasetTimerTask = new TimerTask() {

		@Override
		public void run() {
			// Held from the read to the write, so a date the refresh stores meanwhile is not overwritten
			rwLock.writeLock().lock();
			try {
				if (cachedDate != null) {
					Calendar cal = Calendar.getInstance();
					// Reading through getCachedDate while holding the write lock works because a
					// ReentrantReadWriteLock lets the writer also take the read lock, and
					// setCachedDate re-enters the write lock.
					cal.setTimeInMillis(getCachedDate().getTime() + clockIncreaseInterval);
					setCachedDate(cal.getTime());
				}
			} catch (NTPClockException e) {
				// Should not happen, since cachedDate was checked
				DebugLogger.error("Problem with ntp clock", e);
			} finally {
				rwLock.writeLock().unlock();
			}
		}
	};

	private TimerTask refreshTimerTask = new TimerTask() {

		@Override
		public void run() {
			// The fetch runs outside the lock, so readers are not blocked during network waits; on
			// failure the cached date keeps advancing from the last successful fetch.
			Date date = getReturnTime();
			if (date != null) {
				setCachedDate(date);
				DebugLogger.info("refreshed " + date.getTime());
			}
		}
	};

	public NTPClock(int refreshInterval, int increaseInterval) {
		// This blocks on the network in the calling thread and may store null, in which case
		// getCachedDate throws until a refresh succeeds.
		this.setCachedDate(getReturnTime());
		clockRefreshInterval = refreshInterval;
		clockIncreaseInterval = increaseInterval;

		increaseTimer = new Timer();
		refreshTimer = new Timer();
		// With a delay of 0, the refresh task fetches again right after the constructor's own
		// fetch.
		refreshTimer.schedule(refreshTimerTask, 0, clockRefreshInterval);
		increaseTimer.schedule(increasetTimerTask, 0, clockIncreaseInterval);
	}

	public Date getReturnTime() {

		Date date = null;

		SntpClient sntpClient = new SntpClient();

		if (requestTimeFromServers(sntpClient)) {
			// Adding the time elapsed since the NTP response to the NTP time gives the present
			// moment without relying on the device's wall clock.
			long nowAsPerDeviceTimeZone = sntpClient.getNtpTime() + SystemClock.elapsedRealtime()
					- sntpClient.getNtpTimeReference();

			BigDecimal decimal = new BigDecimal(nowAsPerDeviceTimeZone);
			// Ten significant digits on a 13-digit millisecond value round to the nearest second:
			// 1234567890567 becomes 1234567891000.
			decimal = decimal.round(new MathContext(10, RoundingMode.HALF_UP));

			DebugLogger.info("Rounding decimal " + nowAsPerDeviceTimeZone + " " + decimal.longValue());
			nowAsPerDeviceTimeZone = decimal.longValue();

			date = new Date(nowAsPerDeviceTimeZone);
		}
		return date;
	}

	private static final String[] timeServers = { "2.gr.pool.ntp.org", "3.europe.pool.ntp.org",
			"2.europe.pool.ntp.org", "1.europe.pool.ntp.org", "0.europe.pool.ntp.org", "0.north-america.pool.ntp.org",
			"1.north-america.pool.ntp.org", "2.north-america.pool.ntp.org", "ntp.dispatch-service.example" };

	private boolean requestTimeFromServers(SntpClient sntpClient) {
		boolean success = false;
		for (String server : timeServers) {
			DebugLogger.info("Try on time server " + server);
			try {
				// Servers are tried in array order and the first success returns; an exception
				// only moves on to the next server.
				success = sntpClient.requestTime(server, 5000); // 5 sec timeout
				if (success) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Restarts both timers: the clock advances again after a second and is re-fetched after a
	 * minute, then at their intervals. A cancelled timer or task cannot be scheduled again, so new
	 * timers run tasks that call the clock's own.
	 */
	public void reInitialize() {
		increaseTimer.cancel();
		refreshTimer.cancel();

		increaseTimer = new Timer();
		refreshTimer = new Timer();
		increaseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				increasetTimerTask.run();
			}
		}, 1000, clockIncreaseInterval);
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				refreshTimerTask.run();
			}
		}, 60000, clockRefreshInterval);

	}

	public Date getCachedDate() throws NTPClockException {
		rwLock.readLock().lock();
		Date retDate;
		try {
			retDate = cachedDate;
		} finally {
			rwLock.readLock().unlock();
		}
		if (retDate == null)
			throw new NTPClockException("NTP Clock not set");
		else
			return retDate;
	}

	private void setCachedDate(Date cachedDate) {
		rwLock.writeLock().lock();
		try {
			this.cachedDate = cachedDate;
		} finally {
			rwLock.writeLock().unlock();
		}
	}

	public void stopClock() {
		// Cancelled timers cannot be reused, so a later restart must go through reInitialize,
		// which creates new ones.
		increaseTimer.cancel();
		refreshTimer.cancel();
	}

}
