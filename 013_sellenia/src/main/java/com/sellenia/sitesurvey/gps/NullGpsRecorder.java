/*
 * A recorder that yields no data: each scan blocks for ten seconds, then returns zero bytes.
 */
package com.sellenia.sitesurvey.gps;

public class NullGpsRecorder implements GpsRecorder {

    @Override
    public int scan(byte[] buffer_) {
        try {
            Thread.sleep( 10 * 1000 );
        } catch (InterruptedException ignored) {}
        return 0;
    }
}
