/*
 * Encodes BleMeasurements as the packet sequence the reader decodes. Each measurement is written
 * as a START_MEASUREMENT marker, a TIME offset, an APM_INDEX, optional RSSI and AdType packets,
 * and an END_MEASUREMENT marker. writeHeader must be called once before any measurement, because
 * the reader expects the header first. Device measurements are written as indexes taken from the
 * shared apmIndexMap.
 */
package com.sellenia.sitesurvey.project.json.bletrack;

import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.wifi.physics.Power;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class BleTrackBinaryWriter {
	private static final int MAX_ADTYPE_LENGTH = 2048;
	private static final int FOUR_BYTE_LENGTH_THRESHOLD = 0x80;
	private static final int SET_FOUR_BYTE_LENGTH_MASK = 0x80000000;
	private final DataOutputStream outputStream;
	private final Map<BleDeviceMeasurement, Integer> apmIndexMap;
	private final long surveyStartedAtMillis;
	
	public BleTrackBinaryWriter(DataOutputStream outputStream, Map<BleDeviceMeasurement, Integer> apmIndexMap, long surveyStartedAtMillis) {
		this.outputStream = outputStream;
		this.apmIndexMap = apmIndexMap;
		this.surveyStartedAtMillis = surveyStartedAtMillis;
	}

	public void writeHeader(BleTrackHeader header) throws IOException {
		header.writeTo(this.outputStream);
	}

	public void write(BleScanning scanning) throws IOException {
		Iterator<BleMeasurement> measurementIt = scanning.measurements();
		while (measurementIt.hasNext()) {
			writeMeasurement(measurementIt.next());
		}
	}

	public void writeMeasurement(BleMeasurement measurement) throws IOException {
		this.outputStream.writeByte(BleTrackPacketType.START_MEASUREMENT.getId());
		this.outputStream.writeByte(BleTrackPacketType.TIME.getId());
		// The offset from survey start is cast to int, which keeps only the low 32 bits. It stays
		// exact only for offsets within the int range of milliseconds, about 24.8 days.
		this.outputStream.writeInt((int)(measurement.getTimestamp().asJavaUtilDate().getTime() - this.surveyStartedAtMillis));
		// A device measurement not yet in the map gets the map's current size as its index, so new
		// entries are numbered 0, 1, 2 in order of first appearance. The index is written as a
		// short.
		Integer apmIndex = this.apmIndexMap.computeIfAbsent(measurement.getAccessPointMeasurement(), apm -> new Integer(this.apmIndexMap.size()));
		this.outputStream.writeByte(BleTrackPacketType.APM_INDEX.getId());
		this.outputStream.writeShort(apmIndex);
		// An unknown signal strength is left out rather than written, so the reader's builder gets
		// no signal for this measurement.
		if (measurement.getStationMeasurement().getSignalStrength().isKnown()) {
			this.outputStream.writeByte(BleTrackPacketType.RSSI.getId());
			writePower(measurement.getStationMeasurement().getSignalStrength());
		}
		// Null or empty AdType bytes produce no packet. More than 2048 bytes throws before any
		// byte of this packet is written, though the earlier packets of the measurement are
		// already out.
		if (measurement.getStationMeasurement().getBleAdTypeElementBytes() != null && measurement.getStationMeasurement().getBleAdTypeElementBytes().length > 0) {
			if (measurement.getStationMeasurement().getBleAdTypeElementBytes().length > MAX_ADTYPE_LENGTH) {
				throw new IOException("Measurement has more than 2048 bytes of AdType elements. This is not supported.");
			}
			this.outputStream.writeByte(BleTrackPacketType.AD_TYPE_ELEMENTS.getId());
			writeLength(measurement.getStationMeasurement().getBleAdTypeElementBytes().length);
			this.outputStream.write(measurement.getStationMeasurement().getBleAdTypeElementBytes());
		}
		this.outputStream.write(BleTrackPacketType.END_MEASUREMENT.getId());
	}
	
	private void writeLength(int length) throws IOException {
		// Mirror of the reader's readLength: 300 becomes 0x8000012C, written as bytes 80 00 01 2C.
		if (length < FOUR_BYTE_LENGTH_THRESHOLD) {
			this.outputStream.writeByte(length);
		} else {
			length |= SET_FOUR_BYTE_LENGTH_MASK;
			this.outputStream.writeInt(length);
		}
	}

	private void writePower(Power power) throws IOException {
		// Rounds to whole dBm and clamps to the signed byte range; for example, -130.4 rounds to
		// -130 and is then clamped to -128.
		double rssi = Math.round(power.dBmValue());
		if (rssi < Byte.MIN_VALUE) {
			rssi = Byte.MIN_VALUE;
		} else if (rssi > Byte.MAX_VALUE) {
			rssi = Byte.MAX_VALUE;
		}
		this.outputStream.writeByte((int)rssi);
	}
}
