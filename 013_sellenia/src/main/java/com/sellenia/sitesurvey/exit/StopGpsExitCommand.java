/*
 * Exit step that shuts down the GPS receiver system and then passes control to the next step
 * through the runnable.
 */
package com.sellenia.sitesurvey.exit;

import com.sellenia.sitesurvey.gps.GpsReceiverSystem;

public class StopGpsExitCommand implements ApplicationExitCommand {

	private final GpsReceiverSystem gpsReceiverSystem;

	public StopGpsExitCommand(GpsReceiverSystem gpsReceiverSystem) {
		this.gpsReceiverSystem = gpsReceiverSystem;
		
	}

    @Override
	public void exit(Runnable runnable) {
		// Shutdown failures do not block the chain: the runnable runs in finally.
		try {
			gpsReceiverSystem.shutdown();
		} finally {
			runnable.run();
		}
	}
}
