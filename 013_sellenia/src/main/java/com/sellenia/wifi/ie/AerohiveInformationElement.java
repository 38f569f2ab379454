/*
 * Parses a vendor-specific element that carries an access point name. FACTORY accepts data only
 * when it matches the vendor OUI and has type byte OUI_TYPE at index 3, and then extracts the
 * name. The resulting element is a value object: the name alone drives equality, hashing and the
 * short description, and visitors reach it through accept.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.oui.OUIdentifier;

import java.nio.charset.Charset;

public class AerohiveInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int NAME_BEGIN_INDEX = 7;
    private static final int NAME_LENGTH_INDICATING_BYTE_INDEX = 6;
    private static final int OUI_TYPE = 0x21;
    private static final int OUI_TYPE_DATA_INDEX = 3;
    private static final int NUMBER_OF_NON_APNAME_BYTES = 8;
    public static final InformationElementFactory FACTORY = new InformationElementFactory() {
        @Override
        public boolean matches(int id, byte[] data) {
            return InformationElementParser.matchesVendorSpecific(id, data, OUIdentifier.EXTREME) && matchesOUIType(data, OUI_TYPE);
        }

        private boolean matchesOUIType(byte[] data, int ouiType) {
            return data[OUI_TYPE_DATA_INDEX] == OUI_TYPE;
        }
    	
        @Override
        public InformationElement create(byte[] data) {
            return new AerohiveInformationElement(parseAccessPointName(data));
        }

        private String parseAccessPointName(byte[] data) {
            // The byte at index 6 counts one more than the number of name bytes, and a name is
            // taken only when that count fits the data exactly. Example: 12 data bytes with
            // data[6]=5 gives 4 == 12-8, so bytes 7..10 are decoded as UTF-8 and trimmed. Because
            // the length byte is signed, values from 128 up are negative and never match, and the
            // result is then the empty string.
            if (data.length > NUMBER_OF_NON_APNAME_BYTES && (data[NAME_LENGTH_INDICATING_BYTE_INDEX] - 1) == (data.length - NUMBER_OF_NON_APNAME_BYTES))
            {
                return new String(data, NAME_BEGIN_INDEX, (data[NAME_LENGTH_INDICATING_BYTE_INDEX] - 1), Charset.forName("UTF-8")).trim();
            }
            return "";
        }
    };
    
    private final String accessPointName;

    public AerohiveInformationElement(String accessPointName)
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
        // The exact-class comparison means a subclass instance never equals this class, even when
        // the names are the same.
        if (obj.getClass() != getClass())
            return false;

        final AerohiveInformationElement that = (AerohiveInformationElement) obj;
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
    
    public String getAccessPointName()
    {
        return accessPointName;
    }

	@Override
	public void accept(InformationElementVisitor visitor) {
		visitor.visit(this);
	}
}
