/*
 * Reads a binary WiFi track back into Scanning or Measurement objects, one packet at a time. The
 * stream starts with a two-byte version header, followed by a flat sequence of packets, each
 * opened by a one-byte type. START and END packets bracket scannings and measurements, and the
 * packets between them fill a StationMeasurementBuilder. A single inner ParserContext carries
 * state between calls, and both reading modes consume the same input and state. Items therefore
 * come out strictly in stream order. Reaching the end of the stream closes it and yields null,
 * which is how iteration ends.
 */
package com.sellenia.sitesurvey.project.json.wifitrack;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.stream.StreamUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurementBuilder;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * A utility for reading WiFi tracks in binary format.
 */
public class WifiTrackBinaryReader implements Closeable {

    private final DataInputStream inputStream;
    private final IdManager<AccessPointMeasurement> apmIdManager;
    /**
     * This list is indexed by the scanning index stored in each START_SCANNING packet. It is only
     * read when whole scannings are built, so it may be empty when only measurements are read.
     */
    private final Optional<List<TimeInterval>> scanningTimeIntervals;
    /**
     * This unit is attached to every built Scanning. Like the intervals, it is only read when
     * scannings are built.
     */
    private final Optional<ScanningUnit> scanningUnit;
    /**
     * TIME packets store milliseconds relative to this value.
     */
    private final long surveyStartedAtMillis;
    private final ParserContext parserContext;

    public WifiTrackBinaryReader(DataInputStream inputStream, IdManager<AccessPointMeasurement> apmIdManager,
            Optional<List<TimeInterval>> scanningTimeIntervals, Optional<ScanningUnit> scanningUnit, long surveyStartedAtMillis) {
        this.inputStream = inputStream;
        this.apmIdManager = apmIdManager;
        this.scanningTimeIntervals = scanningTimeIntervals;
        this.scanningUnit = scanningUnit;
        this.surveyStartedAtMillis = surveyStartedAtMillis;
        this.parserContext = new ParserContext();
    }

    /**
     * Reads next scanning, or null if no more scannings present.
     *
     * @throws IOException if invalid format.
     */
    public Scanning readNextScanning() throws IOException {
        try {
            // Consumes every packet up to and including the next END_SCANNING. Measurements inside
            // are collected into the scanning being built.
            while (parserContext.parseNextPacket(inputStream, false) != WifiTrackPacketType.END_SCANNING) {}
            return parserContext.parsedScanning;
        } catch (EOFException ex) {
            close();
            return null;
        }
    }

    /**
     * Reads next measurement, or null if no more measurements present.
     *
     * @throws IOException if invalid format.
     */
    public Measurement readNextMeasurement() throws IOException {
        try {
            // Passing true skips building the Scanning, so neither the time intervals nor the
            // scanning unit need to be present. Scanning boundaries are still checked.
            while (parserContext.parseNextPacket(inputStream, true) != WifiTrackPacketType.END_MEASUREMENT) {}
            return parserContext.parsedMeasurement;
        } catch (EOFException ex) {
            close();
            return null;
        }
    }

    /**
     * Closes the underlying stream. This is done automatically when the whole stream is
     * consumed.
     */
    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    public Iterator<Scanning> asScanningInterator() {
        return new TrackItemIterator<Scanning>() {
            @Override
            protected Scanning getNextItem() throws IOException {
                return readNextScanning();
            }
        };
    }

    public Iterator<Measurement> asMeasurementInterator() {
        return new TrackItemIterator<Measurement>() {
            @Override
            protected Measurement getNextItem() throws IOException {
                return readNextMeasurement();
            }
        };
    }

    public Stream<Scanning> scannings() {
        // Both stream views are tied to this reader as their closeable resource and draw from the
        // same input and parser state.
        return StreamUtils.fromAutoCloseable(asScanningInterator(), this);
    }

    public Stream<Measurement> measurements() {
        return StreamUtils.fromAutoCloseable(asMeasurementInterator(), this);
    }

    /**
     * Packet-level state machine shared by both reading modes. Its fields persist across
     * parseNextPacket calls, so one item can span many calls.
     */
    private class ParserContext {
        private WifiTrackHeader header = null;

        /**
         * -1 means no scanning is open. Any other value is the index read from the open
         * START_SCANNING packet.
         */
        private int scanningIndex = -1;
        private AccessPointMeasurement apm = null;
        /**
         * Non-null only between START_MEASUREMENT and END_MEASUREMENT. Field packets outside that
         * window fail in ensureHasBuilder.
         */
        private StationMeasurementBuilder builder = null;
        private Measurement parsedMeasurement = null;
        private List<Measurement> parsedMeasurements = null;
        private Scanning parsedScanning = null;

