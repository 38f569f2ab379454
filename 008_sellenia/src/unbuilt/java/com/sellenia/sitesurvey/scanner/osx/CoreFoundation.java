/*
 * Direct-mapped JNA bindings: the static block registers the CoreFoundation library for this
 * class, so each native method below links to the CoreFoundation function of the same name once
 * the class is initialized.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Direct-mapped bindings to functions of the CoreFoundation framework.
 */
public class CoreFoundation {

    static {
        Native.register("CoreFoundation");
    }

    public static int kCFStringEncodingUTF8 = 0x08000100;

    /**
     * Creates a CFString from a Java string; the scanner classes use the result both as dictionary
     * keys and as an interface name.
     */
    public static native PointerByReference CFStringCreateWithCString(PointerByReference alloc, String s, int encoding);

    public static native void CFShowStr(PointerByReference p);

    /**
     * NativeLong follows the platform's C long width, which carries CFIndex counts.
     */
    public static native NativeLong CFArrayGetCount(Pointer array);

    public static native Pointer CFArrayGetValueAtIndex(Pointer array, int i);

    public static native PointerByReference CFArrayCreate(PointerByReference allocator, PointerByReference values, int numValues, PointerByReference callBacks);

    public static native Pointer CFDictionaryGetValue(Pointer dict, PointerByReference key);

    public static native NativeLong CFStringGetBytes(Pointer s, CFRange.ByValue range, int encoding, byte lossByte, boolean isExternalRepresentation, byte[] buffer, NativeLong maxBufLen, NativeLongByReference usedBufLen);

    public static native NativeLong CFStringGetLength(Pointer p);

    /**
     * Copies the string into buffer with a terminating NUL, returning false when conversion fails
     * or buffer is too small.
     */
    public static native boolean CFStringGetCString(Pointer theString, byte[] buffer, NativeLong bufferSize, int encoding);

    /**
     * theType picks the C number type that valuePtr receives; a false return means the conversion
     * failed.
     */
    public static native boolean CFNumberGetValue(Pointer number, int theType, Pointer valuePtr);

    public static native void CFRelease(Pointer p);

    public static native NativeLong CFDataGetLength(Pointer data);

    public static native void CFDataGetBytes(Pointer data, CFRange.ByValue range, byte[] buffer);

    public static native PointerByReference CFDictionaryCreateMutable(PointerByReference allocator, NativeLong numValues, PointerByReference keyCallBacks, PointerByReference valueCallBacks);

    public static native void CFDictionaryAddValue(PointerByReference pointerByReference, Pointer string, Pointer value);


}
