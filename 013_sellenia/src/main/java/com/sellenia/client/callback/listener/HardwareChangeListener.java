package com.sellenia.client.callback.listener;

/**
 * Told by the card library when an adapter is plugged in or removed, with the library's reason
 * code.
 */
public interface HardwareChangeListener {

    void hardwareChanged(int reasonCode);
}
