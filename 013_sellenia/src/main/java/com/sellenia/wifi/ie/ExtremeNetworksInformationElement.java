/*
 * Recognizes vendor-specific elements from a group of OUIs, among them those named for Extreme,
 * Zebra and Motorola, and reads an access point name out of them. A match needs one of these OUIs
 * and also one of two type/subtype pairs at data indices 3 and 4, and that pair decides where the
 * name starts. The resulting element is compared, hashed and described by the name alone.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.oui.OUIdentifier;
import com.google.common.base.CharMatcher;

public class ExtremeNetworksInformationElement extends AbstractInformationElement
		implements InformationElement {

	/**
	 * Payload positions of the type and subtype bytes, and the fixed offsets at which each
	 * layout's name text begins.
	 */
	private static final int OUI_TYPE_DATA_INDEX = 3;
	private static final int OUI_SUBTYPE_DATA_INDEX = 4;
	private static final int EXTREME_NAME_OFFSET = 5;
	private static final int EXTREME_OUI_TYPE = 4;
	private static final int EXTREME_OUI_SUBTYPE = 0;
	private static final int ZEBRA_NAME_OFFSET = 12;
	private static final int ZEBRA_OUI_TYPE = 1;
	private static final int ZEBRA_OUI_SUBTYPE = 3;

	public static final InformationElementFactory FACTORY = new InformationElementFactory() {

		@Override
		public boolean matches(int id, byte[] data) {
			// Both conditions must hold: an OUI alone is not enough, and the type/subtype pair
			// must be 1/3 or 4/0.
			return matchesVendorSpecificForAnyExtremeOwnedOUI(id, data)
					&& (matchesZebraOUITypes(data) || matchesExtremeOUITypes(data));
		}

		private boolean matchesVendorSpecificForAnyExtremeOwnedOUI(int id, byte[] data) {
			return InformationElementParser.matchesVendorSpecific(id, data, OUIdentifier.EXTREME)
					|| InformationElementParser.matchesVendorSpecific(id, data, OUIdentifier.ZEBRA)
					|| InformationElementParser.matchesVendorSpecific(id, data,
							OUIdentifier.ENTERASYS)
					|| InformationElementParser.matchesVendorSpecific(id, data,
							OUIdentifier.ALLNET)
					|| InformationElementParser.matchesVendorSpecific(id, data,
							OUIdentifier.SIEMENS)
					|| InformationElementParser.matchesVendorSpecific(id, data,
							OUIdentifier.BROCADE)
					|| InformationElementParser.matchesVendorSpecific(id, data,
							OUIdentifier.MOTOROLA);
		}

		private boolean matchesZebraOUITypes(byte[] data) {
			return matchesOUIType(data, ZEBRA_OUI_TYPE) && matchesOUISubType(data, ZEBRA_OUI_SUBTYPE);
		}

		private boolean matchesExtremeOUITypes(byte[] data) {
			return matchesOUIType(data, EXTREME_OUI_TYPE) && matchesOUISubType(data, EXTREME_OUI_SUBTYPE);
		}

		private boolean matchesOUIType(byte[] data, int ouiType) {
			// Compares a signed byte to an int; the constants used are small positive values, so
			// sign extension does not change the result.
			return data[OUI_TYPE_DATA_INDEX] == ouiType;
		}

		private boolean matchesOUISubType(byte[] data, int ouiSubType) {
			return data[OUI_SUBTYPE_DATA_INDEX] == ouiSubType;
		}

		@Override
		public InformationElement create(byte[] data) {
			return new ExtremeNetworksInformationElement(parseAccessPointName(data));
		}

		private String parseAccessPointName(byte[] data) {
			String result = "";
			// The Zebra layout is checked first; the length test needs at least one byte past the
			// offset, so a payload of exactly 13 bytes gives a one-character name before trimming.
			if (data.length > ZEBRA_NAME_OFFSET && matchesZebraOUITypes(data)) {
				// Decoded with the platform default charset, then trimmed of leading and trailing
				// whitespace and control characters.
				result = new String(data, ZEBRA_NAME_OFFSET, data.length - ZEBRA_NAME_OFFSET).trim();
			} else if (data.length > EXTREME_NAME_OFFSET && matchesExtremeOUITypes(data)) {
				result = new String(data, EXTREME_NAME_OFFSET, data.length - EXTREME_NAME_OFFSET).trim();
			}
			// Any non-ASCII character throws away the whole name and leaves an empty string; a
			// layout that does not match or a payload that is too short also gives the empty
			// string.
			if (CharMatcher.ascii().matchesAllOf(result)) {
				return result;
			}
			return "";
		}

	};

	private final String accessPointName;

	public ExtremeNetworksInformationElement(String accessPointName) {
		this.accessPointName = accessPointName;
	}

	@Override
	public int hashCode() {
		return accessPointName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj.getClass() != getClass()) return false;
		ExtremeNetworksInformationElement that = (ExtremeNetworksInformationElement) obj;
		return that.accessPointName.equals(this.accessPointName);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "<" + accessPointName + ">";
	}

	@Override
	public String describeShort() {
		return accessPointName;
	}

	@Override
	public void accept(final InformationElementVisitor visitor) {
		visitor.visit(this);
	}

	public String getAccessPointName() {
		return accessPointName;
	}

}
