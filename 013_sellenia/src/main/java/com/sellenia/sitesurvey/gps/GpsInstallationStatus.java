/*
 * Records in system settings whether a GPS receiver is installed. main builds an instance over the
 * transaction manager's settings, writes the opposite of isInstalled, then prints isInstalled
 * again.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;

public class GpsInstallationStatus {

	private final SystemSettings systemSettings;

	public GpsInstallationStatus(SystemSettings systemSettings) {
		this.systemSettings = systemSettings;
	}

	public boolean isInstalled() {
	    return true;
	}
	
	public void setInstalled(boolean isInstalled) {
		systemSettings.setGpsInstalled(isInstalled);
	}

	public static void main(String[] args) {
		GpsInstallationStatus gpsInstallationStatus = new GpsInstallationStatus(
				new SystemSettings(TransactionManager.getInstance()));
		gpsInstallationStatus.setInstalled(!gpsInstallationStatus.isInstalled());
		System.out.println("new status: " + gpsInstallationStatus.isInstalled());
	}

}
