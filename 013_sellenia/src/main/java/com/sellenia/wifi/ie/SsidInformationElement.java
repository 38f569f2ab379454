/*
 * Wraps the SSID element, ID 0, as a trimmed string. A body of any length matches, and an empty
 * body gives an empty SSID. Equality and hashing rest on the string alone.
 */
package com.sellenia.wifi.ie;

public class SsidInformationElement extends AbstractInformationElement
                                    implements InformationElement {

    public static final int ID = 0;

    public static final InformationElementFactory FACTORY =
        new InformationElementFactory() {

        @Override
        public boolean matches(final int id,
                               final byte[] data) {
            return id == SsidInformationElement.ID;
        }

        @Override
        public InformationElement create(final byte[] data) {
            // Decodes with the platform default charset and then trims, so leading and trailing
            // spaces or zero bytes vanish: an SSID body of " lab " becomes "lab".
            return new SsidInformationElement(new String(data).trim());
        }

        @Override
        public String toString() {
            return "SsidInformationElementFactory";
        }

    };

    private final String ssid;

    public SsidInformationElement(final String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public void accept(final InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int hashCode() {
        return ssid.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        SsidInformationElement that = (SsidInformationElement) obj;
        return ssid.equals(that.ssid);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "<" + getSsid() + ">";
    }

    @Override
    public String describeShort() {
        return this.getSsid();
    }

}
