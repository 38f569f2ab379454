/*
 * Converts between byte arrays and uppercase hex text, and falls back to Base64 when text to be
 * parsed is not valid hex.
 */
package com.sellenia.wifi.ie;

import java.util.Formatter;

import javax.xml.bind.DatatypeConverter;

public class HexStringUtil {

	/**
	 * Tries hex first; a NumberFormatException from a non-hex pair makes the whole string be read
	 * as Base64 instead.
	 */
	public static byte[] parseStringToHexArrayOpportunisticMultiformat(String data) {
		try {
			return makeByteArrayFromHexString(data);
		} catch (NumberFormatException e) {
			return DatatypeConverter.parseBase64Binary(data);
		}
	}

	public static byte[] makeByteArrayFromHexString(String data) {
		// every two hex characters form one byte
		byte[] bytes = new byte[data.length() / 2];
		int item;
		int counter = 0;
		for (int index = 0; index < data.length(); index = index + 2) {
			// Each pair is parsed in base 16, so "1f" gives 31; a two-digit value is at most 255
			// and fits in one byte.
			item = Integer.parseInt(data.substring(index, index + 2), 16);
			// keep only the low 8 bits of the parsed value
			bytes[counter++] = (byte) (item & 0xFF);

		}
		return bytes;
	}

	public static String toHexString(byte[] bytes) {
		try (Formatter formatter = new Formatter()) {
			for (byte each : bytes) {
				formatter.format("%02X", each);
			}
			return formatter.toString();
		}
	}

	public static String toHexStringWithSeparator(byte[] bytes, String separator) {
		try (Formatter formatter = new Formatter()) {
			for (int i = 0; i < bytes.length; ++i) {
				// The separator goes after every byte except the last, so {0x0A, 0x0B} with ":"
				// gives "0A:0B"; a null separator gives plain hex.
				if (separator != null && i < bytes.length - 1) {
					formatter.format("%02X" + separator, bytes[i]);
				} else {
					formatter.format("%02X", bytes[i]);
				}
			}
			return formatter.toString();
		}
	}

	public static String toLittleEndianHexString(byte[] bytesInLittleEndianFormat) {
		try (Formatter formatter = new Formatter()) {
			// Walks from the last byte to the first, so {0x01, 0x02} prints as "0201".
			for (int i = bytesInLittleEndianFormat.length - 1; i >= 0; --i) {
				byte each = bytesInLittleEndianFormat[i];
				formatter.format("%02X", each);
			}
			return formatter.toString();
		}
	}
}
