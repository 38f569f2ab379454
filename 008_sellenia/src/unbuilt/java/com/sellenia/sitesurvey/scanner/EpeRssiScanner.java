/*
 * Polls an engine server over an EConnection for the RSSI readings of one tag MAC and turns each
 * returned message into a Scanning of station measurements. configure creates the connection and
 * marks the scanner valid only if the tag list query returns exactly one entry. prepareForSurvey
 * then records the server's current time as the incremental start point and measures the offset
 * between the server clock and the local clock. Each scan asks the rssi endpoint only for data
 * newer than the latest timestamp already received. Server timestamps are shifted by the offset
 * into local time, and each reading's relative timestamp is added to that base.
 */
package com.sellenia.sitesurvey.scanner;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ScanFailedException;
import com.sellenia.common.sdk.EConnection;
import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.common.sdk.EResponse;
import com.sellenia.common.sdk.ErrorCode;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.engine.DefaultEConnectionFactory;
import com.sellenia.sitesurvey.engine.EConnectionFactory;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.DefaultCard;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class EpeRssiScanner implements Scanner {
	/**
	 * Pause in milliseconds, read from the system property epe_rssi_poll_interval with a default
	 * of 1000; scan sleeps this long only when a poll returns nothing.
	 */
	private static final int POLL_INTERVAL = Integer.getInteger("epe_rssi_poll_interval", 1000); // milliseconds
    /**
     * Starting value for the maximum search in parseScannings; if it is still this value after the
     * loop, no message was parsed and scanRequestStartTime is left unchanged.
     */
    private static final TimePoint EPOCH = TimePoint.atMidnightGMT(1997, 1, 1);
	private static final Logger LOGGER = Logger.getLogger(EpeRssiScanner.class);

    /**
     * Null until configure runs; while null, scanInternal and requestServerTime fail with
     * "Configuration not done".
     */
    private EConnection connection;
    /**
     * Latest data time already fetched, kept on the server's clock and not shifted by the offset,
     * because it is sent back to the server; while null, requests carry no starttime.
     */
    private TimePoint scanRequestStartTime;
    private MACAddress mac = MACAddress.parse("00:18:8e:00:00:00");
    /**
     * Written by configure and prepareForSurvey and read through isValid, so a later
     * prepareForSurvey can overturn configure's result in either direction.
     */
    private boolean valid;
    private String host = "localhost";
	private int port = 8550;
    private String user = "admin";
    private String password = "admin";
    /**
     * Milliseconds added to every server timestamp to get local time; it stays zero until
     * synchronizeClocks runs, so timestamps pass through unshifted before that.
     */
    private long offsetFromServerTimeToLocalTime;

    /**
     * The two-argument constructor replaces this, which lets callers supply their own way of
     * creating connections.
     */
    private EConnectionFactory connectionFactory = new DefaultEConnectionFactory();
    private final TimeSource timeSource;

	public EpeRssiScanner(TimeSource timeSource) {
    	this.timeSource = timeSource;
	}

    public EpeRssiScanner(final TimeSource timeSource, EConnectionFactory connectionFactory) {
    	this(timeSource);
		this.connectionFactory = connectionFactory;
	}

    /**
     * Stores the settings and creates a fresh connection on every call, even if the tag check
     * below then fails, so later calls still reach the server. The taglist query for the tag's MAC
     * sets valid only when exactly one entry comes back; zero entries or two or more leave it
     * false. An EException is logged at debug level and not rethrown.
     */
    public void configure(MACAddress mac, String host, int port, String user, String password) {
        this.mac = mac;
        this.host = host;
		this.port = port;
        this.user = user;
        this.password = password;
        connection = connectionFactory.createConnection(host, port, user, password);
        try {
            EResponse taglist = connection.call(Brand.getDefaultBrand().getEngineRootPath() + "/pos/taglist?mac="+mac.toString()+"&fields=all");
            if (taglist.isEmpty() || taglist.size() != 1 ) {
            	valid = false;
            } else {
            	valid = true;
            }
        } catch (EException e) {
            valid = false;
            LOGGER.debug("Configure failed", e);
        }
    }

    /**
     * Reads the local clock before and after the server request and takes the midpoint as the
     * local moment that matches the server time, splitting the round trip evenly; for example,
     * local readings of 1000 and 1040 give 1020. The resulting offset is the value
     * convertServerTimeToLocalTime adds to server timestamps.
     */
    private void synchronizeClocks() throws EException {
        TimePoint localTimeBefore = timeSource.now();
        TimePoint serverTime = requestServerTime();
        TimePoint localTimeAfter = timeSource.now();

        TimePoint localTime = TimeUtil.middleOf(localTimeBefore.until(localTimeAfter));
        offsetFromServerTimeToLocalTime = TimeUtil.offset(localTime, serverTime);
        LOGGER.info("OffsetFromServerTimeToLocalTime: "+offsetFromServerTimeToLocalTime);
    }

    /**
     * Throws EException rather than ScanFailedException when unconfigured, so prepareForSurvey's
     * catch marks the scanner invalid. The time comes from the "servertime" field of the first
     * message in the status response, parsed as a long.
     */
    private TimePoint requestServerTime() throws EException {
        if (connection == null) throw createEException("Configuration not done");

        EResponse response = connection.call(Brand.getDefaultBrand().getEngineRootPath() + "/sys/_status");
        return TimePoint.from(Long.parseLong(response.getFirst().get("servertime")));
    }

    private EException createEException(final String message) {
        return new EException(new ErrorCode(1, message));
    }

    /**
     * The request always names the tag MAC, and after the first batch it adds a starttime one
     * millisecond past the latest timestamp already parsed. Only EException is wrapped in
     * ScanFailedException; number parsing errors and ProgrammingError pass through unchecked.
     */
    private List<Scanning> scanInternal() throws ScanFailedException {
        if (connection == null) throw new ScanFailedException("Configuration not done");

        EMsg request = new EMsg();
        request.add("tagmac", mac.toString());
        if(scanRequestStartTime != null) {
            request.add("starttime", TimeUtil.asMillis(scanRequestStartTime)+1);
        }

        try {
            EResponse response = connection.call(Brand.getDefaultBrand().getEngineRootPath() + "/eng/rssi", request);
            return parseScannings(response.get());
        } catch (EException e) {
            throw new ScanFailedException(e);
        }
    }

    /**
     * Keeps the messages in the order received and finds the largest raw server timestamp; for
     * example, timestamps 200, 500 and 300 give 500, so the next request sends starttime 501.
     * scanRequestStartTime changes only after every message has parsed, so if parsing throws
     * midway, the next poll asks for the same range again.
     */
    private List<Scanning> parseScannings(EMsg[] messages) throws EException {
    	TimePoint latestScanTime = EPOCH;

        List<Scanning> results = new ArrayList<Scanning>(messages.length);
        for (EMsg each : messages) {
            Scanning scanning = parseScanning(each);
            results.add(scanning);

            TimePoint scanningEnd = TimePoint.from(Long.parseLong(each.get("timestamp")));
            if (scanningEnd.isAfter(latestScanTime)) {
                latestScanTime = scanningEnd;
            }
        }

        if(!latestScanTime.equals(EPOCH)) {
            scanRequestStartTime = latestScanTime;
        }

        return results;
    }

    /**
     * The apmac, reltimestamp and rssi arrays are parallel and must all have the same length, or a
     * ProgrammingError is thrown. The optional channel array is read at the same index.
     */
    private Scanning parseScanning(EMsg scanMsg) throws NumberFormatException, EException {
        long timestamp = Long.parseLong(scanMsg.get("timestamp"));
        TimePoint baseTime = convertServerTimeToLocalTime(timestamp);

        String[] apMacStrings = scanMsg.getStrings("apmac");
        String[] relTimestampStrings = scanMsg.getStrings("reltimestamp");
        String[] rssiStrings = scanMsg.getStrings("rssi");
        String[] channelStrings = null;
        if (scanMsg.containsKey("channel")) {
        	channelStrings = scanMsg.getStrings("channel");
        }

        if (apMacStrings.length != relTimestampStrings.length || apMacStrings.length != rssiStrings.length) {
            throw new ProgrammingError("lengths don't match");
        }
        int measurementCount = apMacStrings.length;

        List<Measurement> measurements = new ArrayList<Measurement>(measurementCount);
        for (int measurementIndex = 0; measurementIndex < measurementCount; measurementIndex++) {
            String macString = apMacStrings[measurementIndex];
            String relativeTimestampString = relTimestampStrings[measurementIndex];
            String rssiString = rssiStrings[measurementIndex];
            // Used for every entry when the message has no channel key.
            Channel channel = UnknownChannel.INSTANCE;
            if (channelStrings != null) {
                channel = Channel.parse(channelStrings[measurementIndex]);
            }
            measurements.add(createMeasurement(baseTime, macString, relativeTimestampString, rssiString, channel));
        }

        // The interval spans the base time and all measurement times; the card is built from the
        // same message.
        return Scanning.createFromUnsortedMeasurements(createTimeInterval(baseTime, measurements), measurements.iterator(), createCard(scanMsg));
    }

    /**
     * The offset can be negative; for example, timestamp 10000 with an offset of -250 gives 9750.
     */
    private TimePoint convertServerTimeToLocalTime(long timestamp) {
        return TimePoint.from(timestamp + offsetFromServerTimeToLocalTime);
    }

    /**
     * Vendor, chipset and revision fall back to empty strings when absent, but a mac field is
     * required. The card is labelled with the engine name and given a band set holding only
     * WlanBand.B.
     */
    private Card createCard(EMsg scanResponse) throws EException {
        DeviceIdentification devid = new DeviceIdentification(
                scanResponse.get("devicevendor", ""),
                scanResponse.get("devicechipset", ""),
                scanResponse.get("devicerevision", ""));
        MACAddress mac = MACAddress.parse(scanResponse.get("mac"));
        return new DefaultCard(Driver.createEmpty(), Brand.getDefaultBrand().getEngineName(), "", "", mac, WlanBand.setFrom(WlanBand.B), devid);
    }

    /**
     * Starts from the single point [base, base] and widens it; because start never passes end,
     * each timestamp can widen only one side. For example, base 1000 with relative offsets -20 and
     * +30 gives [980, 1030]. An empty list gives [base, base].
     */
    private TimeInterval createTimeInterval(TimePoint baseTime, List<Measurement> measurements) {
        TimePoint start = baseTime;
        TimePoint end = start;
        for (Measurement eachMeasurement : measurements) {
            if (eachMeasurement.getTimestamp().isBefore(start)) {
                start = eachMeasurement.getTimestamp();
            } else if (eachMeasurement.getTimestamp().isAfter(end)) {
                end = eachMeasurement.getTimestamp();
            }
        }
        return TimeInterval.closed(start, end);
    }

    private DefaultMeasurement createMeasurement(TimePoint baseTime, String macString, String relativeTimestampString, String rssiString, Channel channel) {
        return new DefaultMeasurement(createAccessPointMeasurement(macString, channel),
                createStationMeasurement(baseTime, relativeTimestampString, rssiString, channel));
    }

    private AccessPointMeasurement createAccessPointMeasurement(String macString, Channel channel) {
        // The message carries no network name, so an empty one is used.
        return AccessPointMeasurementBuilder.create(MACAddress.parse(macString), new Network(""), channel);
    }

    private StationMeasurement createStationMeasurement(TimePoint baseTime, String relativeTimestampString, String rssiString, Channel channel) {
        // The relative timestamp is in milliseconds and may be negative.
        TimePoint timePoint = relativeTimeToAbsoluteTime(baseTime, Long.parseLong(relativeTimestampString));
        // The rssi field is an integer in dBm; the message gives no second power value, so
        // UnknownPower fills that slot.
        Power signalStrength = Power.dBm(Integer.parseInt(rssiString));
        return new StationMeasurement(timePoint, signalStrength, UnknownPower.INSTANCE, channel);
    }

    /**
     * The Duration is built from the magnitude, and the sign picks minus or plus; for example,
     * base 1000 with -20 gives 980, and with 20 gives 1020.
     */
    private TimePoint relativeTimeToAbsoluteTime(TimePoint baseTime, long relativeTime) {
        Duration duration = Duration.milliseconds(Math.abs(relativeTime));
        if (relativeTime < 0) {
            return baseTime.minus(duration);
        } else {
            return baseTime.plus(duration);
        }
    }

    public boolean isValid() {
		return valid;
	}

	/**
	 * Only an empty batch triggers the POLL_INTERVAL sleep, which throttles a caller that loops on
	 * scan; an interrupt is ignored and the empty list is still returned.
	 */
	public List<Scanning> scan() throws ScanFailedException {
        List<Scanning> result = scanInternal();
        if(result.isEmpty()) {
            try { Thread.sleep(POLL_INTERVAL); } catch (InterruptedException e) { }
        }
		return result;
	}

	public String getName() {
        return Brand.getDefaultBrand().getEngineName();
    }

    public void accept(final ScannerVisitor visitor) {
        visitor.visit(this);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public MACAddress getTagMac() {
        return mac;
    }

    /**
     * Taking the server's current time as the start point means the first scan asks only for data
     * after the survey begins; synchronizeClocks then queries the server a second time. Success
     * sets valid to true even if configure's tag check failed, and any EException, including
     * calling this before configure, sets it to false.
     */
    public void prepareForSurvey() {
        try {
            scanRequestStartTime = requestServerTime();
            synchronizeClocks();
            valid = true;
        } catch (EException e) {
            valid = false;
        }
    }

    public void activate() {
        // not needed
    }

    public void deactivate() {
        // not needed
    }
}
