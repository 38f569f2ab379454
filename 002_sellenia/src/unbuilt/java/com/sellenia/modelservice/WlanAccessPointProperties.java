package com.sellenia.modelservice;

import com.sellenia.visualization.WLAN_BAND;

/**
 * Modeling service representation of a WLAN Access Point
 * <p>
 * Attributes:
 * <ol>
 * <li> MAC address of the Access Point
 * <li> Name of the network where the Access Point belongs to
 * <li> Channel (frequency) on which the Access Point operates
 * </ol>
 */
public class WlanAccessPointProperties extends LogicalSignalSourceProperties
{
    /** MAC address of the physical transmitter device such as a Wireless Access Point*/
    private final String mac;
    
    /** Name of the network where this Access Point belongs */
    private final String network;
	
	/** Channel (frequency) on which this Access Point operates */
	private final int channel;
	
	private final WLAN_BAND band;
	
	private final boolean simulated;
	
	private final boolean smartSensor;
	
	private final HighThroughputProperties highThroughputProperties;

	/**
	 * Band defaults to WLAN_BAND.UNKNOWN and the access point is treated as not simulated.
	 */
	public WlanAccessPointProperties(long logicalSignalSourceId, String mac, String network, int channel) {
		this(logicalSignalSourceId, mac, network, channel, WLAN_BAND.UNKNOWN, false);
	}

	public WlanAccessPointProperties(long logicalSignalSourceId, String mac, String network, int channel, WLAN_BAND band, boolean isSimulatedAccessPoint) {
		// Smart sensor defaults to false. High-throughput data defaults to
		// NullHighThroughputProperties.INSTANCE rather than null, so getHighThroughputProperties
		// gives an object from the constructors that fill it in.
		this(logicalSignalSourceId, mac, network, channel, band, isSimulatedAccessPoint, false, NullHighThroughputProperties.INSTANCE);
	}
	public WlanAccessPointProperties(long logicalSignalSourceId, String mac, String network, int channel, WLAN_BAND band, boolean isSimulatedAccessPoint, boolean isSmartSensor) {
		this(logicalSignalSourceId, mac, network, channel, band, isSimulatedAccessPoint, isSmartSensor, NullHighThroughputProperties.INSTANCE);
	}

	public WlanAccessPointProperties(long logicalSignalSourceId, String mac, String network, int channel, WLAN_BAND band, boolean isSimulatedAccessPoint, HighThroughputProperties highThroughputProperties) {
		this(logicalSignalSourceId, mac, network, channel, band, isSimulatedAccessPoint, false,  highThroughputProperties);
	}

	/**
	 * Every other constructor ends here. All values are stored as given, with no conversion of the
	 * MAC or the channel.
	 */
	public WlanAccessPointProperties(long logicalSignalSourceId, String mac, String network, int channel, WLAN_BAND band, boolean isSimulatedAccessPoint, boolean isSmartSensor, HighThroughputProperties highThroughputProperties) {
		super(logicalSignalSourceId);
		
		this.mac	= mac;
		this.network= network;
		this.channel= channel;
		this.band = band;
		this.simulated = isSimulatedAccessPoint;
		this.smartSensor = isSmartSensor;
		this.highThroughputProperties = highThroughputProperties;
	}

	public String getMacAddress() {
		return mac;
	}

	public String getNetwork() {
		return network;
	}

	public int getAccessPointChannel() {
		return channel;
	}
	
	/**
	 * Returns band.getName() as a String. Prefer getWlanBand for the enum itself. Throws
	 * NullPointerException if the band was passed as null.
	 */
	@Deprecated
	public String getBand() {
		return band.getName();
	}
	
	public boolean isSimulated() {
		return simulated;
	}
	
    public boolean isSmartSensor() {
		return smartSensor;
	}

	@Override
    public String toString() {
        // Simulated, smart-sensor and high-throughput values are left out. The band is printed
        // through its own toString, not getName.
        return "LSSID=" + getLogicalSignalSourceId() + " MAC=" + mac +
        " NET=" + network + " CH=" + channel +
		" Band=" + band;
    }

	public WLAN_BAND getWlanBand() {
		return band;
	}

	public HighThroughputProperties getHighThroughputProperties() {
		return highThroughputProperties;
	}
}
