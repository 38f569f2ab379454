/*
 * Simulated GPS device that emits one randomly varied NMEA RMC sentence per second to a single
 * receiver on a background thread.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.client.gps.GpsDevice;
import com.sellenia.client.gps.GpsReceiver;
import com.sellenia.client.gps.GpsStatus;

import java.text.MessageFormat;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FakeGpsDevice implements GpsDevice {
    
    private static final long GPS_SCAN_DURATION = 1000;
    private Random random = new Random();
    GpsReceiver receiver;
    private ExecutorService executor;
    boolean running = false;
    
    /**
     * Must be called before start, because it creates the executor that start uses. Each call
     * replaces the receiver and creates a new single-thread executor.
     */
    @Override
    public void addReceiver(GpsReceiver receiver) {
        this.receiver = receiver;
        executor = Executors.newSingleThreadExecutor();
    }
    
    @Override
    public GpsStatus start(String email, String licenseKey) {
        running = true;
        executor.execute(new Runnable() {
            public void run() {
                // The loop checks running once per iteration, so after stop it ends after at most
                // one more one-second sleep.
                while (running) {
                    receiver.dataReceived(randomSentence());
                    try {
                        Thread.sleep(GPS_SCAN_DURATION);
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        });
        return GpsStatus.OK;
    }
    
    @Override
    public void stop() {
        running = false;
    }
    
    /**
     * Each random value from 0 to 999 fills a placeholder, so 42 yields the field 6009.42. The
     * checksum of the text between '$' and '*' is appended in hex, followed by CRLF.
     */
    String randomSentence() {
        String msg = "GPRMC,082821.000,A,6009.{0},N,02454.{1},E,0.00,71.11,190208,,,A";
        Long hour = (long) random.nextInt(1000);
        Long minute = (long) random.nextInt(1000);
        String data = MessageFormat.format(msg, hour, minute);
        return "$" + data + "*" + Integer.toHexString(NmeaCheckSum.calculateCheckSum(data)) + "\r\n";
    }
    
    public void shutdown() {
    }
}
