/*
 * Stores and reads application and active-survey settings as key/value text rows in a
 * SYSTEM_SETTINGS table, sending every read and write through the TransactionManager passed to the
 * constructor. Public getters and setters map each setting to a fixed key, or to a key built from
 * a prefix, a MessageFormat pattern or the cloud URL. They convert between the stored text and
 * ints, longs, enums, UUIDs, MAC addresses and date-times. Reads treat a missing value and an
 * empty value alike, so writing an empty string acts as a reset and each typed getter then falls
 * back to its built-in default. Setters return whether the write was committed.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.wifi.MACAddress;
import com.sellenia.support.AutoStartMode;
import com.sellenia.support.ProductConfig;

import java.text.MessageFormat;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Set of system settings.
 */
public class SystemSettings {

  private static final Logger LOG = LoggerFactory.getLogger(SystemSettings.class);

  /**
   * TransactionManager.update binds the three parameters in order: the key, the value as text,
   * then the current time for LAST_MODIFIED.
   */
  private final static String INSERT_UPDATE_QUERY =
      "INSERT OR REPLACE INTO SYSTEM_SETTINGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);";
  /**
   * Only the PROPERTY_VALUE column of the first returned row is read by TransactionManager.query.
   */
  private final static String GET_VALUE_QUERY =
      "SELECT * FROM SYSTEM_SETTINGS WHERE PROPERTY_KEY = ?;";

  // Throughput active survey settings
  public final static String ADAPTER_MAC = "active-survey-adapter-mac";
  public final static String MODE = "active-survey-mode";
  public final static String PING_AUTO_START = "active-survey-ping-auto-start";
  public final static String THROUGHPUT_AUTO_START = "active-survey-throughput-auto-start";
  public final static String PING_HOST = "active-survey-ping-host";
  public final static String THROUGHPUT_HOST = "active-survey-host";
  public final static String PROTOCOL = "active-survey-protocol";
  public final static String TCP_BUFFER_LENGTH = "active-survey-tcp-buffer-length";
  public final static String TCP_PARALLEL_STREAMS = "active-survey-tcp-parallel-streams";
  public final static String TCP_CYCLE = "active-survey-tcp-cycle";
  public final static String TCP_DIRECTION = "active-survey-tcp-direction";
  public final static String TCP_DATA_RATE = "active-survey-tcp-data-rate";
  public final static String UDP_BUFFER_LENGTH = "active-survey-udp-buffer-length";
  public final static String UDP_PARALLEL_STREAMS = "active-survey-udp-parallel-streams";
  public final static String UDP_CYCLE = "active-survey-udp-cycle";
  public final static String UDP_DIRECTION = "active-survey-udp-direction";
  public final static String UDP_DATA_RATE = "active-survey-udp-data-rate";

  // Application settings
  public final static String GPS_INSTALLED = "gps_installed";
  public static final String DISABLE_PROBES_WITH_MULTIPLE_ATHEROS_ADAPTERS =
      "disableProbesWithMultipleAtherosAdapters";
  public static final String CLOUD_REFRESH_TOKEN = "cloudRefreshToken";
  public static final String CLOUD_ACCESS_TOKEN = "cloudAccessToken";
  public static final String CLOUD_TOKEN_USER_NAME = "cloudTokenUserName";
  public static final String CLOUD_TOKEN_USER_ID = "cloudTokenUserId";

  public static final String ATTACHED_SIDEKICK = "attachedSidekick";
  public static final String ATTACHED_SIDEKICK_VERSION = "attachedSidekickVersion";
  /**
   * This prefix and the next are followed by an installation UUID, so each installation keeps its
   * own start-up list and its own usage report time under separate keys.
   */
  public static final String STARTUP_TIMESTAMPS_PREFIX = "startUpUTCTimeStamps-";
  public static final String USAGE_REPORT_TIMESTAMP_PREFIX = "usageTime-";
  public static final String ANALYTICS_INSTANCE_ID = "analyticsInstanceId";
  public static final String DEVICE_NAME = "deviceName";
  public static final String CAD_LAYER_CACHE = "cadLayerCache";
  public static final String PREVIOUS_PID = "previousPid";

  /**
   * Both patterns are filled by MessageFormat.format with an Object array; {0} and {1} take the
   * array elements in order.
   */
  public static final MessageFormat PROXYAUTH_FORMAT = new MessageFormat("proxyAuth-{0}");
  public static final MessageFormat MOST_RECENT_FORMAT = new MessageFormat("most-recent-{0}-{1}");

