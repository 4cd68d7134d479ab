package com.dorrevo.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SNTP against a one-shot server on 127.0.0.1:123 (needs the right to bind port 123). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NtpClientTest {

	private static final long HOUR = 3600000L;
	private DatagramSocket server;

	@Before
	public void bind() {
		try {
			server = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123));
		} catch (Exception e) {
			Assume.assumeNoException(e);
		}
	}

	@After
	public void close() {
		if (server != null) {
			server.close();
		}
	}

	/** Answers one request with the server clock an hour ahead of this one. */
	private void answerOnce(final int stratum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] buf = new byte[48];
					DatagramPacket request = new DatagramPacket(buf, buf.length);
					server.receive(request);
					byte[] reply = new byte[48];
					reply[0] = 0x1C; // version 3, mode 4 (server)
					reply[1] = (byte) stratum;
					System.arraycopy(buf, 40, reply, 24, 8); // originate = the client's transmit time
					long seconds = (System.currentTimeMillis() + HOUR) / 1000L + 2208988800L;
					for (int i = 0; i < 4; i++) {
						reply[32 + i] = reply[40 + i] = (byte) (seconds >> (24 - 8 * i));
					}
					server.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				} catch (Exception ignored) {
				}
			}
		}).start();
	}

	@Test
	public void takesTheServersTime() {
		answerOnce(1);
		NtpClient client = new NtpClient();
		assertTrue(client.requestTime("127.0.0.1", 2000));
		assertEquals(System.currentTimeMillis() + HOUR, client.getNtpTime(), 2000);
	}

	@Test
	public void failuresReturnFalse() {
		answerOnce(0); // kiss-o'-death
		assertFalse(new NtpClient().requestTime("127.0.0.1", 2000));
		assertFalse(new NtpClient().requestTime("127.0.0.1", 200)); // no answer
		assertFalse(new NtpClient().requestTime("no.such.host.invalid", 200));
	}
}
