/*
 * Decodes a binary BLE scan track into BleMeasurement objects, one for each
 * START_MEASUREMENT…END_MEASUREMENT group of typed packets. The inner ParserContext keeps the
 * parse state between calls: the header (read lazily before the first packet), the current
 * builder, the last resolved device measurement and the last finished measurement.
 * readNextMeasurement drives it packet by packet until a measurement ends, and the iterator and
 * stream views call it repeatedly. Device measurements are not stored inline; each APM_INDEX
 * packet names one by a short index, which is resolved through the IdManager given at
 * construction.
 */
package com.sellenia.sitesurvey.project.json.bletrack;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.stream.StreamUtils;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleStationMeasurementBuilder;
import com.sellenia.sitesurvey.model.ble.survey.scanning.DefaultBleMeasurement;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.json.wifitrack.TrackItemIterator;
import com.sellenia.wifi.physics.Power;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.stream.Stream;

public class BleTrackBinaryReader implements Closeable {

	private final DataInputStream inputStream;
	/**
	 * Resolves APM_INDEX values to device measurements; an index with no object fails the parse.
	 */
	private final IdManager<BleDeviceMeasurement> apmIdManager;
	/**
	 * Base time for TIME packets, which hold a millisecond offset from this value.
	 */
	private final long surveyStartedAtMillis;
	private final ParserContext parserContext;

	public BleTrackBinaryReader(DataInputStream inputStream,
			IdManager<BleDeviceMeasurement> apmIdManager,
			long surveyStartedAtMillis) {
		this.inputStream = inputStream;
		this.apmIdManager = apmIdManager;
		this.surveyStartedAtMillis = surveyStartedAtMillis;
		this.parserContext = new ParserContext();
	}
	
	/**
	 * Returns the next complete measurement, or null at end of input. Any EOFException, including
	 * one thrown partway through a measurement, closes the stream and yields null, so callers see
	 * end of data rather than an error.
	 */
	public BleMeasurement readNextMeasurement() throws IOException {
		try {
			while (parserContext.parseNextPacket(inputStream, true) != BleTrackPacketType.END_MEASUREMENT)
				;
			return parserContext.parsedMeasurement;
		}
		catch (EOFException ex) {
			close();
			return null;
		}
	}
	
	@Override
	public void close() throws IOException {
		inputStream.close();
	}

	public Iterator<BleMeasurement> asMeasurementInterator() {
		return new TrackItemIterator<BleMeasurement>() {
			@Override
			protected BleMeasurement getNextItem() throws IOException {
				return readNextMeasurement();
			}
		};
	}
	
	public Stream<BleMeasurement> measurements() {
		return StreamUtils.fromAutoCloseable(asMeasurementInterator(), this);
	}

	/**
	 * Mutable parse state. builder is non-null only between START_MEASUREMENT and END_MEASUREMENT.
	 * apm is never cleared, so it keeps the value from the last APM_INDEX packet across
	 * measurements.
	 */
	private class ParserContext {
		private BleTrackHeader header;
		private BleDeviceMeasurement apm;
		private BleStationMeasurementBuilder builder;
		private BleMeasurement parsedMeasurement;
		
		public ParserContext() {
			this.header = null;
			this.apm = null;
			this.builder = null;
			this.parsedMeasurement = null;
		}
		
