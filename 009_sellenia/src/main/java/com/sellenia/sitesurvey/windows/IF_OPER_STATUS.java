/*
 * Integer codes for an interface's operational state, numbered 1 to 7, plus a lookup that turns a
 * code into its constant's name for log messages.
 */
package com.sellenia.sitesurvey.windows;

public class IF_OPER_STATUS {

    public static final int IfOperStatusUp = 1;
    public static final int IfOperStatusDown = 2;
    public static final int IfOperStatusTesting = 3;
    public static final int IfOperStatusUnknown = 4;
    public static final int IfOperStatusDormant = 5;
    public static final int IfOperStatusNotPresent = 6;
    public static final int IfOperStatusLowerLayerDown = 7;


    /**
     * Returns the matching constant's name; any other value, such as 0 or 8, gives "UNKNOWN",
     * which differs from the "IfOperStatusUnknown" returned for 4.
     */
    public static String asString(int oper_status) {
        switch (oper_status) {
            case IfOperStatusUp:
                return "IfOperStatusUp";
            case IfOperStatusDown:
                return "IfOperStatusDown";
            case IfOperStatusTesting:
                return "IfOperStatusTesting";
            case IfOperStatusUnknown:
                return "IfOperStatusUnknown";
            case IfOperStatusDormant:
                return "IfOperStatusDormant";
            case IfOperStatusNotPresent:
                return "IfOperStatusNotPresent";
            case IfOperStatusLowerLayerDown:
                return "IfOperStatusLowerLayerDown";
            default:
                return "UNKNOWN";
        }
    }

}
