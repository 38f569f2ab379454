/*
 * WifiSystem that lists no interfaces and does nothing on cleanup, available only as the shared
 * INSTANCE singleton.
 */
package com.sellenia.nativewifi;

import java.util.Collections;
import java.util.List;

public class NullWifiSystem implements WifiSystem {

    public static final NullWifiSystem INSTANCE = new NullWifiSystem();

    private NullWifiSystem() {
    }

    public List<WifiInterface> listWifiInterfaces() {
        return Collections.emptyList();
    }

    public void cleanup() {
    }
}
