package com.sellenia.client.constants;

/**
 * The privacy of a scanned network as the card library reports it in the WPA element's version
 * field.
 */
public enum Security {
    PRIVACY_NONE(0),
    PRIVACY_WEP(1),
    PRIVACY_WPA(2),
    PRIVACY_WPA2(3),
    PRIVACY_UNKNOWN(-1);

    private final int code;

    Security(int code) {
        this.code = code;
    }

    /**
     * Codes the library does not define give PRIVACY_UNKNOWN.
     */
    public static Security fromInt(int code) {
        for (Security security : values()) {
            if (security.code == code) {
                return security;
            }
        }
        return PRIVACY_UNKNOWN;
    }
}
