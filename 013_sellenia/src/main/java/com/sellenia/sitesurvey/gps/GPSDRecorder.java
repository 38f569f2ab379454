package com.sellenia.sitesurvey.gps;

import java.io.IOException;
import java.net.Socket;

public class GPSDRecorder implements GpsRecorder {
	private Socket socket;

	/**
	 * The gpsd address comes from the settings "gpsd.host" (default localhost) and "gpsd.port"
	 * (default 2947).
	 */
	public GPSDRecorder() {
		try {
			socket = new Socket(System.getProperty("gpsd.host", "localhost"), Integer.getInteger("gpsd.port", 2947));
			socket.getOutputStream().write("r2".getBytes());
		} catch (IOException e) {
		}
	}

	/**
	 * Returns the count from the socket read, 0 on IOException.
	 */
	public int scan(byte[] buffer) {
		if (socket == null) {
			return 0;
		}
		try {
			int read = socket.getInputStream().read(buffer);
			return read;
		} catch (IOException e) {
			return 0;
		}
	}
}
