/*
 * Produces raw element bytes for three vendor element layouts, each through one
 * InformationElementBuilder chain.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class InformationElementUtil {

    public static byte[] createAironetInformationElementWithName(String name) {
        // Names are cut to 15 characters and padded to a 16-byte field after 10 zero bytes, so for
        // single-byte characters the body is always 26 bytes.
        String trimmedName = name.substring(0, Math.min(15, name.length()));

        // Note, that Information Element can contain a zero byte.
        // It is part of the tag.
        return new InformationElementBuilder(30).
                id(133).
        data(new byte[10]).
            data(trimmedName.getBytes()).
            data(new byte[16 - trimmedName.length()]).
            build();
    }

    public static byte[] createMeruInformationElementWithApMac(MACAddress mac) {
        // Writes the vendor OUI, then a tag ID and tag length ahead of the MAC bytes.
        return new InformationElementBuilder().
                id(221).
                oui(MeruInformationElement.MERU_OUI[0]).
            data(MeruTag.AP_ETHER_MAC.getTagId()).
            data(MeruTag.AP_ETHER_MAC.getLengthInBytes()).
            data(mac.toByteArray()).
            build();
    }

    public static byte[] createArubaInformationElementWithName(String name) {
        // Five zero bytes precede the name, and the name is not truncated.
        return new InformationElementBuilder().
                id(221).
            oui(OUIdentifier.ARUBA[0]).
            data(new byte[5]).
            data(name.getBytes()).
            build();
    }

}
