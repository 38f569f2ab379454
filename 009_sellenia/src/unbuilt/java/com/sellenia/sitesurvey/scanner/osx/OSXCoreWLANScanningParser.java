/*
 * Turns a CoreWLAN scan result array, reached through JNA and the Objective-C runtime, into
 * measurement objects appended to a list the caller supplies. For each entry it reads values with
 * objc_msgSend, using selectors registered once at class load. The small helpers below convert the
 * native data, strings and numbers. Entries are dropped when they have no BSSID, when the signal
 * is not below MIN_RSSI, or when they equal a measurement already in the list.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.sellenia.core.wifi.model.Security;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSX scanning results parser.
 */
public class OSXCoreWLANScanningParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(OSXCoreWLANScanningParser.class.getName());

    /**
     * Set to true to write each access point's IE bytes to the debug log as hex before the rest of
     * the entry is read.
     */
    private static final boolean LOG_IE = false;
    private static final boolean LOG_IE_VERBOSE = false;

    /**
     * Registered once when the class loads and reused for every objc_msgSend on each scan entry.
     */
    private static final Pointer bssidDataSelector = Foundation.sel_registerName("bssidData");
    private static final Pointer channelSelector = Foundation.sel_registerName("channel");
    private static final Pointer essidSelector = Foundation.sel_registerName("ssid");
    private static final Pointer rssiSelector = Foundation.sel_registerName("rssi");
    private static final Pointer noiseSelector = Foundation.sel_registerName("noise");
    private static final Pointer securityModeSelector = Foundation.sel_registerName("securityMode");
    private static final Pointer phyModeSelector = Foundation.sel_registerName("phyMode");
    private static final Pointer ieDataSelector = Foundation.sel_registerName("ieData");

    // Used when the reported noise level is not a negative dBm value
    private static final int DEFAULT_NOISE = -100;

    /**
     * Exclusive upper bound for kept signals: -60 passes, while -10 or the 0 left by a failed
     * number conversion is dropped.
     */
    private static final int MIN_RSSI = -10;

    /**
     * Appends to a list the caller owns and never clears it. Every kept entry shares
     * measurementTimePoint. A null array pointer adds nothing and only logs at debug level.
     */
    protected static void parseMeasurementsIntoList(ArrayList<com.sellenia.sitesurvey.model.survey.scanning.Measurement> listOfMeasurements, TimePoint measurementTimePoint, Pointer measurementsArrayPointer) {

        if (measurementsArrayPointer != null) {
            NativeLong apCount = CoreFoundation.CFArrayGetCount(measurementsArrayPointer);

            for (int j = 0; j < apCount.intValue(); j++) {

                Pointer apDictionaryPointer = CoreFoundation.CFArrayGetValueAtIndex(measurementsArrayPointer, j);

                // getBytes yields an empty array for a null result, so the length checks below
                // treat missing and empty IE data alike.
                byte[] informationElements = getBytes(Foundation.objc_msgSend(apDictionaryPointer, ieDataSelector));
                if (LOG_IE) {
                    logIeData(informationElements);
                }

                byte[] bssidBytes = getBytes(Foundation.objc_msgSend(apDictionaryPointer, bssidDataSelector));
                // An entry without BSSID bytes cannot form a MAC address and is skipped.
                if (bssidBytes.length != 0) {

                    // When IE bytes exist, network stays null and the band stays UNKNOWN as they
                    // go into the builder.
                    Network network = null;
                    WlanBand wlanBand = WlanBand.UNKNOWN;
                    if (informationElements.length == 0) {
                        // SSID and PHY mode are only read when no IE data is available
                        String essid = convertToString(Foundation.objc_msgSend(apDictionaryPointer, essidSelector));
                        network = new Network(essid);
                        wlanBand = wlanBandFrom(convertToInteger(Foundation.objc_msgSend(apDictionaryPointer, phyModeSelector)));
                    }

                    // convertToInteger returns 0 for a null or unconvertible value, so a missing
                    // channel reaches fromNumberLegacy as 0.
                    Channel channel = Channel.fromNumberLegacy(convertToInteger(Foundation.objc_msgSend(apDictionaryPointer, channelSelector)));
                    Security security = securityFromMode(convertToInteger(Foundation.objc_msgSend(apDictionaryPointer, securityModeSelector)));
                    MACAddress bssid = MACAddress.from(bssidBytes);

                    AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(bssid, network, channel);
                    builder.setSecurity(security);
                    builder.setWlanBand(wlanBand);
                    builder.setInformationElementBytes(informationElements);

                    AccessPointMeasurement accessPointMeasurement = builder.build();

                    int signalStrength = convertToInteger(Foundation.objc_msgSend(apDictionaryPointer, rssiSelector));
                    int measuredNoiseLevel = convertToInteger(Foundation.objc_msgSend(apDictionaryPointer, noiseSelector));

                    if (signalStrength < MIN_RSSI) {
                        // Signal values at or above MIN_RSSI are skipped
                        Power power = Power.dBm(signalStrength);
                        // Noise must be negative to count as dBm: -92 is kept, while 0 from a
                        // missing value becomes DEFAULT_NOISE, -100.
                        Power noiseLevel = Power.dBm(measuredNoiseLevel < 0 ? measuredNoiseLevel : DEFAULT_NOISE);

                        StationMeasurement stationMeasurement = new StationMeasurement(measurementTimePoint, power, noiseLevel, channel, null, informationElements);
                        DefaultMeasurement newMeasurement = new DefaultMeasurement(accessPointMeasurement, stationMeasurement);

                        // Relies on DefaultMeasurement equality and scans the list linearly for
                        // each entry.
                        if (!listOfMeasurements.contains(newMeasurement)) {
                            listOfMeasurements.add(newMeasurement);
                        } else {
                            LOGGER.debug("skipped duplicate measurement: " + newMeasurement);
                        }
                    }
                }
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("array pointer is NULL");
            }
        }
    }

    /**
     * Copies the native string into a fixed 32-byte buffer. A string that does not fit with its
     * terminator makes CFStringGetCString fail, and a failure returns the initial empty string. A
     * null pointer reads the untouched zeroed buffer, which also gives an empty string.
     */
    protected static String convertToString(Pointer pointer) {

        String string = "";
        byte[] bytes = new byte[32];
        // encoding 0 is kCFStringEncodingMacRoman
        if (pointer != null && !CoreFoundation.CFStringGetCString(pointer, bytes, new NativeLong(bytes.length), 0)) {
            LOGGER.debug("string conversion failed");
        } else {
            string = Native.toString(bytes);
        }
        return string;
    }

    /**
     * Writes a debug hex dump with two uppercase digits per byte and a newline after every 16
     * bytes. Masking with 0xFF makes a byte of -1 print as FF rather than a sign-extended value.
     */
    private static void logIeData(byte[] ieData) {

        LOGGER.debug("iedata for " + ieData.length + " bytes");
        Formatter formatter = new Formatter();
        for (int i = 0; i < ieData.length; i++) {
            formatter.format("%02X", (int) ieData[i] & 0xFF);
            if ((i + 1) % 16 == 0) {
                formatter.format("\n");
            }
        }

        LOGGER.debug("\n" + formatter.toString());
    }

    /**
     * Maps a CoreWLAN PHY mode number to a band. Any mode constant not listed falls to the
     * default, which logs a warning and gives UNKNOWN.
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
     * Folds CoreWLAN security modes into a few coarse kinds, with several modes sharing one
     * result. Modes not listed are logged and returned as UNKNOWN.
     */
    private static Security securityFromMode(int securityMode) {

        switch (CWSecurity.getByValue(securityMode)) {
            case kCWSecurityNone:
                return Security.NONE;
            case kCWSecurityWEP:
            case kCWSecurityDynamicWEP:
                return Security.WEP;
            case kCWSecurityWPAPersonal:
            case kCWSecurityWPAEnterprise:
                return Security.WPA;
            case kCWSecurityPersonal:
            case kCWSecurityWPAPersonalMixed:
            case kCWSecurityWPAEnterpriseMixed:
            case kCWSecurityWPA2Personal:
            case kCWSecurityWPA2Enterprise:
                return Security.WPA2_PSK;
            default:
                LOGGER.warn("unhandled security mode: " + securityMode);
                return Security.UNKNOWN;
        }
    }

    /**
     * Copies a CFData object's contents into a new array sized by CFDataGetLength. A null pointer
     * gives an empty array, which callers use as the absent marker.
     */
    private static byte[] getBytes(Pointer cfDataPointer) {

        byte[] bytes = new byte[0];
        if (cfDataPointer != null) {
            NativeLong length = CoreFoundation.CFDataGetLength(cfDataPointer);
            bytes = new byte[length.intValue()];
            CoreFoundation.CFDataGetBytes(cfDataPointer, new CFRange.ByValue(length.longValue()), bytes);
        }

        return bytes;
    }

    /**
     * Reads a CFNumber as a signed 32-bit int. A null pointer skips the native call and returns
     * the fresh reference's 0. A failed conversion is logged and also returns 0, so callers cannot
     * tell a missing value from zero.
     */
    private static int convertToInteger(Pointer pointer) {

        int integer = 0;
        IntByReference intByRef = new IntByReference();
        // number type 3 is kCFNumberSInt32Type
        if (pointer != null && !CoreFoundation.CFNumberGetValue(pointer, 3, intByRef.getPointer())) {
            LOGGER.debug("integer conversion failed");
        } else {
            integer = intByRef.getValue();
        }

        return integer;
    }
}
