/*
 * Holds the fixed, read-only description of one WLAN access point: MAC, network, whether it is
 * simulated, an information-element lookup, a band-and-channel pair, and a separate original
 * channel. Instances come only from the static factories, which funnel into one private
 * constructor. The channel number, band and string form are all derived from the band-and-channel
 * pair. The original channel is kept apart from that pair.
 */
package com.sellenia.modelservice;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.NullInformationElementLookup;

import java.util.UUID;

public class WlanAccessPointProperties extends LogicalSignalSourceProperties {

	private final String mac;
	private final String network;
	private final boolean simulated;
	private final InformationElementLookup ieLookup;
	private final NextGenerationRadioBandChannel bandChannel;
    
    /**
     * Only the seven-argument create can set this to a channel other than the one inside
     * bandChannel; the other factories copy that channel.
     */
    private final NextGenerationRadioChannel originalChannel;

	/**
	 * Fixes band to UNKNOWN, not simulated, and no information elements, leaving only id, MAC,
	 * network and channel number to vary.
	 */
	public static WlanAccessPointProperties createForLegacyTests(UUID logicalSignalSourceId, String mac, String network, int channel) {
		return createNoIEs(logicalSignalSourceId, mac, network, channel, WlanBand.UNKNOWN, false);
	}
	
	public static WlanAccessPointProperties createNoIEs(UUID logicalSignalSourceId, String mac, String network,
			int channel, WlanBand band, boolean isSimulatedAccessPoint) {
		// The converted channel is built once and passed both into the band pair and as the
		// original channel, so both refer to the same object.
		NextGenerationRadioChannel ngChannel = NextGenerationRadioChannel.from(channel);
		return new WlanAccessPointProperties(logicalSignalSourceId, mac, 
				network, isSimulatedAccessPoint, 
				NullInformationElementLookup.INSTANCE, new NextGenerationRadioBandChannel(band, ngChannel),
				ngChannel);
	}
	
	public static WlanAccessPointProperties create(
	        UUID logicalSignalSourceId, String mac, String network,
	        boolean isSimulatedAccessPoint, InformationElementLookup ieLookup,
	        NextGenerationRadioBandChannel bandChannel) {
	    // With no original channel given, the channel already inside bandChannel is used, so
	    // getOriginalChannel matches getNextGenerationRadioChannel.
	    return new WlanAccessPointProperties(logicalSignalSourceId, mac,
	            network, isSimulatedAccessPoint, ieLookup, bandChannel, bandChannel.getChannel());
	}

    public static WlanAccessPointProperties create(UUID logicalSignalSourceId, String mac, String network,
            boolean isSimulatedAccessPoint, InformationElementLookup ieLookup, NextGenerationRadioBandChannel bandChannel,
            NextGenerationRadioChannel originalChannel) {
        return new WlanAccessPointProperties(logicalSignalSourceId, mac, network, isSimulatedAccessPoint, ieLookup,
                bandChannel, originalChannel);
    }

	/**
	 * No argument is null-checked here, so a null bandChannel fails later in the getters rather
	 * than at construction.
	 */
	private WlanAccessPointProperties(UUID logicalSignalSourceId, String mac, String network, 
			boolean isSimulatedAccessPoint, InformationElementLookup ieLookup,
			NextGenerationRadioBandChannel bandChannel,
			NextGenerationRadioChannel originalChannel) {
		super(logicalSignalSourceId);
		this.mac = mac;
		this.network = network;
		this.simulated = isSimulatedAccessPoint;
		this.ieLookup = ieLookup;
		this.bandChannel = bandChannel;
		this.originalChannel = originalChannel;
	}

	public String getMacAddress() {
		return mac;
	}

	public String getNetwork() {
		return network;
	}

	/**
	 * Reads the primary channel of the current band pair; originalChannel plays no part.
	 */
	public int getAccessPointChannel() {
		return bandChannel.getChannel().getPrimaryChannel();
	}

	public boolean isSimulated() {
		return simulated;
	}

	@Override
	public String toString() {
		// The CH value comes from bandChannel, so an access point built with a differing original
		// channel shows its current channel here.
		return "LSSID=" + getLogicalSignalSourceId() 
			+ " MAC=" + mac + " NET=" + network 
			+ " CH=" + getAccessPointChannel() 
			+ " Band=" + getWlanBand();
	}

	public WlanBand getWlanBand() {
		return bandChannel.getBand();
	}
	
	public InformationElementLookup getInformationElementLookup() {
		return ieLookup;
	}
	
	public NextGenerationRadioChannel getNextGenerationRadioChannel() {
		return bandChannel.getChannel();
	}
	
	public NextGenerationRadioBandChannel getNextGenerationRadioBandChannel() {
		return bandChannel;
	}
	
	public NextGenerationRadioChannel getOriginalChannel() {
	    return originalChannel;
	}
}
