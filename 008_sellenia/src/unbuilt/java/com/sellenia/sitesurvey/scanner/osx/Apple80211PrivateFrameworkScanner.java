/*
 * Scans for access points through the private 802.11 framework. activate opens a native handle and
 * binds it to one interface, scan runs a native scan into a CoreFoundation array and hands it to
 * Apple80211ScanningParser, and deactivate closes the handle. The initialized flag, reported by
 * isValid, is set only when open and bind both succeed, and a failed scan clears it again. Each
 * call to scan returns at most one Scanning, timed across the native scan call alone.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.wifi.DefaultCard;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Scanner that uses the Apple 802.11 Private Framework on Mac OS X Snow Leopard.
 */
public class Apple80211PrivateFrameworkScanner
        implements Scanner {

    private static final Logger LOGGER = Logger.getLogger(Apple80211PrivateFrameworkScanner.class);

    /**
     * Holds the native handle written by Apple80211Open; a failed scan resets its value to null so
     * deactivate skips the close.
     */
    private final PointerByReference handle = new PointerByReference();

    private final TimeSource clock;

    private boolean initialized;

    public Apple80211PrivateFrameworkScanner(TimeSource clock) {
        this.clock = clock;
    }

    public void accept(ScannerVisitor visitor) {
    }

    public void activate() {
        // Cleared first so a failure at either the open or the bind step leaves isValid false.
        initialized = false;
        if (Apple80211.INSTANCE.Apple80211Open(handle) != 0) {
            LOGGER.warn("Apple80211Open failed");
            return;
        }

        // TODO: needs to select the WiFi adapter properly instead of defaulting to en1
        PointerByReference interfaceString = CoreFoundation.CFStringCreateWithCString(null, "en1", 0);
        if (Apple80211.INSTANCE.Apple80211BindToInterface(handle.getValue(), interfaceString) != 0) {
            LOGGER.warn("Apple80211BindToInterface failed");
            return;
        }

        initialized = true;
    }

    public void deactivate() {
        // The null check skips closing a handle that a failed scan already closed and cleared.
        if (handle.getValue() != null && Apple80211.INSTANCE.Apple80211Close(handle.getValue()) != 0) {
            LOGGER.warn("Apple80211Close failed");
        }
    }

    public String getName() {
        return "Apple 802.11 Snow Leopard";
    }

    public boolean isValid() {
        return initialized;
    }

    public List<Scanning> scan()
            throws ScanFailedException {
        List<Measurement> measurements = new ArrayList<Measurement>();
        // Starts as an empty CFArray; the native scan writes the pointer of its result array into
        // this reference, which the parser then reads through getValue.
        PointerByReference array = CoreFoundation.CFArrayCreate(null, null, 0, null);

        TimePoint start = clock.now();
        if (Apple80211.INSTANCE.Apple80211Scan(handle.getValue(), array, null) != 0) {
            LOGGER.warn("scan failed");
            // On failure the handle is closed and dropped and isValid turns false until activate
            // succeeds again; the caller gets an empty list rather than an exception.
            Apple80211.INSTANCE.Apple80211Close(handle.getValue());
            handle.setValue(null);
            initialized = false;
            return Collections.emptyList();
        }
        TimePoint end = clock.now();

        Apple80211ScanningParser parser = new Apple80211ScanningParser();
        parser.parseMeasurementsIntoList(measurements, start, array.getValue());

        // One Scanning for the whole result, spanning start to end, with a card built with MAC 0
        // and bands B, G, A and N.
        return Collections.singletonList(new Scanning(start.until(end), measurements.iterator(), createCard(new MACAddress(0L))));
    }

    private DefaultCard createCard(MACAddress mac) {
        return new DefaultCard(new Driver("", "", "", ""), "Apple Snow Leopard Scanner", "Apple", "", mac, CollectionUtils.hashSetFrom(new WlanBand[]{WlanBand.B, WlanBand.G, WlanBand.A, WlanBand.N}), DeviceIdentification.NULL_DEVICE);
    }

    // MAIN TEST CODE

    public static void main(String[] args) {
        // Runs one activate, scan, print, deactivate cycle; scan is called even when activation
        // failed, since isValid is not checked.
        Apple80211PrivateFrameworkScanner scanner = new Apple80211PrivateFrameworkScanner(SystemClock.timeSource());
        scanner.activate();
        try {
            List<Scanning> scan = scanner.scan();
            for (Scanning each : scan) {
                for (Measurement measurement : Elements.of(each.measurements())) {
                    System.out.println(measurement);
                }
            }
        } catch (ScanFailedException e) {
            e.printStackTrace();
        }
        scanner.deactivate();
    }

}
