/*
 * Pairs an open Native Wifi client handle with the binding used to call it and records whether
 * close has run; close ignores WlanCloseHandle's return code and marks it closed afterwards.
 */
package com.sellenia.nativewifi;

import com.sun.jna.Pointer;

public class WifiHandle {

    private final Pointer handle;
    private final NativeWifi nativeWifi;
    private boolean closed;

    public WifiHandle(Pointer handle, NativeWifi nativeWifi) {
        this.handle = handle;
        this.nativeWifi = nativeWifi;
    }

    public Pointer getHandle() {
        return handle;
    }

    public NativeWifi getNativeWifi() {
        return nativeWifi;
    }

    public void close() {
        nativeWifi.WlanCloseHandle(handle, null);
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
