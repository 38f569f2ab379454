/*
 * Classifies the running platform from the os.name and os.arch system properties into one of the
 * enum constants, matching substrings case-insensitively; the boolean and text helpers read those
 * same properties again on each call.
 */
package com.sellenia.commons.os;

public enum OS {
    WINDOWS, OSX, LINUX, OTHER, WINDOWS64;

    public static OS get() {
        String osname = getOsName();

        if (osname.toLowerCase().contains("mac")) {
            return OSX;
        } else if (isWindows(osname) && is64bit()) {
            return WINDOWS64;
        } else if (isWindows(osname)) {
            return WINDOWS;
        } else if (osname.toLowerCase().contains("linux")) {
            return LINUX;
        } else {
            return OTHER;
        }
    }

    private static String getOsName() {
        return System.getProperty("os.name");
    }

    public static boolean is64bit() {
        String arch = System.getProperty("os.arch", "");
        // An os.arch value such as amd64 counts as 64-bit, while x86 does not.
        return arch.toLowerCase().contains("64");
    }

    private static boolean isWindows(String osname) {
        return osname.toLowerCase().contains("win");
    }

    /**
     * Tests the name alone, so it is true for both WINDOWS and WINDOWS64, unlike isMacOS and
     * isLinux, which compare the result of get().
     */
    public static boolean isWindows() {
        return isWindows(getOsName());
    }

    public static boolean isMacOS() {
        return get() == OSX;
    }

    public static boolean isLinux() {
        return get() == LINUX;
    }

    /** The name of the key that modifies a mouse action: Cmd on macOS, Ctrl elsewhere. */
    public static String getModifierKey() {
        return isMacOS() ? "Cmd" : "Ctrl";
    }

    /** For example "Linux amd64". */
    public static String getOsNameAndArch() {
        return getOsName() + " " + System.getProperty("os.arch", "");
    }
}
