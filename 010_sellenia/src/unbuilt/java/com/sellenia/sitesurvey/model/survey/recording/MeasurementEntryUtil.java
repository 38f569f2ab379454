/*
 * Converts between scanning Measurements and compact MeasurementEntry records. An entry holds a
 * time, a scanning index, an access point measurement id or index, signal and noise in whole dBm,
 * and a channel number. Times use one of two encodings: absolute epoch milliseconds, or a
 * millisecond offset from a base time. The two-argument measurementFrom reads entries back as
 * absolute times, and the five-argument version reads them as offsets. Access point measurements
 * are turned into ids and back through an IdManager.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MimoData;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.wifi.Channel;

public class MeasurementEntryUtil {

    public static  MeasurementEntry createMeasurementEntry(int scanningIndex,
            Measurement measurement,
            IdManager<AccessPointMeasurement> idManager) {

        long accessPointMeasurementId =
                idManager.getId(measurement.getAccessPointMeasurement());

        return createMeasurementEntry(scanningIndex,
                measurement,
                accessPointMeasurementId);
    }

    public static  MeasurementEntry createMeasurementEntry(int scanningIndex,
            Measurement measurement,
            long accessPointMeasurementId) {

        // Absolute time in milliseconds since the epoch, taken from the station measurement's
        // timestamp.
        long time = measurement.getStationMeasurement().
                getTimestamp().asJavaUtilDate().getTime();

        return createMeasurementEntry(scanningIndex,
                measurement,
                accessPointMeasurementId,
                time);
    }

    private static  MeasurementEntry createMeasurementEntry(int scanningIndex,
            Measurement measurement,
            long accessPointMeasurementId,
            long time) {

        // The int casts drop the fractional part of the dBm value, so -67.8 dBm is stored as -67.
        return new MeasurementEntry(time,
                scanningIndex,
                accessPointMeasurementId,
                (int) measurement.getStationMeasurement().getSignalStrength().dBmValue(),
                (int) measurement.getStationMeasurement().getNoise().dBmValue(),
                measurement.getStationMeasurement().getChannel().getNumber());
    }

    /**
     * The index is stored in the entry's id slot. The time is stored as an offset: with baseTime
     * at 1000 ms and the measurement at 1250 ms, the entry holds 250. This path reads
     * measurement.getTimestamp(), while the absolute path reads the station measurement's
     * timestamp.
     */
    public static  MeasurementEntry createMeasurementEntry(int scanningIndex,
            Measurement measurement,
            int accessPointMeasurementIndex,
            TimePoint baseTime) {

        long offset = TimeUtil.millisecondsFrom(
                baseTime.until(measurement.getTimestamp()).length());

        return createMeasurementEntry(scanningIndex,
                measurement,
                accessPointMeasurementIndex,
                offset);
    }

    public static Measurement measurementFrom(MeasurementEntry entry,
            IdManager<AccessPointMeasurement> accessPointMeasurementIdManager) {

        return new DefaultMeasurement(accessPointMeasurementIdManager.
                getObject(entry.getAccessPointMeasurementId()),
                getStationMeasurement(entry));
    }

    private static StationMeasurement getStationMeasurement(
            MeasurementEntry entry) {

        Power noisePower = Power.dBm(entry.getNoise());

        // A stored noise of exactly 0 dBm is read back as UnknownPower instead of a real 0 dBm.
        if (noisePower.getValue() == 0) {

            noisePower = UnknownPower.INSTANCE;
        }

        // The entry time is read as absolute epoch milliseconds, matching the three-argument
        // create.
        return new StationMeasurement(TimePoint.from(entry.getTime()),
                Power.dBm(entry.getSignalStrength()),
                noisePower,
                Channel.fromNumber(entry.getChannel()));
    }

    public static Measurement measurementFrom(MeasurementEntry entry,
            IdManager<AccessPointMeasurement> idManager,
            TimePoint baseTime,
            MimoData mimoData,
            boolean allowNoise) {

        return new DefaultMeasurement(idManager.
                getObject(entry.getAccessPointMeasurementId()),
                getStationMeasurement(entry, baseTime, mimoData, allowNoise));
    }

    private static StationMeasurement getStationMeasurement(
            MeasurementEntry entry,
            TimePoint baseTime,
            MimoData mimoData,
            boolean allowNoise) {

        Power noisePower = Power.dBm(entry.getNoise());

        // When allowNoise is false, the stored noise is discarded and replaced with UnknownPower,
        // whatever its value.
        if (noisePower.getValue() == 0 || !allowNoise) {

            noisePower = UnknownPower.INSTANCE;
        }

        // The entry time is read as a millisecond offset from baseTime, which reverses the offset
        // encoding of the four-argument create.
        return new StationMeasurement(baseTime.plus(
                        Duration.milliseconds(entry.getTime())),
                Power.dBm(entry.getSignalStrength()),
                noisePower,
                Channel.fromNumber(entry.getChannel()),
                mimoData);
    }
}
