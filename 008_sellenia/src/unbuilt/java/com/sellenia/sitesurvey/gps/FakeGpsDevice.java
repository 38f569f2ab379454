/*
 * Simulated GPS device. After a receiver is added, start launches a loop on a single-thread
 * executor that sends one random RMC sentence per second. The loop runs until stop clears the
 * running flag. The running flag is shared between the caller thread and that loop.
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
    private GpsReceiver receiver;
    private ExecutorService executor;
    private boolean running = false;

    @Override
    public void addReceiver(GpsReceiver receiver) {
        // Only one receiver is kept, so a later call replaces the earlier one. Each call also
        // creates a new executor, which start needs, so start must come after addReceiver.
        this.receiver = receiver;
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public GpsStatus start(String email, String licenseKey) {
        running  = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once per cycle, so after stop the loop ends only when the
                // current one-second sleep is over.
                while (running) {
                    receiver.dataReceived(randomSentence());
                    try {
                        Thread.sleep(GPS_SCAN_DURATION);
                    } catch (InterruptedException ignored) { }
                }
            }
        });
        return GpsStatus.OK;

    }

    @Override
    public void stop() {
        running = false;

    }

    private String randomSentence() {
        String formatString = "GPRMC,082821.000,A,6009.{0},N,02454.{1},E,0.00,71.11,190208,,,A";
        // Only the fractional minutes vary, each from 0 to 999. Time, date, speed and course stay
        // fixed. A value of 42 gives latitude minutes 09.42.
        Long latFraction = (long) random.nextInt(1000);
        Long longFraction = (long) random.nextInt(1000);
        String coordinateString = MessageFormat.format(formatString, latFraction, longFraction);
        // The checksum covers the text between $ and *, and toHexString writes it in lowercase
        // with no zero padding. A sentence ends with CR LF, as the line splitting downstream
        // expects.
        String checksumString = Integer.toHexString(NmeaCheckSum.calculateCheckSum(coordinateString));
        return "$" + coordinateString + "*" + checksumString + "\r\n";
    }

    @Override
    public void shutdown() {
    }
}
