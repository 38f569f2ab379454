/*
 * Lists the 802.11 media strings that survey files use.
 */
package com.sellenia.sitesurvey.ui.project.airmagnet;

public enum AirMagnetWlanBand {

	A("802.11a"), B("802.11b"), G("802.11g"), N("802.11n"), AC("802.11ac"), AN(
			"802.11an"), GN("802.11gn");

	private String value;

	private AirMagnetWlanBand(String value) {
		this.value = value;
	}

	/**
	 * Matches ignoring case and returns null for null or unknown text.
	 */
	public static AirMagnetWlanBand fromString(String text) {
		if (text != null) {
			for (AirMagnetWlanBand b : AirMagnetWlanBand.values()) {
				if (text.equalsIgnoreCase(b.value)) {
					return b;
				}
			}
		}
		return null;
	}

}
