/*
 * Models a WLAN channel as a channel number paired with a WLAN_BAND, so it can serve as a hash key
 * and be sorted. Equality, hashing and ordering use only the band and the channel number; bandName
 * is stored but never read in this class. A static helper maps 802.11 standard strings back to
 * WLAN_BAND values.
 */
package com.sellenia.math.radio.newtools;

import com.sellenia.visualization.WLAN_BAND;

public class NextGenerationRadioChannel implements Comparable {
		
	private int channel;
	private WLAN_BAND band;
	private String bandName = "";
	
	
	public NextGenerationRadioChannel(int channel, WLAN_BAND band, String bandName) {
		this.channel = channel;
		this.band = band;
		this.bandName = bandName;
	}
	
	/**
	 * bandName keeps its field initializer when this constructor is used.
	 */
	public NextGenerationRadioChannel(int channel, WLAN_BAND band) {
		this.channel = channel;
		this.band = band;
	}
	
	/**
	 * Returns the radio technology band
	 * @return
	 */
	public WLAN_BAND getBand() {
		return band;
	}
	
	/**
	 * Returns the channel number
	 * @return
	 */
	public int getChannel() {
		return channel;
	}
	
	
	public int hashCode() {
		// XOR of the band hash and the channel number; it agrees with equals because both use the
		// same two fields.
		return band.hashCode() ^ channel;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof NextGenerationRadioChannel)) return false;
		NextGenerationRadioChannel c = (NextGenerationRadioChannel)obj;
		return c.channel == channel && c.band.equals(band);
	}
	
	public String toString() {
		
		String s = "WLAN band not defined";
		
		// Bands are compared by identity, so N_EXTENSION_CHANNEL and any other value keep the
		// default text.
		if (band == WLAN_BAND.A)
			s = "802.11a";
		else if (band == WLAN_BAND.B)
			s = "802.11b";
		else if (band == WLAN_BAND.G)
			s = "802.11g";
		else if (band == WLAN_BAND.N)
			s = "802.11n";
		else if (band == WLAN_BAND.UNKNOWN)
			s = "UNKNOWN WLAN BAND";
		
		return "next gen band='"+s+"' / legacy band='"+band+"' / channel=" + channel;
	}

	
	
	/* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
	    NextGenerationRadioChannel ch = (NextGenerationRadioChannel) o;
	    // Orders by the band's own ordering first, then by channel number, e.g. channel 6 against
	    // 11 on the same band gives -5.
	    int diff = band.compareTo(ch.band);
	    if (diff != 0) return diff;
	    return channel - ch.channel;
	    
    }

    /**
     * Exact, case-sensitive match; any other string gives UNKNOWN, and a null argument throws
     * NullPointerException.
     */
    public static WLAN_BAND mapStringToWlanBand(String band) {
		if (band.equals("802.11a")) return WLAN_BAND.A; 
		if (band.equals("802.11b")) return WLAN_BAND.B; 
		if (band.equals("802.11g")) return WLAN_BAND.G; 
		if (band.equals("802.11n")) return WLAN_BAND.N;
		if (band.equals("802.11n_extension_channel")) return WLAN_BAND.N_EXTENSION_CHANNEL;
		return WLAN_BAND.UNKNOWN;
	}


	
	

}
