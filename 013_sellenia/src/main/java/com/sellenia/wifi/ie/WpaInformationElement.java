/*
 * Recognizes WPA vendor-specific elements and keeps their payload as raw data. The anonymous
 * factory accepts an element only when the vendor-specific check passes for OUI 0x50F2 and the
 * byte after the three OUI bytes equals type 1. create then stores the whole payload unparsed.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.oui.OUIdentifier;

public class WpaInformationElement extends AbstractInformationElement implements InformationElement {

    public static final OUIdentifier OUI_IDENTIFIER = new OUIdentifier(0x50F2L);
    public static final int WPA_TYPE = 0x01;

    public static final InformationElementFactory FACTORY = new InformationElementFactory() {

        @Override
        public boolean matches(int id, byte[] data) {
            if (InformationElementParser.matchesVendorSpecific(id, data, OUI_IDENTIFIER)) {
                // The length check guards the read of data[3]; payloads of three bytes or fewer
                // never match.
                return (data.length >= 4 && (data[3] == WPA_TYPE));
            } else {
                return false;
            }
        }
        @Override
        public InformationElement create(byte[] data) {
            WpaInformationElement elem = new WpaInformationElement();
            elem.set(data.length, data);
            return elem;
        }
        @Override
        public String toString() {
            return "WpaInformationElementFactory";
        }
    };

    @Override
    public void accept(InformationElementVisitor visitor) {
        visitor.visit(this);
    }

}
