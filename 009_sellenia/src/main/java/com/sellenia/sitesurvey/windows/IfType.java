/*
 * Integer codes for interface types, plus a lookup that turns a listed code into its constant's
 * name for log messages.
 */
package com.sellenia.sitesurvey.windows;

public class IfType {

    /**
     * The codes are sparse (1, 6, 9 and so on up to 144), so asString uses a switch rather than
     * indexing an array.
     */
    public static final int IF_TYPE_OTHER = 1;      /* None of the below */
    public static final int IF_TYPE_ETHERNET_CSMACD = 6;        /* Ethernet */
    public static final int IF_TYPE_ISO88025_TOKENRING = 9;     /* Token Ring */
    public static final int IF_TYPE_PPP = 23;       /* PPP */
    public static final int IF_TYPE_SOFTWARE_LOOPBACK = 24;     /* S/W Loopback */
    public static final int IF_TYPE_ATM = 37;       /* ATM */
    public static final int IF_TYPE_IEEE80211 = 71; /* IEEE 802.11 wireless */
    public static final int IF_TYPE_TUNNEL = 131;        /* Tunnel type encapsulation  */
    public static final int IF_TYPE_IEEE1394 = 144;  /* IEEE 1394 (Firewire) */


    /**
     * Returns the constant's name for a listed code, so 71 gives "IF_TYPE_IEEE80211"; unlisted
     * codes such as 2 or 200 give "UNKNOWN".
     */
    public static String asString(int ifType) {
        switch (ifType) {
            case IF_TYPE_OTHER:
                return "IF_TYPE_OTHER";
            case IF_TYPE_ETHERNET_CSMACD:
                return "IF_TYPE_ETHERNET_CSMACD";
            case IF_TYPE_ISO88025_TOKENRING:
                return "IF_TYPE_ISO88025_TOKENRING";
            case IF_TYPE_PPP:
                return "IF_TYPE_PPP";
            case IF_TYPE_SOFTWARE_LOOPBACK:
                return "IF_TYPE_SOFTWARE_LOOPBACK";
            case IF_TYPE_ATM:
                return "IF_TYPE_ATM";
            case IF_TYPE_IEEE80211:
                return "IF_TYPE_IEEE80211";
            case IF_TYPE_TUNNEL:
                return "IF_TYPE_TUNNEL";
            case IF_TYPE_IEEE1394:
                return "IF_TYPE_IEEE1394";
            default:
                return "UNKNOWN";
        }
    }
}
