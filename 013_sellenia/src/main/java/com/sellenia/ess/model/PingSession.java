/*
 * Describes a series of pings to one target: the address as requested, the address it resolved to,
 * which IP version that resolved address has, and the list of Ping results. The version enum turns
 * stored codes back into constants through fromValue.
 */
package com.sellenia.ess.model;

import java.util.List;

/**
 * Project file model (JSON component of an .esx project): PingSession.
 */
public class PingSession {
    private String requestedAddress;
    private String resolvedAddress;
    /**
     * Set independently of resolvedAddress, so nothing checks that the version matches the form of
     * that address.
     */
    private ResolvedAddressVersionEnum resolvedAddressVersion;
    private List<Ping> pings;

    public String getRequestedAddress() {
        return requestedAddress;
    }

    public void setRequestedAddress(String requestedAddress) {
        this.requestedAddress = requestedAddress;
    }

    public String getResolvedAddress() {
        return resolvedAddress;
    }

    public void setResolvedAddress(String resolvedAddress) {
        this.resolvedAddress = resolvedAddress;
    }

    public ResolvedAddressVersionEnum getResolvedAddressVersion() {
        return resolvedAddressVersion;
    }

    public void setResolvedAddressVersion(ResolvedAddressVersionEnum resolvedAddressVersion) {
        this.resolvedAddressVersion = resolvedAddressVersion;
    }

    public List<Ping> getPings() {
        return pings;
    }

    public void setPings(List<Ping> pings) {
        this.pings = pings;
    }

    public static enum ResolvedAddressVersionEnum {
        IPV4("IPV4"),
        IPV6("IPV6");

        private final String value;

        ResolvedAddressVersionEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static ResolvedAddressVersionEnum fromValue(String value) {
            for (ResolvedAddressVersionEnum each : values()) {
                // Compares with the known code on the left, so a null argument reaches
                // equals(null), which is false. The loop then ends with null instead of throwing.
                if (each.value.equals(value)) {
                    return each;
                }
            }
            // Reached for any code other than exactly "IPV4" or "IPV6". For example, "ipv4"
            // returns null, so callers must check the result.
            return null;
        }
    }
}
