/*
 * Stand-in for jnacontrib's win32 Registry (not served by Maven Central): reads a string value from the
 * Windows registry through jna-platform's Advapi32Util. Off Windows, or when the value is absent, gives null.
 */
package jnacontrib.win32;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

public class Registry {

    public enum REGISTRY_ROOT_KEY {
        CLASSES_ROOT, CURRENT_USER, LOCAL_MACHINE, USERS;

        WinReg.HKEY handle() {
            switch (this) {
            case CLASSES_ROOT:
                return WinReg.HKEY_CLASSES_ROOT;
            case CURRENT_USER:
                return WinReg.HKEY_CURRENT_USER;
            case USERS:
                return WinReg.HKEY_USERS;
            default:
                return WinReg.HKEY_LOCAL_MACHINE;
            }
        }
    }

    public static String getStringValue(REGISTRY_ROOT_KEY rootKey, String subKeyName, String name) {
        if (!Platform.isWindows()) {
            return null;
        }
        try {
            if (!Advapi32Util.registryValueExists(rootKey.handle(), subKeyName, name)) {
                return null;
            }
            return Advapi32Util.registryGetStringValue(rootKey.handle(), subKeyName, name);
        } catch (Win32Exception e) {
            return null;
        }
    }
}
