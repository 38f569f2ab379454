/*
 * Standalone diagnostic that calls the Native Wifi API directly, without NativeWifiSystem: it
 * opens a client handle, enumerates interfaces, queries the current connection attributes of the
 * first interface and prints them. Each native step checks its return code; on failure it prints
 * the code, frees what has been allocated so far and closes the handle before returning. The
 * success path frees both native buffers and closes the handle last.
 */
package com.sellenia.nativewifi;

import com.sellenia.wifi.MACAddress;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;

public class NativeWifiTester {

    public static void main(String[] args) {
        NativeWifi wifi = NativeWifi.INSTANCE;

        int returnValue = 0;

        IntByReference negotiatedVersion = new IntByReference();
        PointerByReference clientHandle = new PointerByReference();
        // Assigning inside the condition keeps the return code for the failure message.
        if (0 != (returnValue = wifi.WlanOpenHandle(2, null, negotiatedVersion, clientHandle))) {
            System.out.println("WlanOpenHandle failed: " + returnValue);
            return;
        }

        // The version the API agreed on is printed for diagnosis only; nothing else reads it.
        System.out.println("pdwNegotiatedVersion: " + negotiatedVersion.getValue());

        PointerByReference interfaceListReference = new PointerByReference();

        if (0 != (returnValue = wifi.WlanEnumInterfaces(clientHandle.getValue(), null, interfaceListReference))) {
            System.out.println("WlanEnumInterfaces failed: " + returnValue);
            if (0 != (returnValue = wifi.WlanCloseHandle(clientHandle.getValue(), null))) {
                System.out.println("WlanCloseHandle failed: " + returnValue);
            }
            return;
        }

        WLAN_INTERFACE_INFO_LIST interfaceList = new WLAN_INTERFACE_INFO_LIST(interfaceListReference.getValue());
        System.out.println("number of interfaces: " + interfaceList.dwNumberOfItems);

        WLAN_INTERFACE_INFO[] interfaceInfos = interfaceList.getInterfaceInfos();

        // Only the first listed interface is inspected.
        System.out.println(Native.toString(interfaceInfos[0].strInterfaceDescription));
        System.out.println(" " + interfaceInfos[0].isState);

        IntByReference size = new IntByReference();
        PointerByReference connectionPointer = new PointerByReference();
        IntByReference wlanOpcodeValueType = new IntByReference();

        // The interface list is freed only after this query, on both the failure and the success
        // path.
        GUID.ByReference interfaceGuidRef = new GUID.ByReference(interfaceInfos[0].InterfaceGuid.getPointer());

        // Opcode 7 is the same one NativeWifiInterface.getAssociation reads as
        // WLAN_CONNECTION_ATTRIBUTES.
        if (0 != (returnValue = wifi.WlanQueryInterface(
                clientHandle.getValue(),
                interfaceGuidRef,
                7,
                null,
                new PointerByReference(size.getPointer()),
                connectionPointer,
                wlanOpcodeValueType))) {
            System.out.println("WlanQueryInterface failed: " + returnValue);
            wifi.WlanFreeMemory(interfaceListReference.getValue());
            if (0 != (returnValue = wifi.WlanCloseHandle(clientHandle.getValue(), null))) {
                System.out.println("WlanCloseHandle failed: " + returnValue);
            }
            return;
        }

        WLAN_CONNECTION_ATTRIBUTES connection = new WLAN_CONNECTION_ATTRIBUTES(connectionPointer.getValue());

        // Prints the first int of the returned buffer as raw data.
        System.out.println(" " + connectionPointer.getValue().getInt(0));
        System.out.println(" associated to bssid: " + MACAddress.from(connection.wlanAssociationAttributes.dot11Bssid));
        System.out.println(" associated to ssid: " + Native.toString(Arrays.copyOf(connection.wlanAssociationAttributes.dot11Ssid.ucSSID, connection.wlanAssociationAttributes.dot11Ssid.uSSIDLength.intValue())));
        // Rates, signal and phy type are printed raw, without the conversions NativeWifiInterface
        // applies.
        System.out.println(" rx: " + connection.wlanAssociationAttributes.ulRxRate);
        System.out.println(" tx: " + connection.wlanAssociationAttributes.ulTxRate.intValue());
        System.out.println(" signal: " + connection.wlanAssociationAttributes.wlanSignalQuality.intValue());
        System.out.println(" phy: " + connection.wlanAssociationAttributes.dot11PhyType);
        System.out.println(" profile: " + Native.toString(connection.strProfileName));
        System.out.println(Native.toString(interfaceInfos[0].strInterfaceDescription));
        System.out.println(" " + interfaceInfos[0].isState);


        // Both buffers came from the API and go back through WlanFreeMemory before the handle is
        // closed.
        wifi.WlanFreeMemory(interfaceListReference.getValue());
        wifi.WlanFreeMemory(connectionPointer.getValue());

        if (0 != (returnValue = wifi.WlanCloseHandle(clientHandle.getValue(), null))) {
            System.out.println("WlanCloseHandle failed: " + returnValue);
        }

        System.out.println("end");
    }

}