  private final TransactionManager transactionManager;

  public SystemSettings(TransactionManager transactionManager) {
    this.transactionManager = transactionManager;
  }

  public boolean setGpsInstalled(boolean value) {
    return set(GPS_INSTALLED, value);
  }

  public boolean isGpsInstalled() {
    return getBooleanValue(GPS_INSTALLED);
  }

  public String getAttachedSidekick() {
    return getStringValue(ATTACHED_SIDEKICK);
  }

  public boolean setAttachedSidekick(String value) {
    return set(ATTACHED_SIDEKICK, value);
  }

  public String getAttachedSidekickVersion() {
    return getStringValue(ATTACHED_SIDEKICK_VERSION);
  }

  public boolean setAttachedSidekickVersion(String value) {
    return set(ATTACHED_SIDEKICK_VERSION, value);
  }

  /**
   * Parses the comma-separated list stored for this installation into ISO date-times, keeping
   * their stored order.
   */
  public ZonedDateTime[] getStartUpUTCTimeStamps(UUID installationId) {
    ZonedDateTime[] utcTimeStamps = {};
    // StringUtils.split on the empty string that getStringValue returns for a missing key gives an
    // empty array, so an installation with no history yields an empty result.
    String[] timstampsToBeParsed = StringUtils.split(
        getStringValue(STARTUP_TIMESTAMPS_PREFIX + installationId), ",");
    ZonedDateTime[] storedUTCTimeStamps = new ZonedDateTime[timstampsToBeParsed.length];
    for (int i = 0; i < timstampsToBeParsed.length; i++) {
      try {
        storedUTCTimeStamps[i] = ZonedDateTime.parse(timstampsToBeParsed[i],
            DateTimeFormatter.ISO_DATE_TIME);
      } catch (DateTimeParseException e) {
        LOG.error("Start up UTC timestamps not available.");
        return utcTimeStamps;
      }
    }
    return storedUTCTimeStamps;
  }

  /**
   * Appends one ISO-formatted timestamp to this installation's comma-separated list and rewrites
   * the whole list in one write.
   */
  public boolean setStartUpUTCTimeStamps(UUID installationId, ZonedDateTime utcTimeStamp) {
    String oldStartUpUTCTimeStamps =
        getStringValue(STARTUP_TIMESTAMPS_PREFIX + installationId);
    StringBuffer utcTimeStamps = new StringBuffer();
    try {
      // The separator is added only when earlier entries exist, so "" becomes "T1" and "T1"
      // becomes "T1,T2", never ",T1".
      if (!oldStartUpUTCTimeStamps.isEmpty()) {
        utcTimeStamps.append(oldStartUpUTCTimeStamps).append(",");
      }
      utcTimeStamps.append(DateTimeFormatter.ISO_DATE_TIME.format(utcTimeStamp));
    } catch (DateTimeException e) {
      LOG.error("Error while setting value", e);
      // If formatting fails after the comma was appended, that trailing comma is stripped, so the
      // old list is written back unchanged.
      utcTimeStamps =
          new StringBuffer(StringUtils.removeEnd(utcTimeStamps.toString(), ","));
    }
    return set(STARTUP_TIMESTAMPS_PREFIX + installationId, utcTimeStamps.toString());
  }

  /**
   * The usage report time is reset to now first; because of the && short-circuit, the timestamp
   * list is cleared only if that first write returned true.
   */
  public boolean resetStartUpUTCTimeStamps(UUID installationId) {
    return resetLastUsageReportUTCTime(installationId)
        && set(STARTUP_TIMESTAMPS_PREFIX + installationId, "");
  }

  private ZonedDateTime getCurrentTimeStamp() {
    return ZonedDateTime.now(ZoneId.of("UTC"));
  }

  /**
   * Stores the current UTC time as ISO text, which getLastUsageReportUTCTime later parses back.
   */
  public boolean resetLastUsageReportUTCTime(UUID installationId) {
    return set(USAGE_REPORT_TIMESTAMP_PREFIX + installationId,
        DateTimeFormatter.ISO_DATE_TIME.format(getCurrentTimeStamp()));
  }

