package com.sellenia.nativewifi;

/**
 * WLAN_INTERFACE_STATE of the WLAN API, with its codes.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public enum WLAN_INTERFACE_STATE {
    not_ready(0),
    connected(1),
    ad_hoc_network_formed(2),
    disconnecting(3),
    disconnected(4),
    associating(5),
    discovering(6),
    authenticating(7),
    unknown(-1);

    public final int code;

    WLAN_INTERFACE_STATE(int code) {
        this.code = code;
    }

    /**
     * Codes the API does not define give unknown.
     */
    public static WLAN_INTERFACE_STATE fromCode(int code) {
        for (WLAN_INTERFACE_STATE state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return unknown;
    }
}
