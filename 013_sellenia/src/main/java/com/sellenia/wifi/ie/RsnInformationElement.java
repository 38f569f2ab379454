/*
 * Recognises the RSN element by its ID of 48 and records one flag: whether its AKM suite list
 * offers SAE or FT over SAE. The factory computes the flag with isWpaPersonal3Security and then
 * hands the raw length and bytes to the inherited set. Equality and hashing combine the inherited
 * state with that flag.
 */
package com.sellenia.wifi.ie;

import java.util.Arrays;

public class RsnInformationElement extends AbstractInformationElement
                                   implements InformationElement {

    public static final int ID = 48;

    /**
     * AKM suite selectors as they appear in the list byte for byte: the OUI 00-0F-AC followed by
     * suite type 8 for SAE or 9 for FT over SAE.
     */
    private static final byte[] SAE_AKM_SUITE =
            new byte[] { 0x00, 0x0f, (byte) 0xac, 0x08 };

    private static final byte[] FT_OVER_SAE_AKM_SUITE =
            new byte[] { 0x00, 0x0f, (byte) 0xac, 0x09 };

    public static final InformationElementFactory FACTORY =
        new InformationElementFactory() {

        @Override
        public boolean matches(final int id,
                               final byte[] data) {
            return id == RsnInformationElement.ID;
        }

        @Override
        public InformationElement create(final byte[] data) {
            RsnInformationElement elem = new RsnInformationElement
                        (RsnInformationElement.isWpaPersonal3Security(data));
            elem.set(data.length, data);
            return elem;
        }

        @Override
        public String toString() {
            return "RsnInformationElementFactory";
        }
    };

    /**
     * Checks whether the AKM suite list contains SAE or FT over SAE.
     */
    private static boolean isWpaPersonal3Security(final byte[] data) {
        // Any element shorter than ten bytes is treated as offering neither suite.
        if (data.length < 10) {
            return false;
        }
        int ptr = 2 + 4; // Skip version and group data cipher suite
        // Skip pairwise cipher suite lists
        int pairwiseCipherSuiteCount = data[ptr++] + (data[ptr++] << 8);
        if (pairwiseCipherSuiteCount < 0) {
            return false;
        }
        ptr = ptr + (pairwiseCipherSuiteCount * 4);
        // Check AKM suite list
        if (data.length <= ptr + 2) {
            return false;
        }
        int authenticationCount = data[ptr++] + (data[ptr++] << 8);
        // Walks the AKM selectors four bytes at a time. It stops after the stated count or once
        // fewer than five bytes remain from ptr, and returns true at the first SAE or FT over SAE
        // match.
        for (int i = 0;
                i < authenticationCount
                && data.length > ptr + SAE_AKM_SUITE.length;
                ptr = ptr + 4, i++) {
            if (Arrays.equals(data, ptr, ptr + SAE_AKM_SUITE.length,
                              SAE_AKM_SUITE, 0, SAE_AKM_SUITE.length)
                || Arrays.equals(data, ptr, ptr + FT_OVER_SAE_AKM_SUITE.length,
                                 FT_OVER_SAE_AKM_SUITE, 0,
                                 FT_OVER_SAE_AKM_SUITE.length)) {
                return true;
            }
        }
        return false;
    }

    private final boolean wpa3PersonalSecurity;

    public RsnInformationElement(final boolean wpa3PersonalSecurity) {
        this.wpa3PersonalSecurity = wpa3PersonalSecurity;
    }

    public boolean isWpa3PersonalSecurity() {
        return wpa3PersonalSecurity;
    }

    @Override
    public void accept(final InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (wpa3PersonalSecurity ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RsnInformationElement other = (RsnInformationElement) obj;
        if (wpa3PersonalSecurity != other.wpa3PersonalSecurity) {
            return false;
        }
        return true;
    }

}
