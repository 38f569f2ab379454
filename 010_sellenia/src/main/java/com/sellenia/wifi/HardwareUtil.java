/*
 * Checks whether a hardware description string contains either of two vendor identifiers, using
 * precompiled regexes built from one shared prefix.
 */
package com.sellenia.wifi;

import java.util.regex.Pattern;

public class HardwareUtil {

	private static final String ATHEROS_VENDOR_ID = "168[cC]";
	private static final String FLUKE_VENDOR_ID = "173[aA]";
	private static final String VENDOR_PREFIX = "[venVEN]_";
	private static final Pattern ATHEROS_PATTERN = createVendorPattern(ATHEROS_VENDOR_ID);
	private static final Pattern FLUKE_PATTERN = createVendorPattern(FLUKE_VENDOR_ID);

	private static Pattern createVendorPattern(String vendorId) {
		// Wrapping the prefix and id in .* lets matches() accept them anywhere in the string.
		return Pattern.compile(".*" + VENDOR_PREFIX + vendorId + ".*");
	}

	public static boolean isAtheros(String hardware) {
		// True if either pattern matches; a null hardware string throws NullPointerException from
		// Pattern.matcher.
		return ATHEROS_PATTERN.matcher(hardware).matches() || FLUKE_PATTERN.matcher(hardware).matches();
	}

}
