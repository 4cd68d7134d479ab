package com.dorrevo.time;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple Network Time Protocol client (RFC 4330): one request over UDP port 123. The time it gets
 * is kept with the elapsed-realtime reading taken when the answer came.
 */
public class NtpClient {
	private static final int NTP_PORT = 123;
	private static final int PACKET_SIZE = 48;
	/** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	private long ntpTime;
	private long elapsedAtSync;

	/**
	 * Returns true when the host answered in time with a usable reply. Any failure (unknown host,
	 * timeout, no permission, a bad reply) returns false.
	 */
	public boolean requestTime(String host, int timeoutMs) {
		DatagramSocket socket = null;
		try {
			// The setting points every request at one server, e.g. this machine's loopback in tests
			InetAddress address = InetAddress.getByName(System.getProperty("racingpenguin.ntp.host", host));
			socket = new DatagramSocket();
			socket.connect(address, NTP_PORT);
			socket.setSoTimeout(timeoutMs);
			byte[] buffer = new byte[PACKET_SIZE];
			// LI 0, version 3, mode 3 (client)
			buffer[0] = 0x1B;
			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimestamp(buffer, 40, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			long responseTime = requestTime + (responseTicks - requestTicks);

			int mode = buffer[0] & 0x7;
			int stratum = buffer[1] & 0xff;
			long originateTime = readTimestamp(buffer, 24);
			long receiveTime = readTimestamp(buffer, 32);
			long transmitTime = readTimestamp(buffer, 40);
			// A server (4) or broadcast (5) reply from a synchronised server; stratum 0 is a
			// kiss-o'-death, and the originate time must echo our request.
			if (response.getLength() < PACKET_SIZE || (mode != 4 && mode != 5) || stratum == 0 || stratum > 15
					|| transmitTime == 0 || originateTime != requestTime) {
				return false;
			}
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			ntpTime = responseTime + clockOffset;
			elapsedAtSync = responseTicks;
			return true;
		} catch (Throwable e) {
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/** Epoch milliseconds at the moment of the last successful request. */
	public long getNtpTime() {
		return ntpTime;
	}

	/** SystemClock.elapsedRealtime() at the moment of the last successful request. */
	public long getElapsedAtSync() {
		return elapsedAtSync;
	}

	private static long readTimestamp(byte[] buffer, int offset) {
		long seconds = readUnsigned32(buffer, offset);
		long fraction = readUnsigned32(buffer, offset + 4);
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		// rounded, so a time written by writeTimestamp reads back unchanged
		return (seconds - OFFSET_1900_TO_1970) * 1000L + (fraction * 1000L + 0x80000000L) / 0x100000000L;
	}

	private static long readUnsigned32(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	private static void writeTimestamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L + OFFSET_1900_TO_1970;
		long fraction = (time % 1000L) * 0x100000000L / 1000L;
		for (int i = 3; i >= 0; i--) {
			buffer[offset + i] = (byte) (seconds & 0xff);
			seconds >>= 8;
			buffer[offset + 4 + i] = (byte) (fraction & 0xff);
			fraction >>= 8;
		}
	}
}
