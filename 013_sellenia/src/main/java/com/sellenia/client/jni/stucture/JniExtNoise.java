/*
 * Holds the extended noise and calibration readings of one scan result as plain public fields.
 * Each JniScanResult embeds one as its ExtendedNoise field, and that class's toString prints it.
 */
package com.sellenia.client.jni.stucture;

public class JniExtNoise {

	public byte noiseImmunityLevel;
	public byte spurImmunityLevel;
	public byte firstepLevel;
	public int ofdmWeakSigDetectionOff;
	public int cckWeakSigThresholdHigh;
	public int spurImmunityBias;
	public int phyErrStatsDisabled;
	public int bssSeenHere;
	public byte gainI;
	public int iqCalValid;
	public byte iCoff;
	public byte qCoff;
	public short rawNoiseFloor;
	public short finalNoiseFloor;
	public int aniInitialized;
	public short mainSpur;

	@Override
	public String toString() {
		// Builds one "name: value" line per field with no trailing newline, so the text nests
		// inside JniScanResult's output. Byte and short fields print as signed decimals; for
		// example, a byte of 0xF0 shows as -16.
		StringBuilder sb = new StringBuilder();
		sb.append("noiseImmunityLevel: " + noiseImmunityLevel);
		sb.append("\n");
		sb.append("spurImmunityLevel: " + spurImmunityLevel);
		sb.append("\n");
		sb.append("firstepLevel: " + firstepLevel);
		sb.append("\n");
		sb.append("ofdmWeakSigDetectionOff: " + ofdmWeakSigDetectionOff);
		sb.append("\n");
		sb.append("cckWeakSigThresholdHigh: " + cckWeakSigThresholdHigh);
		sb.append("\n");
		sb.append("spurImmunityBias: " + spurImmunityBias);
		sb.append("\n");
		sb.append("phyErrStatsDisabled: " + phyErrStatsDisabled);
		sb.append("\n");
		sb.append("bssSeenHere: " + bssSeenHere);
		sb.append("\n");
		sb.append("gainI: " + gainI);
		sb.append("\n");
		sb.append("iqCalValid: " + iqCalValid);
		sb.append("\n");
		sb.append("iCoff: " + iCoff);
		sb.append("\n");
		sb.append("qCoff: " + qCoff);
		sb.append("\n");
		sb.append("rawNoiseFloor: " + rawNoiseFloor);
		sb.append("\n");
		sb.append("finalNoiseFloor: " + finalNoiseFloor);
		sb.append("\n");
		sb.append("aniInitialized: " + aniInitialized);
		sb.append("\n");
		sb.append("mainSpur: " + mainSpur);
		return sb.toString();
	}
}
