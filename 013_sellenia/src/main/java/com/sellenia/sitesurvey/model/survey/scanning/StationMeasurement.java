/*
 * Holds one station-side reading: timestamp, signal and noise power, channel, MIMO data and the
 * information elements sent with it. The constructor checks the four core values for null and
 * parses the raw element bytes once. It keeps both the parsed set and a lookup built from it, so
 * the getters never parse again. Equality and hashing cover the parsed element set, not the stored
 * bytes.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericStationMeasurement;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.InformationElementParser;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.Power;

import java.io.ByteArrayOutputStream;
import java.util.Set;

public class StationMeasurement implements GenericStationMeasurement {

	private final TimePoint timestamp;
	private final Power signalStrength;
	private final Power noise;
	private final Channel channel;
	private final MimoData mimoData;
	/**
	 * Holds the bytes the parser wrote out, not the array that was passed in.
	 */
	private byte[] informationElementBytes;
	private final InformationElementLookup informationElementByClassLookup;
	private Set<InformationElement> informationElements;
	
	/**
	 * Uses NullMimoData and no element bytes, which gives an empty parsed set.
	 */
	public StationMeasurement(TimePoint timestamp, Power signalStrength, Power noise, Channel channel) {
		this(timestamp, signalStrength, noise, channel, NullMimoData.getInstance(), new byte[]{});
	}
	
	/**
	 * mimoData is not checked for null. informationElementBytes must not be null, since its length
	 * sizes the output buffer.
	 */
	public StationMeasurement( 
			TimePoint timestamp, 
			Power signalStrength, 
			Power noise, 
			Channel channel, 
			MimoData mimoData, 
			byte[] informationElementBytes 
	) {
		if (timestamp == null) {
			throw new IllegalArgumentException("timestamp null");
		}
		if (signalStrength == null) {
			throw new IllegalArgumentException("signalStrength null");
		}
		if (noise == null) {
			throw new IllegalArgumentException("noise null");
		}
		if (channel == null) {
			throw new IllegalArgumentException("channel");
		}
		this.timestamp = timestamp;
		this.signalStrength = signalStrength;
		this.noise = noise;
		this.channel = channel;
		this.mimoData = mimoData;
		// The parser is given this stream as its output, and whatever it writes there becomes the
		// stored byte array.
		ByteArrayOutputStream parsedBytes = new ByteArrayOutputStream(informationElementBytes.length);
		this.informationElements = InformationElementParser.DEFAULT_PARSER_DYNAMIC.parse(
				informationElementBytes, false, parsedBytes
		);
		this.informationElementBytes = parsedBytes.toByteArray();
		// Built from the parsed set, so getIELookup serves elements without parsing again.
		this.informationElementByClassLookup = new InformationElementLookup(informationElements);
	}

	@Override
	public TimePoint getTimestamp() {
		return timestamp;
	}

	@Override
	public Power getSignalStrength() {
		return signalStrength;
	}

	public Power getNoise() {
		return noise;
	}

	public Channel getChannel() {
		return channel;
	}

	public Frequency getFrequency() {
		return getChannel().getPrimaryFrequency();
	}

	public MimoData getMimoData() {
		return mimoData;
	}
	
	@Override
	public boolean hasGreaterSignalStrength(final GenericStationMeasurement stationMeasurement) {
		// Only a strictly greater raw value counts, so two equal readings give false in both
		// directions.
		return this.signalStrength.getValue() > stationMeasurement.getSignalStrength().getValue();
	}

	public boolean satisfies(final Power threshold) {
		// A reading equal to the threshold passes, because a compareTo result of zero is accepted.
		return getSignalStrength().compareTo(threshold) >= 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((channel == null) ? 0 : channel.hashCode());
		result = prime * result
				+ ((informationElements == null) ? 0 : informationElements.hashCode());
		result = prime * result + ((mimoData == null) ? 0 : mimoData.hashCode());
		result = prime * result + ((noise == null) ? 0 : noise.hashCode());
		result = prime * result + ((signalStrength == null) ? 0 : signalStrength.hashCode());
		result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (!obj.getClass().equals(this.getClass())) {
			return false;
		}
		StationMeasurement that = (StationMeasurement)obj;
		return 
			that.timestamp.equals(this.timestamp) &&
			that.signalStrength.equals(this.signalStrength) &&
			that.noise.equals(this.noise) &&
			that.channel.equals(this.channel) &&
			that.mimoData.equals(this.mimoData) && 
			that.informationElements.equals(this.informationElements);
	}

	@Override
	public String toString() {
		return "<" + timestamp + ", " + signalStrength + ", " + noise + ", " + channel + ", mimo: " + mimoData + ">";
	}

	public byte[] getInformationElementBytes() {
		// Returns the internal array itself, so changes a caller makes show up in this object.
		return informationElementBytes;
	}

	public InformationElementLookup getIELookup() {
		return informationElementByClassLookup;
	}
	
}
