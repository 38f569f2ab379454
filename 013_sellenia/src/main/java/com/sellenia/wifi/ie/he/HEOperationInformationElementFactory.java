/*
 * Recognises the HE Operation element (element id 255 with extension id 36, at least 7 bytes long)
 * and builds an HEOperationInformationElement that keeps the raw bytes and decodes only the BSS
 * color. Callers are expected to test matches before create, because create reads index 4 with no
 * length check of its own.
 */
package com.sellenia.wifi.ie.he;

import com.sellenia.wifi.ie.InformationElementFactory;
import com.sellenia.wifi.ie.InformationElementParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HEOperationInformationElementFactory implements InformationElementFactory {
	public static final int ELEMENT_ID_EXTENSION_START_INDEX = 0;

	public static final int HE_OPERATION_PARAMETERS_START_INDEX = 1;
	public static final int BSS_COLOR_INFORMATION_START_INDEX = 4;
	public static final int ONE_BIT_MASK = 0x1;

	public static final int VHT_OPERATION_INFORMATION_PRESENT_BIT_INDEX = 14;

	public static final int CO_HOSTED_BSS_BIT_INDEX = 15;
	public static final int BSS_COLOR_MASK = 0b111111;

	private static final int MIN_PARSING_LENGTH = 7;

	public HEOperationInformationElementFactory() {
		super();
	}

	@Override
	public boolean matches(final int id, final byte[] bytes) {
		// element id 255 with extension id 36 (HE Operation)
		return InformationElementParser.matchesWithExtension(255, 36, id, bytes)
				&& bytes.length >= MIN_PARSING_LENGTH;
	}

	@Override
	public HEOperationInformationElement create(final byte[] bytes) {
		final ByteBuffer buffer = ByteBuffer.wrap(bytes, BSS_COLOR_INFORMATION_START_INDEX, 1).order(ByteOrder.LITTLE_ENDIAN);

		// The buffer covers only the byte at index 4, so its byte order has no effect. The mask
		// keeps the low six bits, for example 0xC5 & 0x3F = 5.
		short bssColor = (short) ((buffer.get() & 0xff) & BSS_COLOR_MASK);

		return new HEOperationInformationElement(bssColor, bytes);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
