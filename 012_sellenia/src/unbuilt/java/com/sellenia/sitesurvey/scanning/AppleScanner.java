/*
 * Scans nearby wireless networks on macOS by calling the Apple80211 framework and CoreFoundation
 * through JNA, turning each raw scan record into a Measurement. doScan attaches to get a context,
 * scans into a CFArray, and reads each element's bytes at fixed offsets into a ScanDataBuilder. It
 * then detaches. Any nonzero status from attach, scan or detach becomes a ScanFailedException. The
 * result is one Scanning whose duration runs from before attach to after detach. scan wraps that
 * result in a one-element list.
 */
package com.sellenia.sitesurvey.scanning;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.Scanner;
import com.sellenia.client.ScannerVisitor;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppleScanner implements Scanner {

    @Override
    public List<Scanning> scan() throws ScanFailedException {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(doScan());
    }

    public interface Apple80211 extends Library {

        /**
         * The library loads when this interface is initialized. On a system without the framework,
         * the first use fails there rather than at scan time.
         */
        Apple80211 INSTANCE = (Apple80211)Native.loadLibrary(
                "/System/Library/PrivateFrameworks/Apple80211.framework/Apple80211",
                Apple80211.class);

        /**
         * Writes the new context into the reference. doScan treats any nonzero return as failure.
         */
        int WirelessAttach(PointerByReference pointerByReference, int flags);

        int WirelessScan(Pointer context, PointerByReference aList, int options);

        int WirelessDetach(Pointer context);
    }

    public interface CoreFoundation extends Library {
        CoreFoundation INSTANCE = (CoreFoundation)Native.loadLibrary(
                "/System/Library/Frameworks/CoreFoundation.framework/CoreFoundation",
                CoreFoundation.class);

        long CFArrayGetCount(Pointer array);

        Pointer CFDataGetBytePtr(Pointer data);

        Pointer CFArrayGetValueAtIndex(Pointer array, int index);
    }

    public class WirelessContext extends Structure {
        public short channel;
        public short noise;
        public short anoise;
        public short signal;
        public short asignal;
        public byte[] macAddress = new byte[6];
        public short beaconInterval;
        public short flags;
        public short nameLen;
        public String name;
    }

    /**
     * Runs one scan outside the Scanner interface and prints one tab-separated line per
     * measurement.
     */
    public static void main(String[] args) throws ScanFailedException {
        Scanning detectedEnvironment = doScan();
        for (Measurement each : Elements.of(detectedEnvironment.measurements())) {
            StationMeasurement stm = each.getStationMeasurement();
            AccessPointMeasurement apm = each.getAccessPointMeasurement();
            System.out.println(String.format("%s\t%s\t%s", stm.getSignalStrength(), apm.getMac(), apm.getNetwork()));
        }
    }

    private static Scanning doScan() throws ScanFailedException {
        TimePoint startTime = SystemClock.now();
        List<Measurement> measurements = new ArrayList<Measurement>();
        PointerByReference pContext = new PointerByReference();
        // Passes flags 0. On success, pContext.getValue() holds the context that the scan and
        // detach calls use.
        int attach = Apple80211.INSTANCE.WirelessAttach(pContext, 0);
        if (attach != 0) {
            throw new ScanFailedException("attach failed");
        }
        PointerByReference arrayRef = new PointerByReference();
        int scan = Apple80211.INSTANCE.WirelessScan(pContext.getValue(), arrayRef, 0);
        if (scan != 0) {
            throw new ScanFailedException("scan failed");
        }
        long count = CoreFoundation.INSTANCE.CFArrayGetCount(arrayRef.getValue());
        // Each array element is a CFData whose byte pointer is read directly. An empty array
        // yields a Scanning with no measurements.
        for (int i = 0; i < count; i++) {
            Pointer valueAtIndex = CoreFoundation.INSTANCE.CFArrayGetValueAtIndex(arrayRef.getValue(), i);
            Pointer dataPtr = CoreFoundation.INSTANCE.CFDataGetBytePtr(valueAtIndex);
            // Fixed offsets into the raw scan record: channel, signal, BSSID, beacon interval, SSID length and SSID
            short nameLen = dataPtr.getShort(16L);
            ScanDataBuilder scanDataBuilder = new ScanDataBuilder();
            // The MAC is the six bytes from offset 6, which end just before the beacon interval at
            // 12. ISO-8859-1 maps each SSID byte to exactly one char, so the string length equals
            // nameLen.
            scanDataBuilder
                .channel(dataPtr.getShort(0L))
                .signal(dataPtr.getShort(4L))
                .mac(dataPtr.getByteArray(6, 6))
                .beacon(dataPtr.getShort(12L))
                .ssid(new String(dataPtr.getByteArray(18L, nameLen), Charset.forName("ISO-8859-1")));
            measurements.add(scanDataBuilder.buildMeasurement());
        }
        // Runs after every record is read. A nonzero status throws and discards the measurements
        // already collected.
        int detach = Apple80211.INSTANCE.WirelessDetach(pContext.getValue());
        if (detach != 0) {
            System.out.println("detach failed");
            throw new ScanFailedException("detach failed");
        }
        // The duration starts at startTime, taken before attach, so it includes the attach and
        // detach time as well as the scan.
        return new Scanning(startTime.until(SystemClock.now()), measurements.iterator());
    }

    @Override
    public void accept(ScannerVisitor visitor) {
    }

    @Override
    public String getName() {
        return "Apple";
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
