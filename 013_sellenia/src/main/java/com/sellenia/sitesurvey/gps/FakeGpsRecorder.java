/*
 * Simulated recorder that writes one random NMEA sentence into the caller's buffer per scan,
 * pausing one second each time to pace like a real receiver.
 */
package com.sellenia.sitesurvey.gps;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Random;

public class FakeGpsRecorder implements GpsRecorder {

	private static final long GPS_SCAN_DURATION = 1000;
	private Random random = new Random();

	/**
	 * Copies the sentence as ASCII bytes and returns their count. A buffer shorter than the
	 * sentence raises IllegalArgumentException before anything is copied or any sleep happens.
	 */
	public int scan(byte[] buf) {
		String generatedString = randomSentence();
		if (buf.length < generatedString.length()) {
			throw new IllegalArgumentException("too small a buffer!");
		}
		System.arraycopy(generatedString.getBytes(Charset.forName("ASCII")), 0, buf, 0, generatedString.length());

		sleep();
		return generatedString.length();
	}

	private String randomSentence() {
		String msg = "GPRMC,082821.000,A,6009.{0},N,02454.{1},E,0.00,71.11,190208,,,A";
		Long hour = (long) random.nextInt(1000);
		Long minute = (long) random.nextInt(1000);
		String data = MessageFormat.format(msg, hour, minute);
		String generatedString = "$" + data + "*" + Integer.toHexString(NmeaCheckSum.calculateCheckSum(data)) + "\r\n";
		return generatedString;
	}

	private void sleep() {
		try {
			Thread.sleep(GPS_SCAN_DURATION);
		} catch (InterruptedException e) {
		}
	}

}
