/*
 * Turns a native CoreFoundation array of CoreWLAN network objects into Measurement objects. For
 * each network, Objective-C messages sent through JNA read the raw information elements, channel,
 * BSSID bytes, SSID, security mode, PHY mode, RSSI and noise. The BSSID, SSID and channel create
 * an AccessPointMeasurementBuilder, security and band are set on it, and then the parsed
 * information elements are applied through a BuilderIEVisitor. RSSI and noise become a
 * StationMeasurement stamped with the scan start time. The selectors are registered once when the
 * class loads and reused for every network.
 */
package com.sellenia.sitesurvey.scanner;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanner.osx.Apple80211ScanningParser;
import com.sellenia.sitesurvey.scanner.osx.CFRange;
import com.sellenia.sitesurvey.scanner.osx.CoreFoundation;
import com.sellenia.sitesurvey.scanner.osx.Foundation;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.ie.BuilderIEVisitor;
import com.sellenia.wifi.ie.IEParser;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Set;

import org.apache.log4j.Logger;

public class CoreWLANScanningParser {

    private static final Logger LOGGER = Logger.getLogger("CoreWLANScanningParser");

    /**
     * Each selector names a property that is read from every network object with objc_msgSend;
     * looking them up once avoids registering them again for each result.
     */
    private static final Pointer bssidDataSelector = Foundation.sel_registerName("bssidData");
    private static final Pointer essidSelector = Foundation.sel_registerName("ssid");
    private static final Pointer channelSelector = Foundation.sel_registerName("channel");
    private static final Pointer rssiSelector = Foundation.sel_registerName("rssi");
    private static final Pointer noiseSelector = Foundation.sel_registerName("noise");
    private static final Pointer securityModeSelector = Foundation.sel_registerName("securityMode");
    private static final Pointer phyModeSelector = Foundation.sel_registerName("phyMode");
    private static final Pointer ieDataSelector = Foundation.sel_registerName("ieData");

    /**
     * Appends to the caller's list instead of returning a new one, following the native array
     * order. Every measurement from one call gets the same start time.
     */
    public static void parseMeasurementsIntoList(ArrayList<Measurement> measurements, TimePoint start, Pointer arrayPointer) {
        NativeLong resultCount = CoreFoundation.CFArrayGetCount(arrayPointer);
        for (int index = 0; index < resultCount.intValue(); index++) {
            Pointer cwNetwork = CoreFoundation.CFArrayGetValueAtIndex(arrayPointer, index);
            // The information element bytes are read before the builder exists so they can be
            // logged, and they are parsed only after the base fields are set.
            byte[] bytes = getBytes(Foundation.objc_msgSend(cwNetwork, ieDataSelector));
            if (LOGGER.isDebugEnabled()) {
                logIeData(bytes);
            }

            // The channel is read once and used both for the access point and for the station
            // measurement.
            Channel channel = Channel.fromNumber(Apple80211ScanningParser.convertToInteger(Foundation.objc_msgSend(cwNetwork, channelSelector)));
            AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder(
                    MACAddress.from(getBytes(Foundation.objc_msgSend(cwNetwork, bssidDataSelector))),
                    new Network(Apple80211ScanningParser.convertToString(Foundation.objc_msgSend(cwNetwork, essidSelector))), channel);
            // Security and band are set before the information elements are visited.
            builder.setSecurity(securityFromMode(Apple80211ScanningParser.convertToInteger(Foundation.objc_msgSend(cwNetwork, securityModeSelector))));
            builder.setWlanBand(wlanBandFrom(Apple80211ScanningParser.convertToInteger(Foundation.objc_msgSend(cwNetwork, phyModeSelector))));
            BuilderIEVisitor visitor = new BuilderIEVisitor(builder);
            Set<IEParser.IE> ies = IEParser.parse(bytes);
            for (IEParser.IE each : ies) {
                each.accept(visitor);
            }
            AccessPointMeasurement apm = builder.build();
            // RSSI and noise arrive as integers and are wrapped as dBm powers; for example, rssi
            // -60 and noise -92 become Power.dBm(-60) and Power.dBm(-92).
            measurements.add(new DefaultMeasurement(apm, new StationMeasurement(start, Power.dBm(
                    Apple80211ScanningParser.convertToInteger(Foundation.objc_msgSend(cwNetwork, rssiSelector))), Power.dBm(
                    Apple80211ScanningParser.convertToInteger(Foundation.objc_msgSend(cwNetwork, noiseSelector))), channel)));
        }
    }

    /**
     * Produces a hex dump in which each byte, masked with 0xff, prints as two uppercase hex
     * digits; a 20-byte array logs one line of 32 characters, then a line of 8.
     */
    private static void logIeData(byte[] bytes) {
        LOGGER.debug("iedata for " + bytes.length + " bytes");
        Formatter formatter = new Formatter();
        for (int i = 0; i < bytes.length; i++) {
            formatter.format("%02X", bytes[i] & 0xff);
            // After every sixteenth byte (i + 1 equal to 16, 32 and so on) a newline is added.
            if ((i + 1) % 16 == 0) {
                formatter.format("\n");
            }
        }
        LOGGER.debug("\n" + formatter.toString());
    }

    /**
     * PHY mode values 0 to 3 map to A, B, G and N, and every other value maps to UNKNOWN.
     */
    private static WlanBand wlanBandFrom(int phyMode) {
        switch (phyMode) {
        case 0:
            return WlanBand.A;
        case 1:
            return WlanBand.B;
        case 2:
            return WlanBand.G;
        case 3:
            return WlanBand.N;
        default:
            return WlanBand.UNKNOWN;
        }
    }

    // Maps the CoreWLAN security mode value to a Security
    private static Security securityFromMode(int securityMode) {
        // Cases fall through in pairs: mode 4 lands on case 2 and gives WPA, mode 7 lands on case
        // 1 and gives WEP, and 6 or any unlisted value gives unknown.
        switch (securityMode) {
        case 0:
            return Security.none();
        case 1:
        case 7:
            return Security.wep();
        case 2:
        case 4:
            return Security.wpa();
        case 3:
        case 5:
            return Security.wpa2();
        default:
            return Security.unknown();
        }
    }

    /**
     * The length is read first so the array is sized exactly; an empty CFData yields a zero-length
     * array.
     */
    private static byte[] getBytes(Pointer data) {
        NativeLong length = CoreFoundation.CFDataGetLength(data);
        byte[] bytes = new byte[length.intValue()];
        CoreFoundation.CFDataGetBytes(data, new CFRange.ByValue(length.longValue()), bytes);
        return bytes;
    }

}
