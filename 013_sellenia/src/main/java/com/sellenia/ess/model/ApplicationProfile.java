/*
 * Holds one application profile: a key, a name, a Double bit rate, an Integer packet size, a
 * duplex flag, one access-category constant and a list of protocol constants, on top of Base's id,
 * legacy id and status. Both nested enums keep a string code per constant and map a code back to a
 * constant through fromValue, which returns null rather than throwing when no code matches.
 */
package com.sellenia.ess.model;

import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ApplicationProfile.
 */
public class ApplicationProfile extends Base {
    private String key;
    private String name;
    private Double bitRate;
    private Integer packetSize;
    private Boolean fullDuplex;
    private AccessCategoryEnum accessCategory;
    private List<ApplicationProtocolsEnum> applicationProtocols;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getBitRate() {
        return bitRate;
    }

    public void setBitRate(Double bitRate) {
        this.bitRate = bitRate;
    }

    public Integer getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(Integer packetSize) {
        this.packetSize = packetSize;
    }

    /**
     * Returns the boxed value, so it can be null; assigning it to a primitive boolean throws
     * NullPointerException while unset.
     */
    public Boolean isFullDuplex() {
        return fullDuplex;
    }

    public void setFullDuplex(Boolean fullDuplex) {
        this.fullDuplex = fullDuplex;
    }

    public AccessCategoryEnum getAccessCategory() {
        return accessCategory;
    }

    public void setAccessCategory(AccessCategoryEnum accessCategory) {
        this.accessCategory = accessCategory;
    }

    /**
     * The field has no initializer, so this returns null until setApplicationProtocols is called,
     * unlike the lists in the container classes.
     */
    public List<ApplicationProtocolsEnum> getApplicationProtocols() {
        return applicationProtocols;
    }

    public void setApplicationProtocols(List<ApplicationProtocolsEnum> applicationProtocols) {
        this.applicationProtocols = applicationProtocols;
    }

    public static enum AccessCategoryEnum {
        BK("BK"),
        BE("BE"),
        VI("VI"),
        VO("VO");

        private final String value;

        AccessCategoryEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static AccessCategoryEnum fromValue(String value) {
            // Linear scan over the four constants comparing stored codes; each code is non-null,
            // so equals(null) is false and a null argument falls through to return null. Matching
            // is exact and case-sensitive: fromValue("VI") returns VI, fromValue("vi") returns
            // null.
            for (AccessCategoryEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    public static enum ApplicationProtocolsEnum {
        UNKNOWN("UNKNOWN"),
        TCP("TCP"),
        UDP("UDP"),
        HTTP("HTTP"),
        RTP("RTP");

        private final String value;

        ApplicationProtocolsEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static ApplicationProtocolsEnum fromValue(String value) {
            // Same scan as AccessCategoryEnum.fromValue; codes equal the constant names, so
            // fromValue("RTP") returns RTP, while an unlisted code such as "SCTP" returns null
            // rather than UNKNOWN.
            for (ApplicationProtocolsEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
