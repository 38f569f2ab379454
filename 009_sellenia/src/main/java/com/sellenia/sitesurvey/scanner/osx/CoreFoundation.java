package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Direct-mapped JNA bindings to CoreFoundation. Each Java signature must match the native argument
 * sizes, because JNA marshals from the Java parameter types.
 */
public class CoreFoundation {
    static {
        // Binds every native method below when the class loads. If the library cannot be loaded,
        // class initialisation fails.
        Native.register("CoreFoundation");
    }

    // CFStringRef CFStringCreateWithCString(CFAllocatorRef alloc, const char *cStr, CFStringEncoding encoding);
    public static native PointerByReference CFStringCreateWithCString(PointerByReference alloc, String cStr, int encoding);

    public static native void CFShowStr(PointerByReference obj);

    // CFIndex CFArrayGetCount(CFArrayRef theArray);
    public static native NativeLong CFArrayGetCount(Pointer theArray);

    // const void * CFArrayGetValueAtIndex(CFArrayRef theArray, CFIndex idx);
    public static native Pointer CFArrayGetValueAtIndex(Pointer theArray, int idx);

    /**
     * Follows the Create rule, so the caller owns the returned array and releases it with
     * CFRelease.
     */
    public static native PointerByReference CFArrayCreate(PointerByReference allocator, PointerByReference values, int numValues, PointerByReference callbacks);

    // CF_EXPORT
    // const void *CFDictionaryGetValue(CFDictionaryRef theDict, const void *key);
    public static native Pointer CFDictionaryGetValue(Pointer theDict, PointerByReference key);

    // CFIndex CFStringGetBytes(	CFStringRef theString,
    //				CFRange range,
    //				CFStringEncoding encoding,
    //				UInt8 lossByte,
    //				Boolean isExternalRepresentation,
    //				UInt8 *buffer,
    //				CFIndex maxBufLen,
    //				CFIndex *usedBufLen);
    public static native NativeLong CFStringGetBytes(Pointer theString, CFRange.ByValue range, int encoding, byte lossByte, boolean isExternalRepresentation, byte[] buffer, NativeLong maxBufLen, NativeLongByReference usedBufLen);

    // CF_EXPORT
    // CFIndex CFStringGetLength(CFStringRef theString);
    public static native NativeLong CFStringGetLength(Pointer theString);

    // Boolean CFStringGetCString(	CFStringRef theString,
    //				char *buffer,
    //				CFIndex bufferSize,
    //				CFStringEncoding encoding)
    public static native boolean CFStringGetCString(Pointer theString, byte[] buffer, NativeLong bufferSize, int encoding);

    /**
     * valuePtr must point to memory large enough for the number type named by theType. The result
     * tells whether the value converted without loss.
     */
    public static native boolean CFNumberGetValue(Pointer number, int theType, Pointer valuePtr);

    // void CFRelease(CFTypeRef cf);
    public static native void CFRelease(Pointer cf);

    // CFIndex CFDataGetLength(CFDataRef theData);
    public static native NativeLong CFDataGetLength(Pointer theData);

    // void CFDataGetBytes(CFDataRef theData, CFRange range, UInt8 *buffer);
    public static native void CFDataGetBytes(Pointer theData, CFRange.ByValue range, byte[] buffer);

    /**
     * Follows the Create rule, so the caller owns the returned dictionary.
     */
    public static native PointerByReference CFDictionaryCreateMutable(PointerByReference allocator, NativeLong capacity, PointerByReference keyCallBacks, PointerByReference valueCallBacks);

    /**
     * Adds the pair only when the key is absent. An existing key keeps its old value.
     */
    public static native void CFDictionaryAddValue(PointerByReference theDict, Pointer key, Pointer value);

}
