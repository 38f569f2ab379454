package com.sellenia.nativewifi;

import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

/**
 * WLAN_NOTIFICATION_CALLBACK of the WLAN API: gets the notification data and the caller's context.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public interface WLAN_NOTIFICATION_CALLBACK extends StdCallLibrary.StdCallCallback {

    void callback(Pointer data, Pointer context);
}
