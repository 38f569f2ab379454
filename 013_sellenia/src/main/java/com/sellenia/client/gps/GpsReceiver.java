package com.sellenia.client.gps;

/**
 * Gets the raw text a GPS device delivers, in chunks as they arrive (a chunk may end mid-sentence).
 */
public interface GpsReceiver {

    void dataReceived(String data);
}
