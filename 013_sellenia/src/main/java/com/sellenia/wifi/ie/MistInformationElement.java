/*
 * Turns a vendor-specific element carrying the Mist OUI and OUI type 1 into an element that holds
 * only an access point name. FACTORY.matches checks the OUI first and reads the type byte at index
 * 3 only when that check passes. create decodes the bytes as text and keeps what follows index 4.
 * The factory never produces a null name: short input, or a name that parses as a MAC address,
 * becomes an empty string. Equality and hashing rest on the name alone.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.nio.charset.Charset;

public class MistInformationElement extends AbstractInformationElement
                                    implements InformationElement {

    /**
     * Start of the name. The three OUI bytes and the type byte at OUI_TYPE_DATA_INDEX come before
     * it.
     */
    public static final int NAME_BEGIN_INDEX = 4;
    private static final int OUI_TYPE = 1;
    private static final int OUI_TYPE_DATA_INDEX = 3;

    public static final InformationElementFactory FACTORY =
        new InformationElementFactory() {

        @Override
        public boolean matches(final int id,
                               final byte[] data) {
            return (InformationElementParser.matchesVendorSpecific(id, data, OUIdentifier.MIST)
                    && matchesOUIType(data, OUI_TYPE));
        }

        private boolean matchesOUIType(byte[] data, int ouiType) {
            // The byte is read signed, so type values of 0x80 and above become negative and never
            // equal OUI_TYPE.
            int dataValue = data[OUI_TYPE_DATA_INDEX];
            return dataValue == ouiType;
        }

        @Override
        public InformationElement create(final byte[] data) {
            return new MistInformationElement(parseAccessPointName(data));
        }

        private String parseAccessPointName(final byte[] data) {
            if (data.length >= NAME_BEGIN_INDEX) {
                // The whole array is decoded first and four characters are cut from the text, so
                // the offset counts decoded characters, not bytes. trim then drops surrounding
                // whitespace and control characters, such as trailing zero bytes.
                String nameCandidate = new String(data, Charset.forName("UTF-8")).substring(NAME_BEGIN_INDEX).trim();
                if (MACAddress.isParseable(nameCandidate)) {
                    // don't use name that is actually MAC address
                    return "";
                } else {
                    return nameCandidate;
                }
            } else {
                return "";
            }
        }

    };

    private final String accessPointName;

    public MistInformationElement(final String accessPointName) {
        super();
        this.accessPointName = accessPointName;
    }

    @Override
    public int hashCode() {
        return accessPointName.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        MistInformationElement that = (MistInformationElement) obj;
        return that.accessPointName.equals(accessPointName);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "<" + accessPointName + ">";
    }

    public String getAccessPointName() {
        return accessPointName;
    }

    @Override
    public String describeShort() {
        return accessPointName;
    }

    @Override
    public void accept(final InformationElementVisitor visitor) {
        visitor.visit(this);
    }

}
