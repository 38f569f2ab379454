package com.sellenia.client.gps;

import com.sellenia.commons.os.OS;

/**
 * The GpsGate device reached through JNA on 32-bit Windows. GpsGate exists only on Windows; on any
 * other system the device reports NOT_INSTALLED.
 */
public class JNAGpsGateGpsDevice extends GpsGateWrapperGpsDevice {

    @Override
    protected boolean startService() {
        OS os = OS.get();
        return (os == OS.WINDOWS || os == OS.WINDOWS64) && super.startService();
    }
}
