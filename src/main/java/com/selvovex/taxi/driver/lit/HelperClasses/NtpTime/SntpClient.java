package com.selvovex.taxi.driver.lit.HelperClasses.NtpTime;

import android.os.SystemClock;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One SNTP (RFC 4330) query over UDP port 123. After a successful requestTime, the network time
 * now is getNtpTime() + SystemClock.elapsedRealtime() - getNtpTimeReference().
 */
public class SntpClient {

	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_VERSION = 3;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_MODE_SERVER = 4;
	private static final int NTP_MODE_BROADCAST = 5;
	private static final int NTP_LEAP_NOSYNC = 3;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	// Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	private long ntpTime;
	private long ntpTimeReference;

	/**
	 * Asks host for the time, waiting at most timeoutMs for the reply. Returns false, and logs why,
	 * when the host is unknown, does not answer in time, or answers with an unusable packet.
	 */
	public boolean requestTime(String host, int timeoutMs) {
		DatagramSocket socket = null;
		try {
			InetAddress address = InetAddress.getByName(host);
			socket = new DatagramSocket();
			socket.setSoTimeout(timeoutMs);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			buffer[0] = NTP_VERSION << 3 | NTP_MODE_CLIENT;

			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

			DatagramPacket response = new DatagramPacket(new byte[NTP_PACKET_SIZE], NTP_PACKET_SIZE);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			long responseTime = requestTime + (responseTicks - requestTicks);
			byte[] reply = response.getData();

			int leap = (reply[0] >> 6) & 0x3;
			int mode = reply[0] & 0x7;
			int stratum = reply[1] & 0xff;
			long receiveTime = readTimeStamp(reply, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(reply, TRANSMIT_TIME_OFFSET);
			if (response.getLength() < NTP_PACKET_SIZE || leap == NTP_LEAP_NOSYNC
					|| (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST)
					|| stratum < 1 || stratum > 15 || transmitTime == 0 || !echoesRequest(buffer, reply)) {
				DebugLogger.info("Unusable SNTP reply from " + host + ": leap " + leap + ", mode " + mode + ", stratum " + stratum);
				return false;
			}

			// Offset of the server clock from ours: the mean of the two legs' differences.
			long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
			ntpTime = responseTime + clockOffset;
			ntpTimeReference = responseTicks;
			return true;
		} catch (IOException e) {
			DebugLogger.info("SNTP request to " + host + " failed: " + e);
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/** Network time in epoch milliseconds, as it was at getNtpTimeReference(). */
	public long getNtpTime() {
		return ntpTime;
	}

	/** SystemClock.elapsedRealtime() when the reply arrived. */
	public long getNtpTimeReference() {
		return ntpTimeReference;
	}

	/** A reply to our request carries our transmit timestamp, unchanged, as its originate timestamp. */
	private boolean echoesRequest(byte[] request, byte[] reply) {
		for (int i = 0; i < 8; i++) {
			if (request[TRANSMIT_TIME_OFFSET + i] != reply[ORIGINATE_TIME_OFFSET + i]) {
				return false;
			}
		}
		return true;
	}

	/** Reads a 64-bit NTP timestamp (seconds since 1900, then a 32-bit fraction) as epoch millis. */
	private long readTimeStamp(byte[] buffer, int offset) {
		long seconds = readUnsigned32(buffer, offset);
		long fraction = readUnsigned32(buffer, offset + 4);
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		return (seconds - OFFSET_1900_TO_1970) * 1000 + ((fraction * 1000L) >>> 32);
	}

	private long readUnsigned32(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	/** Writes epoch millis as a 64-bit NTP timestamp. */
	private void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L + OFFSET_1900_TO_1970;
		long fraction = (time % 1000L) * 0x100000000L / 1000L;
		for (int i = 3; i >= 0; i--) {
			buffer[offset + i] = (byte) seconds;
			seconds >>>= 8;
			buffer[offset + 4 + i] = (byte) fraction;
			fraction >>>= 8;
		}
	}
}
