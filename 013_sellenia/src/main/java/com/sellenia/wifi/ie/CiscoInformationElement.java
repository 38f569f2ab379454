/*
 * Recognizes vendor-specific elements whose payload carries the Cisco OUI, using the shared parser
 * check, and turns each match into an element with no payload fields; its short description is a
 * fixed "?" and visitors receive it directly.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.oui.OUIdentifier;

public class CiscoInformationElement extends AbstractInformationElement implements InformationElement {

	public static final InformationElementFactory FACTORY = new InformationElementFactory() {

		@Override
		public boolean matches(int id, byte[] data) {
			return InformationElementParser.matchesVendorSpecific(id, data, OUIdentifier.CISCO);
		}

		@Override
		public InformationElement create(byte[] data) {
			return new CiscoInformationElement();
		}

		@Override
		public String toString() {
			return "CiscoInformationElementFactory";
		}
	};

	@Override
	public String describeShort() {
		return "?";
	}

	@Override
	public void accept(InformationElementVisitor visitor) {
		visitor.visit(this);
	}

}
