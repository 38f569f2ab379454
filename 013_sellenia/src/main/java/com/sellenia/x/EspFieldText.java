/*
 * Formats optional field values as text. An empty Optional gives the dash; a present one prints as
 * a plain value, an object array, lowercase hex bytes or a long array.
 */
package com.sellenia.x;

import java.util.Arrays;
import java.util.Optional;

/**
 * Text of optional packet field values for the packets' toString: the value, or "-" when unset.
 */
public final class EspFieldText {

	private static final String UNSET = "-";

	private EspFieldText() {
	}

	public static String value(Optional<?> value) {
		return value.isPresent() ? String.valueOf(value.get()) : UNSET;
	}

	public static String array(Optional<? extends Object[]> value) {
		return value.isPresent() ? Arrays.toString(value.get()) : UNSET;
	}

	public static String hex(Optional<byte[]> value) {
		if (!value.isPresent()) {
			return UNSET;
		}
		// A present but empty byte array yields an empty string, not the dash.
		StringBuilder sb = new StringBuilder();
		for (byte b : value.get()) {
			// The 0xff mask keeps each negative byte to two digits; for example, byte -1 gives ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String longs(Optional<long[]> value) {
		return value.isPresent() ? Arrays.toString(value.get()) : UNSET;
	}
}
