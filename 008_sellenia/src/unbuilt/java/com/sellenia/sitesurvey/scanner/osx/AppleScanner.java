/*
 * Scans for access points through the Wireless* entry points of Apple's private 802.11 framework,
 * using its own nested JNA interfaces for that framework and for CoreFoundation. scan attaches a
 * wireless context, runs a scan into a CFArray of CFData records, decodes each record at fixed
 * byte offsets through ScanDataBuilder, detaches, and returns the result as one Scanning. A
 * missing native library or function marks the scanner invalid for the rest of its life, and main
 * then skips scanning.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.sitesurvey.scanning.ScanDataBuilder;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A scanner for Mac OS X.
 */
public class AppleScanner implements Scanner {

    /**
     * Starts true and is only cleared, by scan on an UnsatisfiedLinkError; nothing sets it back.
     */
    private boolean nativeLibraryOk = true;

    public void accept(ScannerVisitor visitor) {
    }

    public void activate() {
    }

    public void deactivate() {
    }

    public String getName() {
        return "Apple";
    }

    public boolean isValid() {
        return nativeLibraryOk;
    }

    public List<Scanning> scan() throws ScanFailedException {
        try {
            return Arrays.asList(doScan());
        } catch (UnsatisfiedLinkError linkError) {
            nativeLibraryOk = false;
            throw new ScanFailedException(linkError);
        }
    }

    /**
     * Same library as the top-level Apple80211 binding in this package, but mapping the Wireless*
     * functions instead.
     */
    public static interface Apple80211 extends Library {
        public static Apple80211 INSTANCE = (Apple80211) Native.loadLibrary("/System/Library/PrivateFrameworks/Apple80211.framework/Apple80211", Apple80211.class);

        int WirelessAttach(PointerByReference context, int flags);

        int WirelessDetach(Pointer context);

        int WirelessScan(Pointer context, PointerByReference rrl, int flags);
    }

    /**
     * Interface-mapped counterpart of the direct-mapped CoreFoundation class, returning the array
     * count as a Java long.
     */
    public static interface CoreFoundation extends Library {
        public static CoreFoundation INSTANCE = (CoreFoundation) Native.loadLibrary("/System/Library/Frameworks/CoreFoundation.framework/CoreFoundation", CoreFoundation.class);

        long CFArrayGetCount(Pointer rrl);

        Pointer CFDataGetBytePtr(Pointer rd);

        Pointer CFArrayGetValueAtIndex(Pointer rrl, int i);
    }

    public class WirelessContext extends Structure {

        public short channel;

        public short noise;

        public short anoise;

        public short signal;

        public short asignal;

        public byte macAddress[] = new byte[6];

        public short beaconInterval;

        public short flags;

        public short nameLen;

        public String name;
    }

    /**
     * Prints one tab-separated line per measurement: signal strength, MAC and network.
     */
    public static void main(String[] args) {
        AppleScanner scanner = new AppleScanner();
        try {
            for (Scanning eachScanning : scanIfValid(scanner)) {
                for (Measurement each : Elements.of(eachScanning.measurements())) {
                    StationMeasurement stm = each.getStationMeasurement();
                    AccessPointMeasurement apm = each.getAccessPointMeasurement();
                    System.out.println(String.format("%s\t%s\t%s", stm.getSignalStrength(), apm.getMac(), apm.getNetwork()));
                }
            }
        } catch (ScanFailedException e) {
            System.out.println("scan failed: " + e);
        }
    }

    private static List<Scanning> scanIfValid(AppleScanner scanner) throws ScanFailedException {
        if (! scanner.isValid()) {
            // An invalid scanner yields no scannings instead of retrying the native calls.
            return Collections.emptyList();
        }
        return scanner.scan();
    }

    private static Scanning doScan() throws ScanFailedException {
        // Taken before attaching, so the Scanning's span covers attach, scan, decoding and detach.
        TimePoint now = SystemClock.now();
        List<Measurement> measurements = new ArrayList<Measurement>();
        PointerByReference pContext = new PointerByReference();
        // Attach writes the context pointer into pContext; its value is passed to both scan and
        // detach.
        if (Apple80211.INSTANCE.WirelessAttach(pContext, 0) != 0) {
            throw new ScanFailedException("WirelessAttach failed");
        }
        PointerByReference arrayRef = new PointerByReference();
        int wirelessScan = Apple80211.INSTANCE.WirelessScan(pContext.getValue(), arrayRef, 0);
        if (wirelessScan != 0) {
            throw new ScanFailedException("WirelessScan failed");
        }
        long count = CoreFoundation.INSTANCE.CFArrayGetCount(arrayRef.getValue());
        for (int i = 0; i < count; i++) {
            // Each array element is read as a CFData, and its raw byte pointer is what the offsets
            // below index.
            Pointer valueAtIndex = CoreFoundation.INSTANCE.CFArrayGetValueAtIndex(arrayRef.getValue(), i);
            Pointer dataPtr = CoreFoundation.INSTANCE.CFDataGetBytePtr(valueAtIndex);
            // Record layout as read here: channel short at offset 0, signal short at 4, six MAC
            // bytes at 6, beacon short at 12, name length short at 16 and name bytes from 18; a
            // length of 4 reads bytes 18 through 21 as the name.
            short ssidLength = dataPtr.getShort(16);
            ScanDataBuilder builder = new ScanDataBuilder();
            // ISO-8859-1 maps each byte to exactly one char, so the name keeps its byte count
            // whatever the bytes are.
            builder
                    .channel(dataPtr.getShort(0))
                    .signal(dataPtr.getShort(4))
                    .mac(dataPtr.getByteArray(6, 6))
                    .beacon(dataPtr.getShort(12))
                    .ssid(new String(dataPtr.getByteArray(18, ssidLength), Charset.forName("ISO-8859-1")));
            measurements.add(builder.buildMeasurement());
        }
        // A nonzero detach status fails the whole scan even though every record was already
        // decoded.
        int wirelessDetach = Apple80211.INSTANCE.WirelessDetach(pContext.getValue());
        if (wirelessDetach != 0) {
            throw new ScanFailedException("WirelessDetach failed");
        }
        TimePoint end = SystemClock.now();
        return new Scanning(now.until(end), measurements.iterator());
    }
}