  /**
   * Returns the stored usage report time for this installation; on a missing or unparsable value
   * it stores the current time and returns that same moment.
   */
  public ZonedDateTime getLastUsageReportUTCTime(UUID installationId) {
    String lastUsageReportUTCTime =
        getStringValue(USAGE_REPORT_TIMESTAMP_PREFIX + installationId);
    try {
      return ZonedDateTime.parse(lastUsageReportUTCTime, DateTimeFormatter.ISO_DATE_TIME);
    } catch (DateTimeParseException e) {
      // Failed to parse (probably because value was empty)
      // Create a new current timestamp and reset stored value
      ZonedDateTime currentTimeStamp = getCurrentTimeStamp();
      // The fallback time is stored, so later calls return this same moment instead of a new "now"
      // each time.
      resetLastUsageReportUTCTime(installationId);
      return currentTimeStamp;
    }
  }

  /**
   * Cloud tokens use keys that also include the cloud URL suffix, so tokens for different servers
   * are stored separately.
   */
  public boolean setCloudRefreshToken(String value) {
    return set(CLOUD_REFRESH_TOKEN + createCloudURLPostfix(), value);
  }

  public String getCloudRefreshToken() {
    return getStringValue(CLOUD_REFRESH_TOKEN + createCloudURLPostfix());
  }

  public String getCloudAccessToken() {
    return getStringValue(CLOUD_ACCESS_TOKEN + createCloudURLPostfix());
  }


  public boolean setCloudAccessToken(String value) {
    return set(CLOUD_ACCESS_TOKEN + createCloudURLPostfix(), value);
  }

  /**
   * For any URL other than the default one, the suffix is "-" plus the URL, so the key becomes,
   * for example, "cloudAccessToken-" followed by that URL.
   */
  private static String createCloudURLPostfix() {
    // The default cloud URL gets no key postfix
    String serverURL = ProductConfig.CLOUD_URL;
    // The default URL keeps the plain key names, so tokens saved under the plain keys still match
    // when that URL is in use.
    if (serverURL.equals("https://service.example")) {
      return "";
    }
    return "-" + serverURL;
  }

  public String getCloudTokenUserName() {
    return getStringValue(CLOUD_TOKEN_USER_NAME);
  }

  public boolean setCloudTokenUserName(String value) {
    return set(CLOUD_TOKEN_USER_NAME, value);
  }

  public UUID getCloudTokenUserId() {
    // An empty or missing value gives null. Otherwise UUID.fromString parses it and throws
    // IllegalArgumentException on malformed text.
    return getStringValue(CLOUD_TOKEN_USER_ID).isEmpty() ? null : UUID.fromString(getStringValue(CLOUD_TOKEN_USER_ID));
  }

  public boolean setCloudTokenUserId(UUID value) {
    // Null is stored as the empty string, so the getter reads it back as null.
    return set(CLOUD_TOKEN_USER_ID, value==null ? "" : value.toString());
  }

  public String getAnalyticsInstanceID() {
    return getStringValue(ANALYTICS_INSTANCE_ID);
  }

  public boolean setAnalyticsInstanceID(String value) {
    return set(ANALYTICS_INSTANCE_ID, value);
  }

  public boolean setAdapterMac(MACAddress mac) {
    return set(ADAPTER_MAC, mac.toString());
  }

  /**
   * Writing an empty value makes getAdapterMacAddress return null.
   */
  public boolean resetsetAdapterMac() {
    return set(ADAPTER_MAC, "");
  }

  public MACAddress getAdapterMacAddress() {
    String adapterMac = getStringValue(ADAPTER_MAC);
    if (!adapterMac.isEmpty()) {
      return MACAddress.parse(adapterMac);
    }
    return null;
  }

  /**
   * Auto-start modes are stored by enum name, and the getters use AutoStartMode.parse to turn that
   * text back into a mode.
   */
  public boolean setPingAutoStart(AutoStartMode autoStartMode) {
    return set(PING_AUTO_START, autoStartMode.name());
  }

  public AutoStartMode getPingAutoStart() {
    // ALWAYS is used only when nothing is stored. The throughput getter defaults to ON_SURVEY
    // instead.
    AutoStartMode autoStart = AutoStartMode.ALWAYS;
    String autoStartString = getStringValue(PING_AUTO_START);
    if (!autoStartString.isEmpty()) {
      autoStart = AutoStartMode.parse(autoStartString);
    }
    return autoStart;
  }

