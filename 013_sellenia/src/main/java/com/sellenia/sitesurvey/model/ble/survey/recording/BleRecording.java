/*
 * Declares the BLE recording type over the generic recording contract and supplies NULL, a shared
 * do-nothing recording. NULL answers every query with an empty iterator or stream, a zero count,
 * or null for the two nearest-scanning lookups, and it ignores every mutation request. Callers can
 * hold it where no recording exists, but they still need to guard the nearest-scanning results.
 */
package com.sellenia.sitesurvey.model.ble.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.survey.recording.GenericRecording;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;

import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Represents the results of BLE measurements that are performed when walking in
 * an area being surveyed.
 */
public interface BleRecording extends GenericRecording<BleTrack, BleScanning, BleAdapterInformation, BleMeasurement, BleDeviceMeasurement> {

    /**
     * Anonymous and stateless, so one instance is shared by every user of the interface.
     */
    BleRecording NULL = new BleRecording() {
        @Override
        public Iterator<BleTrack> trackIterator() {
            return EmptyIterator.getInstance();
        }

        @Override
        public Stream<BleScanning> scannings(BleAdapterInformation selectedBleCard) {
            return Stream.empty();
        }


        @Override
        public void replaceAccessPointMeasurements(Map<BleDeviceMeasurement, BleDeviceMeasurement> originalToReplacement) {
            // NOOP
        }

        @Override
        public void removeTrack(BleAdapterInformation track) {
            // NOP
        }

        @Override
        public Iterator<PositionedMeasurement<BleMeasurement>> positionedMeasurementIterator(BleAdapterInformation interestingBleCard) {
            return EmptyIterator.getInstance();
        }

        @Override
        public Iterator<BleAdapterInformation> passiveScanningUnitIterator() {
            return EmptyIterator.getInstance();
        }


        // Returns null rather than a placeholder scanning, so a caller that dereferences the
        // result without a check gets a NullPointerException; the enabled variant below behaves
        // the same way.
        @Override
        public BleScanning nearestScanning(TimePoint timePoint, BleAdapterInformation selectedBleCard) {
            return null;
        }

        @Override
        public BleScanning nearestEnabledScanning(TimePoint timePoint, BleAdapterInformation selectedBleCard) {
            return null;
        }

        @Override
        public Stream<BleMeasurement> measurements(BleAdapterInformation pingedAdapterInformation) {
            return Stream.empty();
        }


        @Override
        public Iterator<BleDeviceMeasurement> listAllAccessPointMeasurements() {
            return EmptyIterator.getInstance();
        }

        // All four counting overloads report zero, which agrees with the empty iterators and
        // streams returned elsewhere in this instance.
        @Override
        public int getScanningCount(BleAdapterInformation selectedBleCard) {
            return 0;
        }

        @Override
        public int getScanningCount() {
            return 0;
        }

        @Override
        public int getMeasurementCount() {
            return 0;
        }

        @Override
        public int getMeasurementCount(BleAdapterInformation selectedBleCard) {
            return 0;
        }

        @Override
        public Iterator<BleDeviceMeasurement> findAccessPointMeasurements(BleAdapterInformation selectedBleCard) {
            return EmptyIterator.getInstance();
        }
    };

}
