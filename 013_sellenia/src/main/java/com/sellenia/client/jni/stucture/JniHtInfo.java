package com.sellenia.client.jni.stucture;

/**
 * Public field holder nested in JniScanResult: the HT information element. JNI looks fields up by
 * name and type.
 */
public class JniHtInfo {

	private static final int EXT_CHANNEL_OFFSET = 4;
	private static final int EXT_CHANNEL_ABOVE = 1;
	private static final int EXT_CHANNEL_BELOW = 3;

	public byte hi_ctrlchannel;
	public byte hi_extchoff;
	public byte hi_txchwidth;
	public byte hi_rifsmode;
	public byte hi_ctrlaccess;
	public byte hi_serviceinterval;
	public byte opmode;
	public byte nongfpresent;
	public byte txburstlimit;
	public byte obssnonhtpresent;
	public byte dualbeacon;
	public byte dualctsprot;
	public byte stbcbeacon;
	public byte lsigtxopprot;
	public byte pcoactive;
	public byte pcophase;
	public final byte[] hi_basicmcsset = new byte[16];

	public int getControlChannelNumber() {
		return hi_ctrlchannel & 0xff;
	}

	/**
	 * Four channel numbers above or below the control channel (e.g. control 36 gives 40 above),
	 * or -1 when the element names no extension channel.
	 */
	public int getExtensionChannelNumber() {
		switch (hi_extchoff) {
			case EXT_CHANNEL_ABOVE:
				return getControlChannelNumber() + EXT_CHANNEL_OFFSET;
			case EXT_CHANNEL_BELOW:
				return getControlChannelNumber() - EXT_CHANNEL_OFFSET;
			default:
				return -1;
		}
	}
}