  public boolean setPingHost(String pingHost) {
    return set(PING_HOST, pingHost);
  }

  public String getPingHost() {
    return getStringValue(PING_HOST);
  }

  public boolean setUdpBufferLength(int bufferLength) {
    return set(UDP_BUFFER_LENGTH, String.valueOf(bufferLength));
  }

  public int getUdpBufferLength() {
    // Integer.valueOf throws NumberFormatException, a subclass of IllegalArgumentException, on
    // non-numeric text. That exception is caught and logged, and the default 8096 is kept. The
    // other numeric getters follow the same pattern.
    int bufferLength = 8096; // default value
    String bufferLengthString = getStringValue(UDP_BUFFER_LENGTH);
    if (!bufferLengthString.isEmpty()) {
      try {
        bufferLength = Integer.valueOf(bufferLengthString);
      } catch (IllegalArgumentException e) {
        LOG.error("Incorrect UDP buffer length value", e);
      }
    }
    return bufferLength;
  }

  public boolean setUdpCycle(int cycle) {
    return set(UDP_CYCLE, String.valueOf(cycle));
  }

  public int getUdpCycle() {
    int cycle = 10; // default value
    String cycleString = getStringValue(UDP_CYCLE);
    if (!cycleString.isEmpty()) {
      try {
        cycle = Integer.valueOf(cycleString);
      } catch (IllegalArgumentException e) {
        LOG.error("Incorrect UDP cycle value", e);
      }
    }
    return cycle;
  }

  public boolean setUdpDataRate(long dataRate) {
    return set(UDP_DATA_RATE, String.valueOf(dataRate));
  }

  public long getUdpDataRate() {
    // The int product 1024 * 1024 = 1048576 is widened to long, so it is the default UDP data
    // rate.
    long dataRate = 1024 * 1024; // default value
    String dataRateString = getStringValue(UDP_DATA_RATE);
    if (!dataRateString.isEmpty()) {
      try {
        dataRate = Long.parseLong(dataRateString);
      } catch (IllegalArgumentException e) {
        LOG.error("Incorrect UDP data rate value", e);
      }
    }
    return dataRate;
  }

  public boolean setUdpDirection(ActiveSurveyDirection direction) {
    return set(UDP_DIRECTION, direction.name());
  }

  /**
   * Enum settings are stored by name(). Enum.valueOf throws IllegalArgumentException for any other
   * non-empty text, and this getter does not catch it.
   */
  public ActiveSurveyDirection getUdpDirection() {
    ActiveSurveyDirection direction = ActiveSurveyDirection.OUTBOUND; // default value
    String directionString = getStringValue(UDP_DIRECTION);
    if (!directionString.isEmpty()) {
      direction = ActiveSurveyDirection.valueOf(directionString);
    }
    return direction;
  }

  public boolean setUdpParralelStreams(int parralelStreams) {
    return set(UDP_PARALLEL_STREAMS, String.valueOf(parralelStreams));
  }

  public int getUdpParralelStreams() {
    int parallelStreams = 1; // default value
    String parallelStreamsString = getStringValue(UDP_PARALLEL_STREAMS);
    if (!parallelStreamsString.isEmpty()) {
      try {
        parallelStreams = Integer.valueOf(parallelStreamsString);
      } catch (IllegalArgumentException e) {
        LOG.error("Incorrect UDP parralel streams number", e);
      }
    }
    return parallelStreams;
  }

  public boolean setTcpBufferLength(int bufferLength) {
    return set(TCP_BUFFER_LENGTH, String.valueOf(bufferLength));
  }

  public int getTcpBufferLength() {
    // The default is 128 * 1024 = 131072.
    int bufferLength = 128 * 1024; // default value
    String bufferLengthString = getStringValue(TCP_BUFFER_LENGTH);
    if (!bufferLengthString.isEmpty()) {
      try {
        bufferLength = Integer.valueOf(bufferLengthString);
      } catch (IllegalArgumentException e) {
        LOG.error("Incorrect TCP buffer length value", e);
      }
    }
    return bufferLength;
  }

  public boolean setTcpCycle(int cycle) {
    return set(TCP_CYCLE, String.valueOf(cycle));
  }

  public int getTcpCycle() {
    int cycle = 10; // default value
    String cycleString = getStringValue(TCP_CYCLE);
    if (!cycleString.isEmpty()) {
      try {
        cycle = Integer.valueOf(cycleString);
      } catch (IllegalArgumentException e) {
        LOG.error("Incorrect TCP cycle value", e);
      }
    }
    return cycle;
  }

