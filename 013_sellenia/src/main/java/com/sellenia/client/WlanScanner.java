/*
 * Scanning calls into the native card library, keyed by the adapter handles that
 * getSScanningUnitHandles returns. Results are read one by one with an index, configuration is
 * passed as a map from handle to ScannerConfiguration, and plug and unplug events reach the
 * listener set through setListener.
 */
package com.sellenia.client;

import com.sellenia.client.callback.listener.HardwareChangeListener;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.client.jni.stucture.JniCardHandles;
import com.sellenia.client.jni.stucture.JniCardInformationV2;
import com.sellenia.client.jni.stucture.JniScanResult;

import java.util.Map;

/**
 * The card library's scanning calls, per adapter handle. Methods returning int give the library's
 * return code (0 is OK).
 */
public interface WlanScanner {

    int scan(long handle);

    void setListener(HardwareChangeListener listener);

    int getNumberOfResults(long handle);

    JniCardHandles getSScanningUnitHandles();

    JniScanResult getScanResults(long handle, int index);

    JniCardInformationV2 getScanningUnitInformation(long handle);

    JniCardCapabilitiesV2 getScanningUnitCapabilities(long cardHandle);

    int setConfiguration(Map<Long, ScannerConfiguration> configuration);

    int getConfiguration(Map<Long, ScannerConfiguration> configuration);
}
