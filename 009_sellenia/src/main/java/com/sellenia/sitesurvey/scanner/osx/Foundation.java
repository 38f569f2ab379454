package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Bindings to the Objective-C runtime. objc_msgSend is variadic natively, so each argument count
 * and type gets its own overload. Every overload returns Pointer.
 */
public class Foundation {
    static {
        // Binds every native method in this class when the class loads.
        Native.register("Foundation");
    }

    // for methods with return value and no parameters
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd);

    // for methods with return value and one parameter
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd, int arg1);

    // for methods with return value and one parameter
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd, boolean arg1);

    // for methods with return value and two parameters
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd, String arg1, int arg2);

    // for methods with return value and two parameters
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd, Pointer arg1, Pointer arg2);

    // for methods with return value and three parameters
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd, Pointer arg1, Pointer arg2, Pointer arg3);

    // for methods with return value and five parameters
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd, Pointer arg1, Pointer arg2, Pointer arg3, Pointer arg4, Pointer arg5);

    // for methods with return value and seven parameters
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd, Pointer arg1, Pointer arg2, Pointer arg3, Pointer arg4, Pointer arg5, Pointer arg6, Pointer arg7);

    // for methods with return value and nine parameters
    public static native Pointer objc_msgSend(Pointer self, Pointer cmd, Pointer arg1, Pointer arg2, Pointer arg3, Pointer arg4, Pointer arg5, Pointer arg6, Pointer arg7, Pointer arg8, Pointer arg9);

    // find a class by name
    public static native Pointer objc_getClass(String className);

    // register a selector
    public static native Pointer sel_registerName(String selectorname);

    // NSLog
    public static native void NSLog(Pointer s, Pointer foo);
}