		/**
		 * Reads the header if needed, then one packet.
		 * 
		 * @return the type of the parsed packet
		 */
		private BleTrackPacketType parseNextPacket(DataInputStream inputStream, boolean forceSingleMeasurement) throws IOException {
			// The header comes first in the stream, so it is consumed before the first packet is
			// read.
			if (this.header == null) {
				readHeader();
			}
			BleTrackPacketType type = BleTrackPacketType.readFrom(BleTrackBinaryReader.this.inputStream);
			switch (type) {
			case START_MEASUREMENT:
				this.parsedMeasurement = null;
				this.builder = new BleStationMeasurementBuilder();
				break;
			case TIME:
				// Example: with surveyStartedAtMillis 1,000,000 and an offset of 2,500 read here,
				// the timestamp is 1,002,500 ms.
				ensureHasBuilder().timestamp(TimePoint.from(surveyStartedAtMillis + BleTrackBinaryReader.this.inputStream.readInt()));
				break;
			case APM_INDEX:
				ensureHasBuilder();
				// readShort is signed, so indexes range from -32768 to 32767.
				Integer apmIndex = (int)BleTrackBinaryReader.this.inputStream.readShort();
				apm = apmIdManager.getObject(apmIndex.intValue());
				if (apm == null) {
					throw new IOException("BleMeasurement refers to nonexistent BleDeviceMeasurement by index: " + apmIndex.toString());
				}
				break;
			case RSSI:
				ensureHasBuilder().signal(readPower());
				break;
			case AD_TYPE_ELEMENTS:
				int length = readLength(BleTrackBinaryReader.this.inputStream);
				// AdType payloads above 2048 bytes are rejected, the same limit the writer
				// enforces.
				if (length > 2048) {
					throw new IOException("Unsupported AdType element size: " + length);
				}
				byte[] adTypeElements = new byte[length];
				BleTrackBinaryReader.this.inputStream.readFully(adTypeElements);
				ensureHasBuilder().bleAdTypeElementBytes(adTypeElements);
				break;
			case END_MEASUREMENT:
				// This check fails only if no APM_INDEX packet has been seen since the reader was
				// created, because apm is not reset on START_MEASUREMENT.
				if (apm == null) {
					throw new IOException("No access point measurement for measurement");
				}
				this.parsedMeasurement = new DefaultBleMeasurement(apm, ensureHasBuilder().build());
				// Clearing the builder makes any data packet before the next START_MEASUREMENT
				// fail in ensureHasBuilder.
				this.builder = null;
				break;
			default:
				// Unknown packet types carry a length prefix, so their payload can be skipped; the
				// 1 MiB cap bounds the buffer allocated for it.
				int toDiscard = readLength(BleTrackBinaryReader.this.inputStream);
				if (toDiscard > 1_048_576) {
					throw new IOException("Encountered an unknown packet which is larger than 1MB: " + toDiscard);
				}
				BleTrackBinaryReader.this.inputStream.readFully(new byte[toDiscard]);
			}
			return type;
		}

		public BleTrackHeader readHeader() throws IOException {
			if (this.header == null) {
				this.header = BleTrackHeader.readFrom(BleTrackBinaryReader.this.inputStream);
				// Only major version 1 is accepted; the minor version is read but not checked.
				if (this.header.getMajorVersion() != 1) {
					throw new IOException("BLE track version not supported: " + this.header.getMajorVersion() + '.' + this.header.getMinorVersion());
				}
			}
			return this.header;
		}

		/**
		 * Lengths below 128 take one byte. Otherwise the high bit of the first byte flags a
		 * four-byte big-endian length whose top bit is dropped: bytes 80 00 01 2C give 0x0000012C,
		 * which is 300.
		 */
		private int readLength(DataInputStream inputStream) throws IOException {
			int length = BleTrackBinaryReader.this.inputStream.readUnsignedByte();
			if (length >= 128) {
				length &= 0x7f;
				length <<= 24;
				length |= BleTrackBinaryReader.this.inputStream.readUnsignedByte() << 16;
				length |= BleTrackBinaryReader.this.inputStream.readUnsignedByte() << 8;
				length |= BleTrackBinaryReader.this.inputStream.readUnsignedByte();
			}
			return length;
		}

		private Power readPower() throws IOException {
			// RSSI is stored as one signed byte in dBm, from -128 to 127.
			return Power.dBm(BleTrackBinaryReader.this.inputStream.readByte());
		}
		
		/**
		 * Guards every packet that adds to a measurement, so such packets outside a START/END pair
		 * fail with IOException.
		 */
		private BleStationMeasurementBuilder ensureHasBuilder() throws IOException {
			if (this.builder == null) {
				throw new IOException("BleMeasurement not properly wrapped inside START_MEASUREMENT and END_MEASUREMENT");
			}
			return this.builder;
		}
	}

}