  public boolean setTcpDataRate(long dataRate) {
    return set(TCP_DATA_RATE, String.valueOf(dataRate));
  }

  public long getTcpDataRate() {
    // Unlike UDP, the TCP data rate defaults to 0 when nothing is stored.
    long dataRate = 0L; // default value
    String dataRateString = getStringValue(TCP_DATA_RATE);
    if (!dataRateString.isEmpty()) {
      try {
        dataRate = Long.parseLong(dataRateString);
      } catch (IllegalArgumentException e) {
        LOG.error("Incorrect TCP data rate value", e);
      }
    }
    return dataRate;
  }

  public boolean setTcpDirection(ActiveSurveyDirection direction) {
    return set(TCP_DIRECTION, direction.name());
  }

  public ActiveSurveyDirection getTcpDirection() {
    ActiveSurveyDirection direction = ActiveSurveyDirection.OUTBOUND; // default value
    String directionString = getStringValue(TCP_DIRECTION);
    if (!directionString.isEmpty()) {
      direction = ActiveSurveyDirection.valueOf(directionString);
    }
    return direction;
  }

  public boolean setThroughputAutoStart(AutoStartMode autoStartMode) {
    return set(THROUGHPUT_AUTO_START, autoStartMode.name());
  }

  public AutoStartMode getThroughputAutoStart() {
    AutoStartMode autoStart = AutoStartMode.ON_SURVEY;
    String autoStartString = getStringValue(THROUGHPUT_AUTO_START);
    if (!autoStartString.isEmpty()) {
      autoStart = AutoStartMode.parse(autoStartString);
    }
    return autoStart;
  }

  public boolean setThroughputHost(String host) {
    return set(THROUGHPUT_HOST, host);
  }

  public String getThroughputHost() {
    return getStringValue(THROUGHPUT_HOST);
  }

  public boolean setTcpParralelStreams(int parralelStreams) {
    return set(TCP_PARALLEL_STREAMS, String.valueOf(parralelStreams));
  }

  public int getTcpParralelStreams() {
    int parallelStreams = 1; // default value
    String parallelStreamsString = getStringValue(TCP_PARALLEL_STREAMS);
    if (!parallelStreamsString.isEmpty()) {
      try {
        parallelStreams = Integer.valueOf(parallelStreamsString);
      } catch (IllegalArgumentException e) {
        LOG.error("Incorrect TCP parralel streams number", e);
      }
    }
    return parallelStreams;
  }

  public boolean setActiveSurveyMode(ActiveSurveyMode mode) {
    return set(MODE, mode.name());
  }

  public ActiveSurveyMode getActiveSurveyMode() {
    // PING is returned when no mode is stored; an unknown stored name throws from valueOf.
    ActiveSurveyMode mode = ActiveSurveyMode.PING;
    String modeString = getStringValue(MODE);
    if (!modeString.isEmpty()) {
      mode = ActiveSurveyMode.valueOf(modeString);
    }
    return mode;
  }

  public boolean setActiveSurveyProtocol(ActiveSurveyProtocol protocol) {
    return set(PROTOCOL, protocol.name());
  }

  public ActiveSurveyProtocol getActiveSurveyProtocol() {
    // TCP is the protocol returned when nothing is stored.
    ActiveSurveyProtocol protocol = ActiveSurveyProtocol.TCP;
    String protocolString = getStringValue(PROTOCOL);
    if (!protocolString.isEmpty()) {
      protocol = ActiveSurveyProtocol.valueOf(protocolString);
    }
    return protocol;
  }

