/*
 * Serializes scannings and their measurements into the packet stream that WifiTrackBinaryReader
 * parses. A caller writes the header first, then either whole scannings via write, or its own
 * sequence of startScanning, writeMeasurement and endScanning calls. Access point measurements are
 * not written inline. Each is replaced by a small index recorded in the caller's map, so the same
 * mapping is needed to read the track back.
 */
package com.sellenia.sitesurvey.project.json.wifitrack;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.physics.Power;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * A utility for writing WiFi tracks in binary format.
 */
public class WifiTrackBinaryWriter {

    private static final int MAX_IE_LENGTH = 2 * 1024;
    private static final int FOUR_BYTE_LENGTH_THRESHOLD = 128;
    private static final int SET_FOUR_BYTE_LENGTH_MASK = 0x80000000;

    private final DataOutputStream outputStream;
    /**
     * Shared with the caller and grown as new access point measurements are met. Indices run 0, 1,
     * 2 and onward in first-seen order.
     */
    private final Map<AccessPointMeasurement, Integer> apmIndexMap;
    private final long surveyStartedAtMillis;
    /**
     * Written in each START_SCANNING and advanced at each END_SCANNING, so scannings are numbered
     * 0, 1, 2 in write order. The reader uses this number to pick the scanning's time interval.
     */
    private int scanningIndex = 0;

    public WifiTrackBinaryWriter(DataOutputStream outputStream, Map<AccessPointMeasurement, Integer> apmIndexMap,
            long surveyStartedAtMillis) {

        this.outputStream = outputStream;
        this.apmIndexMap = apmIndexMap;
        this.surveyStartedAtMillis = surveyStartedAtMillis;
    }

    /**
     * Writes the given header to the stream.
     */
    public void writeHeader(WifiTrackHeader header) throws IOException {
        header.writeTo(outputStream);
    }

    /**
     * Writes given scanning to the stream.
     *
     * @throws IOException Whenever IO or scanning format problem occurs.
     */
    public void write(Scanning scanning) throws IOException {
        Iterator<Measurement> measurementIt = scanning.measurements();

        startScanning();

        while (measurementIt.hasNext()) {
            writeMeasurement(measurementIt.next());
        }

        endScanning();
    }

    public void startScanning() throws IOException {
        outputStream.writeByte(WifiTrackPacketType.START_SCANNING.getId());
        outputStream.writeInt(scanningIndex);
    }

    public void endScanning() throws IOException {
        outputStream.writeByte(WifiTrackPacketType.END_SCANNING.getId());
        scanningIndex += 1;
    }

    public void writeMeasurement(Measurement measurement) throws IOException {
        outputStream.writeByte(WifiTrackPacketType.START_MEASUREMENT.getId());
        outputStream.writeByte(WifiTrackPacketType.TIME.getId());
        // The timestamp is stored as a 32-bit millisecond offset from the survey start. The cast
        // keeps only the low 32 bits of the difference.
        outputStream.writeInt((int)(measurement.getTimestamp().asJavaUtilDate().getTime() - surveyStartedAtMillis));

        // An unseen access point measurement gets the current map size as its index; for example,
        // the third distinct one gets index 2.
        Integer apmIndex = apmIndexMap.computeIfAbsent(measurement.getAccessPointMeasurement(), (apm) -> Integer.valueOf(apmIndexMap.size()));
        outputStream.writeByte(WifiTrackPacketType.APM_INDEX.getId());
        outputStream.writeShort(apmIndex);

        // Unknown signal, noise and channel values are omitted entirely, and the reader then
        // leaves those builder fields unset.
        if (measurement.getStationMeasurement().getSignalStrength().isKnown()) {
            outputStream.writeByte(WifiTrackPacketType.RSSI.getId());
            writePower(measurement.getStationMeasurement().getSignalStrength());
        }

        if (measurement.getStationMeasurement().getNoise().isKnown()) {
            outputStream.writeByte(WifiTrackPacketType.NOISE.getId());
            writePower(measurement.getStationMeasurement().getNoise());
        }

        if (measurement.getStationMeasurement().getChannel().isKnown()) {
            outputStream.writeByte(WifiTrackPacketType.CHANNEL.getId());
            outputStream.writeShort(measurement.getStationMeasurement().getChannel().getPrimaryNumber());
        }

        // Null and empty element arrays write no packet. An array over 2048 bytes is refused
        // before any of its bytes are written, though earlier packets of this measurement are
        // already in the stream.
        if (measurement.getStationMeasurement().getInformationElementBytes() != null && measurement.getStationMeasurement().getInformationElementBytes().length > 0) {
            if (measurement.getStationMeasurement().getInformationElementBytes().length > MAX_IE_LENGTH) {
                throw new IOException("Measurement has more than 2048 bytes of information elements. This is not supported.");
            }
            outputStream.writeByte(WifiTrackPacketType.INFORMATION_ELEMENTS.getId());
            writeLength(measurement.getStationMeasurement().getInformationElementBytes().length);
            outputStream.write(measurement.getStationMeasurement().getInformationElementBytes());
        }

        // write(int) emits the low byte, the same single byte writeByte would.
        outputStream.write(WifiTrackPacketType.END_MEASUREMENT.getId());
    }

    /**
     * Lengths under 128 take one byte. Larger ones take four bytes with the top bit set as a flag;
     * for example, 200 becomes 80 00 00 C8.
     */
    private void writeLength(int length) throws IOException {
        if (length < FOUR_BYTE_LENGTH_THRESHOLD) {
            outputStream.writeByte(length);
        } else {
            outputStream.writeInt(length |= SET_FOUR_BYTE_LENGTH_MASK);
        }
    }

    private void writePower(Power power) throws IOException {
        // Power is rounded to whole dBm and clamped to a signed byte. For example, -130.4 becomes
        // -130 and then -128, and 127.6 rounds to 128 and then clamps to 127.
        double rssi = Math.round(power.dBmValue());
        if (rssi < Byte.MIN_VALUE) {
            rssi = Byte.MIN_VALUE;
        } else if (rssi > Byte.MAX_VALUE) {
            rssi = Byte.MAX_VALUE;
        }
        outputStream.writeByte((int)rssi);
    }

}
