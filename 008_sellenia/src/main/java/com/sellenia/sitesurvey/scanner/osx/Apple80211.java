/*
 * JNA bindings to four functions of Apple's private 802.11 framework, loaded from a fixed path;
 * callers treat any nonzero return as failure.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public interface Apple80211 extends Library {
    public static Apple80211 INSTANCE = Native.loadLibrary("/System/Library/PrivateFrameworks/Apple80211.framework/Apple80211", Apple80211.class);

    /**
     * Writes the new handle into the reference; its value feeds the other three calls.
     */
    int Apple80211Open(PointerByReference handle);

    int Apple80211Close(Pointer handle);

    int Apple80211BindToInterface(Pointer handle, PointerByReference interfaceName);

    int Apple80211Scan(Pointer handle, PointerByReference array, PointerByReference options);
}
