/*
 * FACTORY accepts an element only when it passes the vendor-specific check for the OUI constant
 * and carries the AP-name subtype, and then it decodes the name. Instances are value objects keyed
 * by the name, which drives equality, hashing, the short description and visitor dispatch.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.oui.OUIdentifier;

/**
 * Aruba vendor specific element carrying the broadcasted AP name.
 * 
 * Data layout: OUI (3 bytes), then a subtype byte at index 4; subtype 3 means
 * the rest of the data, from index 5 on, is the AP name string.
 */
public class ArubaInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int NAME_OFFSET = 5;
    public static final int NAME_LENGTH = 30;
    private static final int SUBTYPE_INDEX = 4;
    private static final int SUBTYPE_AP_NAME = 3;
    
    public static final InformationElementFactory FACTORY = new InformationElementFactory() {
        @Override
        public boolean matches(int id, byte[] data) {
            return InformationElementParser.matchesVendorSpecific(id, data, OUIdentifier.ARUBA) && dataHasBroadcastedAPName(data);
        }

        @Override
        public InformationElement create(byte[] data) {
            return new ArubaInformationElement(parseAccessPointName(data));
        }

		private String parseAccessPointName(byte[] data) {
			// Example: 9 data bytes give the 4 bytes from index 5, decoded with the platform
			// default charset and trimmed. Data of exactly 5 bytes has no name bytes and yields
			// "".
			if (data.length > NAME_OFFSET){
				return new String(data, NAME_OFFSET, data.length-NAME_OFFSET).trim();
			}
			return "";
		}
    };


    private final String accessPointName;

    public ArubaInformationElement(String accessPointName)
    {
        this.accessPointName = accessPointName;
    }

    @Override
    public int hashCode() {
        return accessPointName.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        // Because classes are compared exactly, subclasses never compare equal.
        if (obj.getClass() != getClass())
            return false;

        final ArubaInformationElement that = (ArubaInformationElement) obj;
        return that.accessPointName.equals(this.accessPointName);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "<" + accessPointName + ">";
    }

    @Override
    public String describeShort()
    {
        return accessPointName;
    }

	@Override
	public void accept(InformationElementVisitor visitor) {
		visitor.visit(this);
	}

	public String getAccessPointName() {
		return this.accessPointName;
	}


    private static boolean dataHasBroadcastedAPName(byte[] data) {
        // The length check runs before index 4 is read, so short data simply fails to match
        // instead of throwing.
        return data.length > SUBTYPE_INDEX && data[SUBTYPE_INDEX] == SUBTYPE_AP_NAME;
    }
}
