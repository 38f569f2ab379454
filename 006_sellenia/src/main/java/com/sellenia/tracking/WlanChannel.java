/*
 * Identifies a WLAN channel by band and channel number so that it can serve as a map key or be
 * sorted; the label is carried along but plays no part in equality, hashing or ordering.
 */
package com.sellenia.tracking;

import com.sellenia.plugins.radio.RadioChannel;
import com.sellenia.visualization.WLAN_BAND;

/**
 * Simple class that enables the use of WLAN channels as distinct objects in a map.
 */
public class WlanChannel implements Comparable {
	private int channelNumber;
	private WLAN_BAND band;
	private String label = "";

	public WlanChannel(int channelNumber, WLAN_BAND band, String label) {
		super();
		this.channelNumber = channelNumber;
		this.band = band;
		this.label = label;
	}
	
	public WlanChannel(int channelNumber, WLAN_BAND band) {
		super();
		this.channelNumber = channelNumber;
		this.band = band;
	}

	public WLAN_BAND getBand() {
		return band;
	}
	
	public int getChannelNumber() {
		return channelNumber;
	}
	
	/**
	 * Built from the same two fields as equals, so equal channels always produce the same hash.
	 */
	public int hashCode() {
		return band.hashCode() ^ channelNumber;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof WlanChannel)) return false;
		WlanChannel ref=(WlanChannel)o;
		return ref.channelNumber==channelNumber && ref.band.equals(band);
	}
	
	public String toString() {
		String bandname = "WLAN band not defined";
		// Bands without a case here, such as the N extension channel, keep the default text.
		if (band == WLAN_BAND.A) bandname = "802.11a";
		else if (band == WLAN_BAND.B) bandname = "802.11b";
		else if (band == WLAN_BAND.G) bandname = "802.11g";
		else if (band == WLAN_BAND.N) bandname = "802.11n";
		else if (band == WLAN_BAND.UNKNOWN) bandname = "UNKNOWN WLAN BAND";
		return "next gen band='" + bandname + "' / legacy band='" + band + "' / channel=" + channelNumber;
	}
	
	public int compareTo(Object o) {
		WlanChannel ref=(WlanChannel)o;
		// Orders by the band's own comparison first, then by ascending channel number; e.g.
		// channel 6 against channel 11 in the same band gives -5. A non-WlanChannel argument fails
		// the cast.
		int bandDist = band.compareTo(ref.band);
		if (bandDist != 0) return bandDist;
		return channelNumber - ref.channelNumber;
	}

	/**
	 * Matches exact, case-sensitive band strings; any other text yields UNKNOWN, and a null
	 * argument throws NullPointerException.
	 */
	public static WLAN_BAND parseBand(String wlanBand) {
		WLAN_BAND ret;
		if (wlanBand.equals("802.11a")) {
			ret = WLAN_BAND.A;
		}
		else if (wlanBand.equals("802.11b")) {
			ret = WLAN_BAND.B;
		}
		else if (wlanBand.equals("802.11g")) {
			ret = WLAN_BAND.G;
		}
		else if (wlanBand.equals("802.11n")) {
			ret = WLAN_BAND.N;
		}
		else if (wlanBand.equals("802.11n_extension_channel")) {
			ret = WLAN_BAND.N_EXTENSION_CHANNEL;
		}
		else {
			ret = WLAN_BAND.UNKNOWN;
		}
		return ret;
	}

	public static WlanChannel fromRadioChannel(RadioChannel channel) {
		// The raw band text is kept as the label while the parsed enum drives equality, so all
		// unrecognized band strings compare as UNKNOWN.
		WlanChannel ret = new WlanChannel(channel.getChannel(), parseBand(channel.getBand()), channel.getBand());
		return ret;
	}
}
