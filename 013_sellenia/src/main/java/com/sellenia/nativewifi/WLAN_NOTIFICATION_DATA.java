/*
 * Copies a notification's header from the pointer a callback receives into Java fields as soon as
 * it is built.
 */
package com.sellenia.nativewifi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * WLAN_NOTIFICATION_DATA of the WLAN API, as the notification callback receives it.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class WLAN_NOTIFICATION_DATA extends Structure {

    public int NotificationSource;
    public int NotificationCode;
    public GUID InterfaceGuid;
    public int dwDataSize;
    /**
     * Left as a raw pointer to dwDataSize bytes whose layout depends on NotificationSource and
     * NotificationCode.
     */
    public Pointer pData;

    public static class ByReference extends WLAN_NOTIFICATION_DATA implements Structure.ByReference {
        /**
         * Also reads at once, through the parent constructor.
         */
        public ByReference(Pointer pointer) {
            super(pointer);
        }
    }

    public WLAN_NOTIFICATION_DATA(Pointer pointer) {
        super(pointer);
        read();
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("NotificationSource", "NotificationCode", "InterfaceGuid", "dwDataSize", "pData");
    }
}
