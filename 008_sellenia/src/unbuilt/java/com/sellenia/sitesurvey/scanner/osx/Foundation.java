/*
 * Binds Objective-C runtime and Foundation C functions through JNA direct mapping. Native.register
 * in the static initializer links these native methods to the Foundation library when the class
 * loads. objc_msgSend is declared once for each argument shape the callers use, because each Java
 * overload fixes the native argument types passed.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Foundation framework access through JNA
 */
public class Foundation {
	
	static {
		Native.register("Foundation");
	}

	public static native Pointer objc_msgSend(Pointer pointer, Pointer segments);
	public static native Pointer objc_msgSend(Pointer pointer, Pointer segments, int value);
	public static native Pointer objc_msgSend(Pointer pointer, Pointer segments, boolean value);
	public static native Pointer objc_msgSend(Pointer pointer, Pointer segments, String param1, int param2);
	public static native Pointer objc_msgSend(Pointer pointer, Pointer segments, final Pointer dictionary, final Pointer p2);
	public static native Pointer objc_msgSend(Pointer pointer, Pointer segments, Pointer p1, Pointer p2, Pointer p3, Pointer p4, Pointer p5);
	public static native Pointer objc_getClass(String NSAutoreleasePool);
	public static native Pointer sel_registerName(String string);

	public static native void NSLog(Pointer pointer, Pointer pointer2);
	
}
