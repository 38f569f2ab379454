package com.sellenia.client.jni.stucture;

/**
 * Public field holder nested in JniScanResult: the Meru element. JNI looks fields up by name and
 * type. When the AP is a Meru AP, realmac replaces the record's MAC address.
 */
public class JniMeruIe {

	private static final int ATH_MAX_NUM_INF = 4;
	private static final int ATH_MERU_TIMING_OFFSET_SIZE = 8;

	public final byte[] identification = new byte[ATH_MAX_NUM_INF];
	public final byte[] realmac = new byte[6];
	public byte controllerId;
	public final byte[] timingOffset = new byte[ATH_MERU_TIMING_OFFSET_SIZE];
	public final byte[] interfaceIndex = new byte[ATH_MAX_NUM_INF];
}