        /**
         * Parses the next packet from the stream, reading the header first if not yet read.
         *
         * @return The type of the parsed packet.
         *
         * @throws IOException If the stream is corrupt or of unsupported version
         */
        private WifiTrackPacketType parseNextPacket(DataInputStream dataInputStream, boolean skipScannings) throws IOException {
            // The header is read lazily on the first packet, so the version check happens before
            // any packet data is interpreted.
            if (this.header == null) {
                readHeader();
            }

            WifiTrackPacketType type = WifiTrackPacketType.readFrom(inputStream);

            switch (type) {
                case START_SCANNING:
                    // Scannings cannot nest.
                    if (scanningIndex != -1) {
                        throw new IOException("Unexpected start of scanning in the middle of an existing scanning");
                    }
                    parsedScanning = null;
                    scanningIndex = inputStream.readInt();
                    parsedMeasurements = new ArrayList<>();
                    break;

                case START_MEASUREMENT:
                    parsedMeasurement = null;
                    builder = new StationMeasurementBuilder();
                    break;

                case TIME:
                    // The stored offset is added back to the survey start. For example, a start of
                    // 1000 ms and a stored 3500 give a timestamp at 4500 ms.
                    ensureHasBuilder().timestamp(TimePoint.from(surveyStartedAtMillis + inputStream.readInt()));
                    break;

                case APM_INDEX:
                    ensureHasBuilder();
                    // The index is a signed 16-bit value, matching the writer's writeShort, and is
                    // resolved against the shared IdManager. An unknown index means the track and
                    // the project disagree.
                    Integer apmIndex = (int)inputStream.readShort();
                    apm = apmIdManager.getObject(apmIndex);
                    if (apm == null) {
                        throw new IOException("Measurement refers to nonexistent access point measurement by index: " + apmIndex.toString());
                    }
                    break;

                case RSSI:
                    // Power is one signed byte of whole dBm; see readPower.
                    ensureHasBuilder().signal(readPower());
                    break;

                case NOISE:
                    ensureHasBuilder().noise(readPower());
                    break;

                case CHANNEL:
                    ensureHasBuilder().channel(Channel.fromNumber(inputStream.readShort()));
                    break;

                case INFORMATION_ELEMENTS:
                    int length = readLength(inputStream);
                    // This is the same 2048-byte cap the writer enforces, and it bounds the
                    // allocation below.
                    if (length > 2 * 1024) {
                        throw new IOException("Unsupported information element size: " + length);
                    }
                    byte[] ies = new byte[length];
                    inputStream.readFully(ies);
                    ensureHasBuilder().informationElementBytes(ies);
                    break;

                case END_MEASUREMENT:
                    if (apm == null) {
                        throw new IOException("No access point measurement for measurement");
                    }
                    // The measurement is both returned to measurement readers and appended to the
                    // open scanning. Resetting the builder means later field packets need a new
                    // START_MEASUREMENT.
                    parsedMeasurement = new DefaultMeasurement(apm, ensureHasBuilder().build());
                    parsedMeasurements.add(parsedMeasurement);
                    builder = null;
                    break;

                case END_SCANNING:
                    if (scanningIndex == -1) {
                        throw new IOException("Unexpected end of scanning that was never started");
                    }
                    if (!skipScannings) {
                        // Measurements are copied into a fresh list before the open scanning is
                        // cleared. The index picks the time interval, so index 2 takes the third
                        // entry of the interval list.
                        parsedScanning = new Scanning(scanningTimeIntervals.get().get(scanningIndex), new DefaultMeasurementList(new ArrayList<>(parsedMeasurements)), scanningUnit.get());
                    }
                    scanningIndex = -1;
                    parsedMeasurements = null;
                    break;

                default:
                    // Unknown packet types, including UNKNOWN itself, are taken to carry a length
                    // prefix followed by that many payload bytes. Those bytes are skipped so types
                    // this reader does not know can be passed over.
                    int toDiscard = readLength(inputStream);
                    if (toDiscard > 1024 * 1024) {
                        throw new IOException("Encountered an unknown packet which is larger than 1MB: " + toDiscard);
                    }
                    inputStream.read(new byte[toDiscard]);
            }

            return type;
        }

        /**
         * Reads the header from the stream unless it has already been read.
         *
         * @return The header instance.
         *
         * @throws IOException If the header is corrupt or appears to be for a stream of unsupported version
         */
        public WifiTrackHeader readHeader() throws IOException {
            if (header == null) {
                header = WifiTrackHeader.readFrom(inputStream);
                // Only the major version must match; any minor version is accepted.
                if (header.getMajorVersion() != WifiTrackHeader.VERSION_MAJOR) {
                    throw new IOException("WiFi track version not supported: " + header.getMajorVersion() + "." + header.getMinorVersion());
                }
            }
            return header;
        }

        /**
         * Decodes the writer's variable length. A first byte under 128 is the length itself.
         * Otherwise, its low 7 bits and three more bytes form a 31-bit big-endian value; for
         * example, bytes 80 00 00 C8 give 200.
         */
        private int readLength(DataInputStream dataInputStream) throws IOException {
            int length = inputStream.readUnsignedByte();
            if (length >= 128) {
                length = (length & 0x7F) << 24;
                length |= inputStream.readUnsignedByte() << 16;
                length |= inputStream.readUnsignedByte() << 8;
                length |= inputStream.readUnsignedByte();
            }
            return length;
        }

        private Power readPower() throws IOException {
            // Sign extension keeps negative dBm values; for example, byte 0xB0 reads as -80.
            return Power.dBm((int)inputStream.readByte());
        }

        private StationMeasurementBuilder ensureHasBuilder() throws IOException {
            if (builder == null) {
                throw new IOException("Measurement not properly wrapped inside START_MEASUREMENT and END_MEASUREMENT");
            }
            return builder;
        }
    }

}
