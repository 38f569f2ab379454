/*
 * Implements WifiSystem without any native work: listing interfaces returns null rather than an
 * empty list, and cleanup does nothing.
 */
package com.sellenia.nativewifi.osx;

import com.sellenia.nativewifi.WifiInterface;
import com.sellenia.nativewifi.WifiSystem;

import java.util.List;

public class OSXDummyWifiSystem implements WifiSystem {

    @Override
    public List<WifiInterface> listWifiInterfaces() {
        return null;
    }

    @Override
    public void cleanup() {
    }
}