  /**
   * Reads the list stored under keys "most-recent-<name>-0", "-1" and so on, in that order, up to
   * maxSize entries.
   */
  public List<String> getMostRecent(String name, int maxSize) {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < maxSize; i++) {
      // MessageFormat formats the integer index with locale number formatting, so an index of 1000
      // or more gets grouping separators, such as "1,000" in an English locale.
      String key = MOST_RECENT_FORMAT.format(new Object[]{name, i});
      String value = getStringValue(key);
      // The first missing or empty slot ends the list, so entries stored after a gap are not
      // returned.
      if (value.isEmpty()) {
        break;
      }
      result.add(value);
    }
    return result;
  }

  /**
   * Writes each value to slots 0 to n-1 in list order and ignores each write's result. Slots from
   * n upward are not touched.
   */
  public void setMostRecent(String name, List<String> newValues) {
    int i = 0;
    for (String newValue : newValues) {
      String key = MOST_RECENT_FORMAT.format(new Object[]{name, i++});
      set(key, newValue);
    }
  }

  /**
   * Moves or inserts newValue at the front of the named list and keeps at most maxSize entries.
   */
  public void pushMostRecent(String name, String newValue, int maxSize) {
    // Integer.MAX_VALUE reads every slot up to the first gap.
    List<String> values = getMostRecent(name, Integer.MAX_VALUE);
    // List.remove(Object) drops only the first equal entry, so stored [a, b, c] with b pushed and
    // maxSize 3 becomes [b, a, c].
    values.remove(newValue); // remove old value
    values.add(0, newValue); // add to the front
    if (values.size() > maxSize) {
      // The result is a subList view over the first maxSize entries, which is then written back as
      // the new list.
      values = values.subList(0, maxSize);
    }
    setMostRecent(name, values);
  }

  /**
   * Returns null when no credentials are stored for this scheme.
   */
  public String getProxyAuth(String scheme) {
    String key = PROXYAUTH_FORMAT.format(new Object[]{scheme});
    String value = getStringValue(key);
    if (value.isEmpty()) {
      return null;
    }
    return value;
  }

  public void setProxyAuth(String scheme, String encodedUserPassword) {
    String key = PROXYAUTH_FORMAT.format(new Object[]{scheme});
    // A null value is stored as the empty string, so this clears the entry and getProxyAuth then
    // returns null.
    if (encodedUserPassword == null) {
      encodedUserPassword = "";
    }
    set(key, encodedUserPassword);
  }

  /**
   * If nothing is stored, the result is true; a stored value is true only if it reads "true",
   * ignoring case.
   */
  public boolean isProbesWithMultipleAtherosAdaptersDisabled() {
    return getBooleanValue(DISABLE_PROBES_WITH_MULTIPLE_ATHEROS_ADAPTERS, true);
  }

  public Optional<String> getDeviceName() {
    // With a null default, a missing or empty stored value gives Optional.empty().
    return Optional.ofNullable(getStringValue(DEVICE_NAME, null));
  }

  public boolean setDeviceName(String deviceName) {
    return set(DEVICE_NAME, deviceName);
  }

  public Optional<String> getCadLayerCache() {
    return Optional.ofNullable(getStringValue(CAD_LAYER_CACHE, null));
  }

  public boolean setCadLayerCache(String cadLayerCacheJson) {
    return set(CAD_LAYER_CACHE, cadLayerCacheJson);
  }

  private boolean set(String key, String value) {
    return transactionManager.update(INSERT_UPDATE_QUERY, key, value);
  }

  /**
   * The boolean is stored as the text "true" or "false" through TransactionManager's boolean
   * update.
   */
  private boolean set(String key, boolean value) {
    return transactionManager.update(INSERT_UPDATE_QUERY, key, value);
  }

  private boolean getBooleanValue(String key) {
    return getBooleanValue(key, false);
  }

  /**
   * Returns defaultValue only when no non-empty value is stored.
   */
  private boolean getBooleanValue(String key, boolean defaultValue) {
    boolean value = defaultValue;
    Optional<Boolean> opt = transactionManager.queryBoolean(GET_VALUE_QUERY, key);
    if (opt.isPresent()) {
      value = opt.get();
    }
    return value;
  }

  private String getStringValue(String key) {
    return getStringValue(key, "");
  }

  /**
   * Passing false for allowEmptyValue makes a stored empty string count as missing, which is what
   * the reset setters rely on.
   */
  private String getStringValue(String key, String defaultValue) {
    String value = defaultValue;
    Optional<String> opt = transactionManager.queryString(GET_VALUE_QUERY, key, false);
    if (opt.isPresent()) {
      value = opt.get();
    }
    return value;
  }

  /**
   * The pid is stored as decimal text and returned as that same text by getPreviousPid, or "" when
   * none is stored.
   */
  public void setPreviousPid(long previousPid) {
    set(PREVIOUS_PID, String.valueOf(previousPid));
  }

  public String getPreviousPid() {
    return getStringValue(PREVIOUS_PID);
  }

}
