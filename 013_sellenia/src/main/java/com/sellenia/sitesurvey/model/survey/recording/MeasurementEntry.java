/*
 * Holds one legacy measurement record and converts it to and from a fixed 32-byte big-endian
 * layout. The fields are time (8 bytes), scanning index (4), access point measurement id (8),
 * signal (4), noise (4) and channel (4). The stream carries no field markers, so write and read
 * must keep the same field order. iterate reads entries this way until the stream ends.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * One measurement of a track in the older (legacy) binary track format: when (epoch milliseconds,
 * or milliseconds from the survey start), in which scanning, of which access point measurement,
 * signal and noise in whole dBm and the primary channel number.
 */
public class MeasurementEntry {

    private final long time;
    private final int scanningIndex;
    private final long accessPointMeasurementId;
    private final int signalStrength;
    private final int noise;
    private final int channel;

    public MeasurementEntry(long time, int scanningIndex, long accessPointMeasurementId, int signalStrength, int noise,
                            int channel) {
        this.time = time;
        this.scanningIndex = scanningIndex;
        this.accessPointMeasurementId = accessPointMeasurementId;
        this.signalStrength = signalStrength;
        this.noise = noise;
        this.channel = channel;
    }

    public void write(DataOutputStream out) throws IOException {
        // Example: a time of 1000 is written first as the eight bytes 00 00 00 00 00 00 03 E8.
        out.writeLong(time);
        out.writeInt(scanningIndex);
        out.writeLong(accessPointMeasurementId);
        out.writeInt(signalStrength);
        out.writeInt(noise);
        out.writeInt(channel);
    }

    public static MeasurementEntry read(DataInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the reads follow the constructor's parameter
        // order, which matches the order used in write.
        return new MeasurementEntry(in.readLong(), in.readInt(), in.readLong(), in.readInt(), in.readInt(),
                in.readInt());
    }

    public static Iterator<MeasurementEntry> iterate(InputStream in) {
        // The stream is buffered for the many small reads. Neither this method nor the iterator
        // closes it, so closing stays the caller's job.
        return BinaryFileEntryIterator.createMeasurementEntryIterator(new DataInputStream(new BufferedInputStream(in)));
    }

    public long getTime() {
        return time;
    }

    public int getScanningIndex() {
        return scanningIndex;
    }

    public long getAccessPointMeasurementId() {
        return accessPointMeasurementId;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getNoise() {
        return noise;
    }

    public int getChannel() {
        return channel;
    }
}
