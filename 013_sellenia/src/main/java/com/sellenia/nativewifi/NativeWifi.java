/*
 * Binds the Windows WLAN client calls to Java through JNA, so the nativewifi structures can be
 * read from native memory. WlanOpenHandle gives the handle that every other call takes and
 * WlanCloseHandle releases. The lists that WlanEnumInterfaces, WlanQueryInterface and
 * WlanGetNetworkBssList return are native memory, released with WlanFreeMemory once read. Scan
 * results arrive later, through a WLAN_NOTIFICATION_CALLBACK, after WlanScan returns.
 */
package com.sellenia.nativewifi;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;

/**
 * The Windows Native Wifi API (wlanapi.dll) through JNA. Windows only: the library is loaded when
 * INSTANCE is first used. Every call returns a Windows error code, 0 on success.
 */
public interface NativeWifi extends StdCallLibrary {

    /**
     * Native.load throws when wlanapi cannot be loaded, so outside Windows the first use of
     * INSTANCE fails.
     */
    NativeWifi INSTANCE = Native.load("wlanapi", NativeWifi.class);

    int WlanOpenHandle(int clientVersion, Pointer reserved, IntByReference negotiatedVersion, PointerByReference clientHandle);

    int WlanCloseHandle(Pointer clientHandle, Pointer reserved);

    int WlanEnumInterfaces(Pointer clientHandle, Pointer reserved, PointerByReference interfaceList);

    void WlanFreeMemory(Pointer memory);

    int WlanQueryInterface(Pointer clientHandle, GUID.ByReference interfaceGuid, int opCode, Pointer reserved,
                           PointerByReference dataSize, PointerByReference data, IntByReference opcodeValueType);

    int WlanGetNetworkBssList(Pointer clientHandle, GUID.ByReference interfaceGuid, Pointer dot11Ssid,
                              int dot11BssType, boolean securityEnabled, Pointer reserved, PointerByReference bssList);

    /**
     * The callback object must stay strongly referenced while it is registered, since JNA frees
     * the native stub of a collected callback.
     */
    int WlanRegisterNotification(Pointer clientHandle, int notificationSource, boolean ignoreDuplicate,
                                 WLAN_NOTIFICATION_CALLBACK callback, Pointer callbackContext, Pointer reserved,
                                 IntByReference previousNotificationSource);

    int WlanScan(Pointer clientHandle, GUID.ByReference interfaceGuid, Pointer dot11Ssid, Pointer ieData, Pointer reserved);
}
