/*
 * Opens one Native Wifi client handle in its constructor and shares it, wrapped in a WifiHandle,
 * with every NativeWifiInterface it lists. listWifiInterfaces enumerates the interfaces, takes
 * what each needs and frees the native list; cleanup closes the shared handle, which every listed
 * interface still holds.
 */
package com.sellenia.nativewifi;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * API facade for native wifi.
 */
public class NativeWifiSystem implements WifiSystem {

    private final NativeWifi nativeWifi;

    private final WifiHandle wifiHandle;

    /**
     * Throws InitializationException carrying the nonzero WlanOpenHandle result, so no instance
     * exists without an open handle.
     */
    public NativeWifiSystem(NativeWifi nativeWifi) throws InitializationException {
        this.nativeWifi = nativeWifi;

        IntByReference negotiatedVersion = new IntByReference();
        PointerByReference clientHandle = new PointerByReference();
        int returnValue = nativeWifi.WlanOpenHandle(2, null, negotiatedVersion, clientHandle);
        if (0 != returnValue) {
            throw new InitializationException(returnValue);
        }

        wifiHandle = new WifiHandle(clientHandle.getValue(), nativeWifi);
    }

    public List<WifiInterface> listWifiInterfaces() {

        PointerByReference interfaceListReference = new PointerByReference();

        if (0 != nativeWifi.WlanEnumInterfaces(
                wifiHandle.getHandle(),
                null,
                interfaceListReference)) {
            // A failed enumeration is reported as no interfaces rather than as an error.
            return Collections.emptyList();
        }

        WLAN_INTERFACE_INFO_LIST wifiInterfaceList = new WLAN_INTERFACE_INFO_LIST(interfaceListReference.getValue());

        WLAN_INTERFACE_INFO[] wlanInterfaceInfos = wifiInterfaceList.getInterfaceInfos();

        List<WifiInterface> result = new ArrayList<WifiInterface>();
        for (WLAN_INTERFACE_INFO each : wlanInterfaceInfos) {
            // The GUID and description are taken from the native list before it is freed below.
            result.add(new NativeWifiInterface(each.InterfaceGuid.copy(), Native.toString(each.strInterfaceDescription), wifiHandle));
        }

        nativeWifi.WlanFreeMemory(interfaceListReference.getValue());

        return result;
    }

    @Override
    public void cleanup() {
        wifiHandle.close();
    }
}
