/*
 * Checks that a card scanner built on the first adapter of a fake client gateway turns each scan
 * into one scanning of that adapter's scanning unit. The second scan must report the same access
 * points in the same order, with signal strengths inside a fixed dBm band.
 */
package com.sellenia.sitesurvey.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.time.TimePoint;
import com.sellenia.client.FakeClientGateway;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CardScannerTest {

    @Test
    public void fakeAdapterScansBecomeMeasurementsOfTheSameAccessPoints() throws Exception {
        // The last argument is the number of access points each scan reports, which the assertion
        // of six measurements per scanning relies on.
        FakeClientGateway gateway = new FakeClientGateway(() -> TimePoint.from(1_000L), 0, 6);
        CardScanner scanner = new CardScanner(gateway.getScanningInterfaceList().get(0));
        assertTrue(scanner.isValid());

        List<Scanning> first = scanner.scan();
        List<Scanning> second = scanner.scan();

        assertEquals(1, first.size());
        assertEquals(6, first.get(0).getMeasurementCount());
        // The MAC lists are compared in order, so the second scan must list the same access points
        // in the same sequence as the first.
        assertEquals(macs(first.get(0)), macs(second.get(0)));
        for (Measurement measurement : Elements.of(second.get(0).measurements())) {
            double dBm = measurement.getStationMeasurement().getSignalStrength().dBmValue();
            // Signal strengths may vary between scans but must stay between -80 and -20 dBm
            // inclusive.
            assertTrue(dBm >= -80 && dBm <= -20);
        }
        assertEquals(gateway.getScanningInterfaceList().get(0).getScanningUnit(), second.get(0).getScanningUnit());
    }

    /**
     * Collects the access point MAC of each measurement in iteration order, so lists from two
     * scannings can be compared with equals.
     */
    private static List<MACAddress> macs(Scanning scanning) {
        List<MACAddress> result = new ArrayList<>();
        for (Measurement measurement : Elements.of(scanning.measurements())) {
            result.add(measurement.getAccessPointMeasurement().getMac());
        }
        return result;
    }
}
