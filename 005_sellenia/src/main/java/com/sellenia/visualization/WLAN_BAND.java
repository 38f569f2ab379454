package com.sellenia.visualization;

/**
 * WLAN band as combination of technology standard (802.11a/b/g/n) and used
 * frequency band (2.4 or 5 GHz)
 */
public enum WLAN_BAND {
	A("802.11a"), B("802.11b"), G("802.11g"), N("802.11n"), N_EXTENSION_CHANNEL(
			"802.11n_extension_channel"), UNKNOWN("unknown");

	private final String name;

	WLAN_BAND(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Matching ignores case, so "802.11N" gives N. Null or unmatched text gives UNKNOWN, and
	 * "unknown" also matches UNKNOWN itself.
	 */
	public static WLAN_BAND fromString(String str) {
		for (WLAN_BAND band : WLAN_BAND.values()) {
			if (band.getName().equalsIgnoreCase(str)) {
				return band;
			}
		}
		return UNKNOWN;
	}

	/**
	 * This method returns same value as its {@link #getName()}
	 */
	@Override
	public String toString() {
		return name;
	}
}
