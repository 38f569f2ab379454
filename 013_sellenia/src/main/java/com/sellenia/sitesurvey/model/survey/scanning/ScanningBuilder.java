/*
 * Collects Wi-Fi scan measurements in time order and turns them into a Scanning that covers a
 * closed interval from begin to end. A begin call must come first, because it sets beginTime and
 * the running currentTime. The duration-based measurement calls and end both advance from
 * currentTime, which is null until begin is called. Raw readings go through createMeasurement,
 * which pairs an access point measurement with a station measurement. measureAtTime then appends
 * each one when it is not earlier than currentTime, and inserts it at its sorted place otherwise.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ScanningBuilder {
	private static final Logger LOGGER = Logger.getLogger(ScanningBuilder.class);

	private TimePoint beginTime;
	private TimePoint endTime;
	/**
	 * Time of the latest in-order event. Only begin, end, measureAfterDuration and a non-earlier
	 * measureAtTime move it; out-of-order inserts and measure(Measurement) leave it unchanged.
	 */
	private TimePoint currentTime; 
	/**
	 * Stays sorted by timestamp only while entries come through measureAtTime or the
	 * duration-based calls, because measure(Measurement) appends as is.
	 */
	private List<Measurement> measurements = new LinkedList<Measurement>(); 
	private ScanningUnit scanningUnit;
	/**
	 * Picks the band from frequency, data rates and channel for the raw-array measureAtTime.
	 */
	private RateBandit rateBandit = new RateBandit();
	private final List<Channel> recentChannels = new ArrayList<>();
	
	/**
	 * Leaves currentTime and beginTime null, so begin must be called before any duration-based
	 * call or build.
	 */
	public ScanningBuilder() {
	}
	
	public ScanningBuilder(TimePoint beginTime) {
		this.begin(beginTime, UnknownScanningUnit.getInstance());
	}
	
	public ScanningBuilder begin(TimePoint beginTime) {
		return begin(beginTime, UnknownScanningUnit.getInstance());
	}
	
	public ScanningBuilder begin(TimePoint beginTime, ScanningUnit scanningUnit) {
		this.beginTime = beginTime;
		updateCurrentTime(beginTime);
		this.scanningUnit = scanningUnit;
		return this;
	}
	
	/**
	 * Ends the scan the given duration after the last in-order event; for example, a last
	 * measurement at 12 s plus 3 s ends at 15 s.
	 */
	public ScanningBuilder end(Duration durationSinceLastEvent) {
		updateCurrentTime( durationSinceLastEvent );
		this.endTime = currentTime;
		return this;
	}
	
	public ScanningBuilder end(TimePoint endTime) {
		updateCurrentTime( endTime );
		this.endTime = currentTime;
		return this;
	}

	/**
	 * Needs both begin and end first, as the closed interval is built from beginTime and endTime.
	 */
	public Scanning build() {
        return new Scanning(
                createScanningInterval(), 
                measurements.iterator(),
                scanningUnit 
        );
	}

	private TimeInterval createScanningInterval() {
		return TimeInterval.closed(beginTime, endTime);
	}
	
	public ScanningBuilder measureAfterDuration( 
			Duration interval, 
			double signalStrengthInDBm, 
			double noiseInDBm, 
			int stationChannelNumber, 
			MACAddress accessPointMacAddress, 
			String ssid,
			int accessPointChannelNumber 
	) {
		return measureAfterDuration(
			interval, 
			signalStrengthInDBm, noiseInDBm, 
			stationChannelNumber,
			accessPointMacAddress, ssid, 
			accessPointChannelNumber, 
			WlanBand.UNKNOWN
		);
	}
	
	/**
	 * Stamps the measurement at currentTime plus the duration and appends it. Three calls of 2 s
	 * each therefore land at 2 s, 4 s and 6 s after begin.
	 */
	public ScanningBuilder measureAfterDuration(
			Duration durationSinceLastEvent, 
			double signalStrengthInDBm,
			double noiseInDBm, 
			int stationChannelNumber, 
			MACAddress accessPointMacAddress, 
			String ssid, 
			int accessPointChannelNumber,
			WlanBand band 
	) {
		updateCurrentTime(durationSinceLastEvent);
		Measurement measurement = createMeasurement(
			currentTime, 
			signalStrengthInDBm, 
			noiseInDBm, 
			stationChannelNumber, 
			accessPointMacAddress, 
			ssid, 
			accessPointChannelNumber, 
			band
		);
		measure(measurement);
		return this;
	}

	/**
	 * Takes the MAC as an int array and lets rateBandit choose the band, then goes through the
	 * same ordered insert as the other timed measure calls.
	 */
	public ScanningBuilder measureAtTime( 
			TimePoint measurementTime, 
			double signalStrengthInDBm, 
			double noiseInDBm, 
			int stationChannelNumber, 
			int[] macAddress,
			String ssid,
			int accessPointChannelNumber, 
			int frequencykHz, 
			int[] supportedDataRatesInKbps
	) {
		WlanBand band = rateBandit.getWlanBand(
				frequencykHz, supportedDataRatesInKbps, Channel.fromNumber(accessPointChannelNumber) 
		);
		return measure(measurementTime, signalStrengthInDBm, noiseInDBm, 
				stationChannelNumber, MACAddress.from(macAddress), ssid, accessPointChannelNumber, band);
	}

	public ScanningBuilder measure(
			TimePoint measurementTime, 
			double signalStrengthInDBm, 
			double noiseInDBm, 
			int stationChannelNumber, 
			MACAddress macAddress,
			String ssid,
			int accessPointChannelNumber
	) {
		return measure(measurementTime, signalStrengthInDBm, noiseInDBm, stationChannelNumber, 
				macAddress, ssid, accessPointChannelNumber, WlanBand.UNKNOWN);
	}
	
	public ScanningBuilder measure( 
			TimePoint measurementTime, 
			double signalStrengthInDBm, 
			double noiseInDBm, 
			int stationChannelNumber, 
			MACAddress macAddress,
			String ssid,
			int accessPointChannelNumber,
			WlanBand band 
	) {
		Measurement measurement = createMeasurement(
			measurementTime, 
			signalStrengthInDBm, 
			noiseInDBm, 
			stationChannelNumber, 
			macAddress, 
			ssid, 
			accessPointChannelNumber, 
			band
		);
		return measureAtTime(measurement, measurementTime);
	}
	
	/**
	 * Returns the first index whose timestamp is not earlier than the given time, or the list size
	 * when every entry is earlier. With stamps 10, 20, 30, a time of 20 yields 1, so the new entry
	 * goes ahead of the equal one.
	 */
	private int findInsertIndex(TimePoint measurementTime) {
		int i;
		for (i = 0; i < measurements.size(); i++) {
			Measurement m = measurements.get(i);
			if (!measurementTime.isAfter(m.getTimestamp())) {
				break;
			}
		}
		return i;
	}

	/**
	 * Stamps the station reading at currentTime without advancing it, uses the access point's
	 * channel as the station channel and unknown noise, then appends.
	 */
	public ScanningBuilder measure(double stationSignalStrengthInDBm, AccessPointMeasurement accessPointMeasurement) {
		StationMeasurement stationMeasurement = new StationMeasurement(
				currentTime, Power.dBm(stationSignalStrengthInDBm), UnknownPower.getInstance(), 
				accessPointMeasurement.getChannel()
		);
		measure(new DefaultMeasurement(accessPointMeasurement, stationMeasurement));
		return this;
	}
	
	public ScanningBuilder measure(Measurement measurement) {
		measure(measurements.size(), measurement);
		return this;
	}
	
	private ScanningBuilder measure(int index, Measurement measurement) {
		measurements.add(index, measurement);
		return this;
	}

	private Measurement createMeasurement(
			TimePoint measurementTime,
			double signalStrengthInDBm,
			double noiseInDBm,
			int stationChannelNumber, 
			MACAddress accessPointMacAddress, 
			String ssid, 
			int accessPointChannelNumber,
			WlanBand band 
	) {
		// Without a known access point channel, an A-band station channel is used for the access point too.
		if (accessPointChannelNumber == 0 && 
			ChannelSet.A_CHANNELS.contains(Channel.fromNumber(stationChannelNumber))
		) {
			accessPointChannelNumber = stationChannelNumber;
		}

		AccessPointMeasurement accessPointMeasurement = AccessPointMeasurementBuilder.create(
			accessPointMacAddress, new Network(ssid), Channel.fromNumber(accessPointChannelNumber), band
		);
		Power noise;
		// A noise of exactly 0 dBm is taken as no reading and stored as unknown power rather than
		// 0 dBm.
		if (noiseInDBm == 0) {
			noise = UnknownPower.getInstance();
		} else {
			noise = Power.dBm(noiseInDBm);
		}
		StationMeasurement stationMeasurement = new StationMeasurement(
				measurementTime, Power.dBm(signalStrengthInDBm), noise, 
				Channel.fromNumber(stationChannelNumber));
		return new DefaultMeasurement(accessPointMeasurement, stationMeasurement);
	}

	private void updateCurrentTime(Duration durationSinceLastEvent) {
		updateCurrentTime(currentTime.plus(durationSinceLastEvent));
	}

	private void updateCurrentTime(TimePoint newCurrentTime) {
		currentTime = newCurrentTime;
	}

	/**
	 * Builds a scan with no measurements whose begin and end are both offsets from base. For
	 * example, base T with 5 and 20 gives the interval T+5 s to T+20 s.
	 */
	public static Scanning createEmptyScanning(TimePoint base, int beginAsSecondsAfterBase, int endAsSecondsAfterStart) {
		ScanningBuilder builder = new ScanningBuilder();
		builder.begin(base.plus(Duration.seconds(beginAsSecondsAfterBase)));
		builder.end(base.plus(Duration.seconds(endAsSecondsAfterStart)));
		return builder.build();
	}

	private boolean filterOutBecauseWrongChannel(Measurement measurement) {

		if (measurement.getAccessPointMeasurement().getWlanBand() != WlanBand.A) {
			return false;
		}

		Channel mostRecentChannel = null;
		// Find the most recent channel that differs from the measurement's station channel
		for (int i = recentChannels.size() - 1; i >= 0; i--) {
			final Channel ch = recentChannels.get(i);
			if (!ch.equals(measurement.getStationMeasurement().getChannel())) {
				mostRecentChannel = ch;
				break;
			}
		}
		if (mostRecentChannel == null) {
			return false;
		}

		final AccessPointMeasurement apMeasurement = measurement.getAccessPointMeasurement();
		if (measurement.getStationMeasurement().getChannel().getPrimaryNumber() == 140) {
			LOGGER.debug("");
		}

		for (Measurement m : measurements) {
			final AccessPointMeasurement apm = m.getAccessPointMeasurement();
			if (
				// station channel is the most recent channel
				m.getStationMeasurement().getChannel().equals(mostRecentChannel) &&
				// match band
				apm.getWlanBand().equals(apMeasurement.getWlanBand()) &&
				// mac address
				apm.getMac().equals(apMeasurement.getMac()) &&
				// match information elements
				apm.getInformationElements().equals(apMeasurement.getInformationElements()) &&
				// Network is the same
				apm.getNetwork().equals(apMeasurement.getNetwork()) &&
				// Security capabilities are the same
				apm.getSecurity().equals(apMeasurement.getSecurity()) &&
				// Max data rate is the same
				apm.getMaxDataRate().equals(apMeasurement.getMaxDataRate())
			) {
				// The same access point was already measured on the most recent channel
				return true;
			}
		}
		return false;
	}

	/**
	 * An earlier time is inserted at its sorted place and leaves currentTime where it is. An equal
	 * or later time advances currentTime and appends, so a following duration-based call counts
	 * from it.
	 */
	public ScanningBuilder measureAtTime(Measurement measurement, TimePoint measurementTime) {
		if (measurementTime.isBefore(currentTime)) {
			int index = findInsertIndex(measurementTime);
			this.measure(index, measurement);
		}
		else {
			updateCurrentTime(measurementTime);
			measure(measurement);
		}
		return this;
	}


}
