/*
 * Turns the CoreFoundation array produced by a native 802.11 scan into Measurement objects. Each
 * element is read as a dictionary whose channel, network name and RSSI are fetched with three
 * CFString keys and converted by the two static helpers. The keys are created once per parser
 * instance, and the scanner makes a new parser per scan.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.List;

import org.apache.log4j.Logger;

public class Apple80211ScanningParser {
    private static final Logger LOGGER = Logger.getLogger(Apple80211ScanningParser.class);

    private final PointerByReference SSID_KEY = CoreFoundation.CFStringCreateWithCString(null, "SSID_STR", 0);

    private final PointerByReference RSSI_KEY = CoreFoundation.CFStringCreateWithCString(null, "RSSI", 0);

    private final PointerByReference CHANNEL_KEY = CoreFoundation.CFStringCreateWithCString(null, "CHANNEL", 0);

    /**
     * Appends one measurement per array element to the caller's list, each with MAC 0, the scan
     * start time and unknown noise; a dictionary holding CHANNEL 6, SSID_STR lab and RSSI -70
     * yields network lab on channel 6 at -70 dBm.
     */
    public void parseMeasurementsIntoList(List<Measurement> measurements, TimePoint start, Pointer arrayPointer) {
        NativeLong resultCount = CoreFoundation.CFArrayGetCount(arrayPointer);
        for (int index = 0; index < resultCount.intValue(); index++) {
            Pointer dict = CoreFoundation.CFArrayGetValueAtIndex(arrayPointer, index);
            Channel channel = Channel.fromNumber(convertToInteger(CoreFoundation.CFDictionaryGetValue(dict, CHANNEL_KEY)));
            AccessPointMeasurement apm = new AccessPointMeasurementBuilder(new MACAddress(0L),
                    new Network(convertToString(CoreFoundation.CFDictionaryGetValue(dict, SSID_KEY))),
                    channel).build();
            measurements.add(new DefaultMeasurement(apm,
                    new StationMeasurement(start, Power.dBm(convertToInteger(CoreFoundation.CFDictionaryGetValue(dict, RSSI_KEY))), UnknownPower.INSTANCE, channel)));
        }
    }

    /**
     * Reads a CFNumber into a Java int through the reference's memory; a failed conversion is
     * logged at debug level and yields 0, so an unreadable channel or RSSI shows up as 0.
     */
    public static int convertToInteger(Pointer number) {
        IntByReference result = new IntByReference();
        // number type 3 is a 32-bit signed integer
        if (!CoreFoundation.CFNumberGetValue(number, 3, result.getPointer())) {
            LOGGER.debug("integer conversion failed");
            return 0;
        }
        return result.getValue();
    }

    public static String convertToString(Pointer string) {
        // Room for at most 31 bytes of name plus the terminating NUL; a failed conversion, such as
        // a longer name, returns the empty string, and Native.toString stops at the first NUL.
        byte[] buffer = new byte[32];
        if (!CoreFoundation.CFStringGetCString(string, buffer, new NativeLong(buffer.length), 0)) {
            LOGGER.debug("string conversion failed");
            return "";
        }
        return Native.toString(buffer);
    }
}
