/*
 * Command-line check that scans with every interface the given NativeWifiSystem lists and prints
 * one aligned line per access point found. main opens the system, runs scan, then calls cleanup to
 * close the handle; an InitializationException only prints its stack trace. For each interface a
 * first pass finds the longest known SSID so the second pass can pad the SSID column to that
 * width.
 */
package com.sellenia.nativewifi;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;

import java.util.List;

import org.apache.log4j.BasicConfigurator;

public class NativeWifiScanTester {

    private final NativeWifiSystem nativeWifiSystem;

    public NativeWifiScanTester(NativeWifiSystem nativeWifiSystem) {
        this.nativeWifiSystem = nativeWifiSystem;
        // Attaches a console appender to log4j so the debug output of scans is shown.
        BasicConfigurator.configure();
    }

    private void scan() {
        List<WifiInterface> interfaces = nativeWifiSystem.listWifiInterfaces();
        for (WifiInterface each : interfaces) {
            System.out.println("scanning with: " + each.toString());
            List<Measurement> measurements = each.scan();

            // Folds over the measurements starting from 1, so the width is at least 1 even when
            // the list is empty or no SSID is known; SSIDs of 4 and 9 characters give 9.
            final Integer longestSsid = CollectionUtils.gather(
                    measurements.iterator(),
                    new GatherOperation<Measurement, Integer>() {
                        public Integer perform(Integer memo, Measurement value) {
                            final int ssidLength = ((AccessPointMeasurement) (Object) value.getAccessPointMeasurement()).getNetwork().isKnown() ? ((AccessPointMeasurement) (Object) value.getAccessPointMeasurement()).getNetwork().getSsid().length() : 0;
                            if (ssidLength > memo) {
                                return ssidLength;
                            } else {
                                return memo;
                            }
                        }
                    }, 1);
            for (Measurement measurement : measurements) {
                System.out.println(
                        String.format(
                                "%s %-" + longestSsid + "s %s %s",
                                ((AccessPointMeasurement) (Object) measurement.getAccessPointMeasurement()).getMac().toString(),
                                ((AccessPointMeasurement) (Object) measurement.getAccessPointMeasurement()).getNetwork().getSsid(),
                                ((AccessPointMeasurement) (Object) measurement.getAccessPointMeasurement()).getChannel().getPrimaryNumber(),
                                ((StationMeasurement) (Object) measurement.getStationMeasurement()).getSignalStrength()));
            }

        }
    }

    private void cleanup() {
        nativeWifiSystem.cleanup();
    }

    public static void main(String[] args) {

        try {

            NativeWifiSystem nativeWifi = new NativeWifiSystem(NativeWifi.INSTANCE);
            NativeWifiScanTester tester = new NativeWifiScanTester(nativeWifi);
            tester.scan();
            // Runs only when scan returns normally; a RuntimeException from scan skips it and
            // leaves the handle open.
            tester.cleanup();

        } catch (InitializationException e) {
            e.printStackTrace();
        }
    }
}
