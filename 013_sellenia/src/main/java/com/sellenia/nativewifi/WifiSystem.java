/*
 * Source of wireless interfaces, with cleanup to release whatever it holds.
 */
package com.sellenia.nativewifi;

import java.util.List;

public interface WifiSystem {

    List<WifiInterface> listWifiInterfaces();

    void cleanup();
}
