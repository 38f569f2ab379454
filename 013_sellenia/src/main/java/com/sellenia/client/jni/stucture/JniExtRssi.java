package com.sellenia.client.jni.stucture;

import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.util.ArrayList;
import java.util.List;

/**
 * Public field holder nested in JniScanResult: the per-chain RSSI of the control and extension
 * channels, relative to the default noise floor. JNI looks fields up by name and type.
 */
public class JniExtRssi {

	public static final int ATH_DEFAULT_NOISE_FLOOR = -95;

	public int rssi;
	public final int[] rssictl = new int[3];
	public final int[] rssiextn = new int[3];
	public int abs_rssi;
	public int rate;
	public int flags;

	public List<Power> getControlChannelRssiList() {
		return powerListFrom(rssictl);
	}

	public List<Power> getExtensionChannelRssiList() {
		return powerListFrom(rssiextn);
	}

	/**
	 * A raw 0 or -128 means the chain has no reading and gives UnknownPower; e.g. a raw 40 gives
	 * -55 dBm.
	 */
	private static List<Power> powerListFrom(int[] values) {
		List<Power> result = new ArrayList<Power>();
		for (int value : values) {
			if (value == 0 || value == -128) {
				result.add(UnknownPower.INSTANCE);
			} else {
				result.add(Power.dBm(value + ATH_DEFAULT_NOISE_FLOOR));
			}
		}
		return result;
	}
}
