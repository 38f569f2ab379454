/*
 * Converts between Measurement objects and MeasurementEntry records, which hold a time as a long,
 * a scanning index, an access point measurement id, signal and noise as int dBm and the primary
 * channel number. Two time encodings exist: absolute epoch milliseconds, or milliseconds offset
 * from a base time. A record must be read back with the measurementFrom overload that matches how
 * it was written.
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
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

public class MeasurementEntryUtil {

    /**
     * Resolves the id of the measurement's access point measurement through idManager, then stores
     * an absolute time.
     */
    public static MeasurementEntry createMeasurementEntry(int scanningIndex, Measurement measurement, IdManager<AccessPointMeasurement> idManager) {
        long accessPointMeasurementId = idManager.getId(measurement.getAccessPointMeasurement());
        return createMeasurementEntry(scanningIndex, measurement, accessPointMeasurementId);
    }

    public static MeasurementEntry createMeasurementEntry(int scanningIndex, Measurement measurement, long accessPointMeasurementId) {
        // Absolute encoding: epoch milliseconds of the station measurement's timestamp.
        long time = measurement.getStationMeasurement().getTimestamp().asJavaUtilDate().getTime();
        return createMeasurementEntry(scanningIndex, measurement, accessPointMeasurementId, time);
    }

    private static MeasurementEntry createMeasurementEntry(
            int scanningIndex,
            Measurement measurement,
            long accessPointMeasurementId,
            long time) {
        // The int casts drop the fraction toward zero, so -67.8 dBm is stored as -67; only the
        // primary channel number is kept.
        return new MeasurementEntry(
            time,
            scanningIndex,
            accessPointMeasurementId,
            (int)measurement.getStationMeasurement().getSignalStrength().dBmValue(),
            (int)measurement.getStationMeasurement().getNoise().dBmValue(),
            measurement.getStationMeasurement().getChannel().getPrimaryNumber());
    }

    /**
     * Offset encoding: the time is the milliseconds from baseTime to the measurement's timestamp,
     * so a base of 10:00:00.000 and a measurement at 10:00:01.250 give 1250; the int index is
     * widened to a long id.
     */
    public static MeasurementEntry createMeasurementEntry(int scanningIndex, Measurement measurement, int accessPointMeasurementIndex, TimePoint baseTime) {
        long offset = TimeUtil.millisecondsFrom(baseTime.until(measurement.getTimestamp()).length());
        return createMeasurementEntry(scanningIndex, measurement, accessPointMeasurementIndex, offset);
    }

    /**
     * Inverse of the absolute encoding; the id is resolved by getObject and the time is read as
     * epoch milliseconds.
     */
    public static Measurement measurementFrom(MeasurementEntry entry, IdManager<AccessPointMeasurement> accessPointMeasurementIdManager) {
        return new DefaultMeasurement(
            accessPointMeasurementIdManager.getObject(entry.getAccessPointMeasurementId()),
            getStationMeasurement(entry));
    }

    private static StationMeasurement getStationMeasurement(MeasurementEntry entry) {
        Power noisePower = Power.dBm(entry.getNoise());
        // A stored noise of 0 dBm is read as no noise reading, so a real 0 dBm value comes back as
        // UnknownPower.
        if (noisePower.getValue() == 0) {
            noisePower = UnknownPower.getInstance();
        }
        return new StationMeasurement(
            TimePoint.from(entry.getTime()),
            Power.dBm(entry.getSignalStrength()),
            noisePower,
            Channel.fromNumber(entry.getChannel()));
    }

    /**
     * Inverse of the offset encoding; the time becomes baseTime plus the stored milliseconds, and
     * the MIMO data and information element bytes come from the caller because entries do not hold
     * them.
     */
    public static Measurement measurementFrom(MeasurementEntry entry, IdManager<AccessPointMeasurement> idManager, TimePoint baseTime, MimoData mimoData, byte[] informationElementBytes) {
        return new DefaultMeasurement(
            idManager.getObject(entry.getAccessPointMeasurementId()),
            getStationMeasurement(entry, baseTime, mimoData, informationElementBytes));
    }

    private static StationMeasurement getStationMeasurement(MeasurementEntry entry, TimePoint baseTime, MimoData mimoData, byte[] informationElementBytes) {
        Power noisePower = Power.dBm(entry.getNoise());
        if (noisePower.getValue() == 0) {
            noisePower = UnknownPower.getInstance();
        }
        return new StationMeasurement(
            baseTime.plus(Duration.milliseconds(entry.getTime())),
            Power.dBm(entry.getSignalStrength()),
            noisePower,
            Channel.fromNumber(entry.getChannel()),
            mimoData,
            informationElementBytes);
    }

}
