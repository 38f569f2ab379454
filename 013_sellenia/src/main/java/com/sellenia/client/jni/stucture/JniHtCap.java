package com.sellenia.client.jni.stucture;

import java.util.ArrayList;
import java.util.List;

/**
 * Public field holder nested in JniScanResult: the HT capabilities element. JNI looks fields up by
 * name and type.
 */
public class JniHtCap {

	public static final int CHANNEL_WIDTH_40 = 0x02;
	public static final int GREENFIELD = 0x10;
	public static final int SGI_20 = 0x20;
	public static final int SGI_40 = 0x40;

	public short capabilities;
	public byte maxAMpdu;
	public byte mpduDensity;
	public final byte[] mcsSet = new byte[16];
	public short extendedCapabilities;
	public int txBfCapabilities;
	public byte antennaCapabilities;

	public boolean isSgi20() {
		return (capabilities & SGI_20) != 0;
	}

	public boolean isSgi40() {
		return (capabilities & SGI_40) != 0;
	}

	public boolean isChannelBondingSupported() {
		return (capabilities & CHANNEL_WIDTH_40) != 0;
	}

	public boolean isGreenfield() {
		return (capabilities & GREENFIELD) != 0;
	}

	/**
	 * The MCS indexes set in the bitmap of octets 0 to 9 (bits above MCS 76 masked), ascending.
	 */
	public List<Integer> getSupportedMcsSet() {
		List<Integer> result = new ArrayList<Integer>();
		for (int byteIndex = 0; byteIndex < 10; byteIndex++) {
			int bits = mcsSet[byteIndex] & 0xff;
			if (byteIndex == 9) {
				bits &= 0x1F;
			}
			for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
				if ((bits & (1 << bitIndex)) != 0) {
					result.add(Integer.valueOf(byteIndex * 8 + bitIndex));
				}
			}
		}
		return result;
	}
}
