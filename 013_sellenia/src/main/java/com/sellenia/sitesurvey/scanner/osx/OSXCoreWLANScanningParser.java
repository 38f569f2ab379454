/*
 * Turns a CoreFoundation array of CoreWLAN scan results into Measurement objects appended to a
 * caller-supplied list. The static block registers the Objective-C selectors once.
 * parseMeasurementsIntoList sends them to each array element with objc_msgSend and decodes the
 * returned CFData, CFString and CFNumber pointers through getBytes, convertToString and
 * convertToInteger. Phy and security mode integers are mapped to WlanBand and Security through the
 * CWPHYMode and CWSecurity enums. Each kept entry pairs an AccessPointMeasurement, built from
 * BSSID, channel, security, band and IE bytes, with a StationMeasurement carrying the time, RSSI
 * and noise.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.Formatter;

import org.apache.log4j.Logger;

public class OSXCoreWLANScanningParser  {

    private static final Logger LOGGER = Logger.getLogger(OSXCoreWLANScanningParser.class.getName());

    private static final boolean LOG_IE = false;
    private static final boolean LOG_IE_VERBOSE = false;
    
    /**
     * Selectors are resolved once and sent to every scan-result object; each call returns a
     * CoreFoundation pointer that the matching getBytes, convertToString or convertToInteger call
     * decodes.
     */
    private final static Pointer bssidDataSelector;
    private final static Pointer channelSelector;
    private final static Pointer essidSelector;
    private final static Pointer rssiSelector;
    private final static Pointer noiseSelector;
    private final static Pointer securityModeSelector;
    private final static Pointer phyModeSelector;
    private final static Pointer ieDataSelector;
    
    private static final int DEFAULT_NOISE = -100;
    /**
     * RSSI values at or above this are dropped as invalid: -5 is skipped, while -11 and -70 are
     * kept.
     */
    private static final int MIN_RSSI = -10;

    static {
        bssidDataSelector = Foundation.sel_registerName("bssidData");
        channelSelector = Foundation.sel_registerName("channel");
        essidSelector = Foundation.sel_registerName("ssid");
        rssiSelector = Foundation.sel_registerName("rssi");
        noiseSelector = Foundation.sel_registerName("noise");
        securityModeSelector = Foundation.sel_registerName("securityMode");
        phyModeSelector = Foundation.sel_registerName("phyMode");
        ieDataSelector = Foundation.sel_registerName("ieData");
    }
    
    /**
     * Appends at most one DefaultMeasurement per array entry; a null arrayRef only logs at debug
     * level. An entry is skipped when its BSSID data is empty, when its RSSI is at or above
     * MIN_RSSI, or when an equal measurement is already in the list. The duplicate check uses
     * contains, so equals decides, and the cost grows with the list.
     */
    protected static void parseMeasurementsIntoList(ArrayList<Measurement> measurementList,
                                                    TimePoint time, Pointer arrayRef) {
        if (arrayRef != null) {
            NativeLong cfArrayCount = CoreFoundation.CFArrayGetCount(arrayRef);
            for (int i = 0; i < cfArrayCount.intValue(); i++) {
                Pointer value = CoreFoundation.CFArrayGetValueAtIndex(arrayRef, i);

                // IE bytes are read before the BSSID check, so the optional hex dump also covers
                // entries that are then skipped.
                byte[] informationElementBytes = getBytes(Foundation.objc_msgSend(value, ieDataSelector));
                if (LOG_IE) {
                    logIeData(informationElementBytes);
                }

                byte[] bssidDataBytes = getBytes(Foundation.objc_msgSend(value, bssidDataSelector));
                // skip entries without a BSSID
                if (bssidDataBytes.length == 0) {
                    continue;
                }

                // without IE data, take the SSID and band from the scan result
                Network network = null;
                // When IE data is present, network stays null and band stays UNKNOWN; the builder
                // then gets only the IE bytes for them.
                WlanBand band = WlanBand.UNKNOWN;
                if (informationElementBytes.length == 0) {
                    network = new Network(convertToString(Foundation.objc_msgSend(value, essidSelector)));
                    int phyMode = convertToInteger(Foundation.objc_msgSend(value, phyModeSelector));
                    band = wlanBandFrom(phyMode);
                }
                int channelNumber = convertToInteger(Foundation.objc_msgSend(value, channelSelector));
                Channel channel = Channel.fromNumber(channelNumber);

                int securityMode = convertToInteger(Foundation.objc_msgSend(value, securityModeSelector));
                Security security = securityFromMode(securityMode);

                MACAddress macAddress = MACAddress.from(bssidDataBytes);
                AccessPointMeasurementBuilder apMeasurementBuilder = new AccessPointMeasurementBuilder(macAddress, network, channel);
                apMeasurementBuilder.setSecurity(security);
                apMeasurementBuilder.setWlanBand(band);
                apMeasurementBuilder.setInformationElementBytes(informationElementBytes);
                AccessPointMeasurement apMeasurement = apMeasurementBuilder.build();

                // RSSI and noise are read after the AP measurement is built, so the filter below
                // decides only whether the pair is stored.
                int rssi = convertToInteger(Foundation.objc_msgSend(value, rssiSelector));
                int noise = convertToInteger(Foundation.objc_msgSend(value, noiseSelector));

                if (rssi >= MIN_RSSI) {
                    // filter out measurements with "invalid/bad rssi" values
                    continue;
                }
                
                // Only negative noise is kept, so -92 stays -92; 0 or any positive value becomes
                // DEFAULT_NOISE, so 0 becomes -100.
                noise = noise < 0 ? noise : DEFAULT_NOISE;

                Power powerRSSI = Power.dBm(rssi);
                Power powerNoise = Power.dBm(noise);

                StationMeasurement stationMeasurement = new StationMeasurement(time, powerRSSI, powerNoise, channel, null, informationElementBytes);

                DefaultMeasurement measurement = new DefaultMeasurement(apMeasurement, stationMeasurement);
                if (!measurementList.contains(measurement)) {
                    measurementList.add(measurement);
                } else {
                    LOGGER.debug("skipped duplicate measurement: " + measurement);
                }
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("array pointer is NULL");
            }
        }
    }

    /**
     * Copies a CFString into a 32-byte buffer and decodes it with Native.toString. A null pointer
     * skips the copy, so the zeroed buffer decodes as an empty string. A failed copy, which
     * CFStringGetCString reports when the text plus its terminator doesn't fit, is logged and also
     * returns the empty initial value.
     */
    protected static String convertToString(Pointer valuePtr) {
        String essidString = "";
        
        // buffer holds up to 31 characters plus the terminating null
        byte[] buffer = new byte[32];
        boolean ok = valuePtr == null || CoreFoundation.CFStringGetCString(valuePtr, buffer, new NativeLong(buffer.length), 0);
        if (!ok) {
            LOGGER.debug("string conversion failed");
        } else {
            essidString = Native.toString(buffer);
        }
        return essidString;
    }
    
    /**
     * Writes each byte as two hex digits and breaks the line after every 16 bytes, so 40 bytes
     * give two full lines and one of 8.
     */
    private static void logIeData(byte[] bytes) {
        LOGGER.debug("iedata for " + bytes.length + " bytes");
        Formatter f = new Formatter();
        for (int i=0; i<bytes.length; i++) {
            f.format("%02X", bytes[i] & 0xff);
            if ((i+1) % 16 == 0) {
                f.format("\n");
            }
        }
        LOGGER.debug("\n" + f.toString());
    }
    
    /**
     * Any mode without its own case falls to default, which logs the raw number and returns
     * UNKNOWN, the same result as kCWPHYModeNone.
     */
    private static WlanBand wlanBandFrom(int phyMode) {
        switch (CWPHYMode.getByValue(phyMode)) {
            case kCWPHYModeNone:
                return WlanBand.UNKNOWN;
            case kCWPHYMode11a:
                return WlanBand.A;
            case kCWPHYMode11b:
                return WlanBand.B;
            case kCWPHYMode11g:
                return WlanBand.G;
            case kCWPHYMode11n:
                return WlanBand.N;
            case kCWPHYMode11ac:
                return WlanBand.AC;
            default:
                LOGGER.warn("unhandled wlan band phy mode: " + phyMode);
                return WlanBand.UNKNOWN;
        }
    }
    
    /**
     * kCWSecurityPersonal and the mixed WPA modes report as WPA2, and both WEP variants collapse
     * to WEP. Any mode without a case logs a warning and returns Security.unknown().
     */
    private static Security securityFromMode(int securityMode) {
        switch (CWSecurity.getByValue(securityMode)) {
            case kCWSecurityNone:
                return Security.none();
            case kCWSecurityWEP:
            case kCWSecurityDynamicWEP:
                return Security.wep();
            case kCWSecurityWPAPersonal:
            case kCWSecurityWPAEnterprise:
                return Security.wpa();
            case kCWSecurityPersonal:
            case kCWSecurityWPAPersonalMixed:
            case kCWSecurityWPAEnterpriseMixed:
            case kCWSecurityWPA2Personal:
            case kCWSecurityWPA2Enterprise:
                return Security.wpa2();
            default:
                LOGGER.warn("unhandled security mode: " + securityMode);
                return Security.unknown();
        }
    }
    
    /**
     * Copies the CFData's full length into a new array. A null pointer yields an empty array,
     * which the parser treats as absent data.
     */
    private static byte[] getBytes(Pointer data) {
        byte[] bytes = new byte[] {};
        if (data != null) {
            NativeLong len = CoreFoundation.CFDataGetLength(data);
            bytes = new byte[len.intValue()];
            CoreFoundation.CFDataGetBytes(data, new CFRange.ByValue(len.longValue()), bytes);
        }
        return bytes;
    }

    /**
     * A null pointer skips CoreFoundation and returns the fresh IntByReference's value, which is 0
     * in JNA. A failed read is logged and returns 0.
     */
    private static int convertToInteger(Pointer valuePtr) {
        int value = 0;
        IntByReference intByRef = new IntByReference();
        // 3 = kCFNumberSInt32Type
        boolean ok = valuePtr == null || CoreFoundation.CFNumberGetValue(valuePtr, 3, intByRef.getPointer());
        if (!ok) {
            LOGGER.debug("integer conversion failed");
        } else {
            value = intByRef.getValue();
        }
        return value;
    }
    
}
