/*
 * Stores and reads application settings as text rows in a SYSTEM_SETTINGS table, one row per key,
 * through the TransactionManager given to the constructor. Each typed getter reads the raw string,
 * falls back to a per-setting default when the row is missing or its value is empty, and converts
 * it to the int, long, enum, UUID, MAC address, boolean or plain string the caller wants. Each
 * setter turns its argument into text and passes it to one shared upsert statement. Nothing is
 * cached, so every call goes to the database. Most-recent lists and proxy credentials build their
 * keys from MessageFormat patterns.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.wifi.MACAddress;
import com.sellenia.accesspoint.AutoStartMode;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Holds no cached values: every getter queries the table again, so a successful write is what the
 * next read returns.
 */
@SuppressWarnings( "deprecation" )
public class SystemSettings
{
    /**
     * @deprecated
     */
    public static final @Deprecated String STARTUP_TIMESTAMPS = "startUpUTCTimeStamps";

    private final static Logger LOG = Logger.getLogger( SystemSettings.class );
    /**
     * INSERT OR REPLACE (SQLite syntax) replaces an existing row when the insert would break a
     * uniqueness constraint; TransactionManager.update binds the three placeholders in the order
     * key, value, current timestamp.
     */
    private static final String INSERT_UPDATE_QUERY = "INSERT OR REPLACE INTO SYSTEM_SETTINGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);";
    /**
     * Only PROPERTY_VALUE of the first matching row is read from this result, in
     * TransactionManager.query.
     */
    private static final String GET_VALUE_QUERY = "SELECT * FROM SYSTEM_SETTINGS WHERE PROPERTY_KEY = ?;";

    /**
     * These strings are the PROPERTY_KEY values written to the table, so renaming a constant's
     * text makes values already saved under the old text unreachable.
     */
    public static final String ADAPTER_MAC = "active-survey-adapter-mac";
    public static final String MODE = "active-survey-mode";
    public static final String PING_AUTO_START = "active-survey-ping-auto-start";
    public static final String THROUGHPUT_AUTO_START = "active-survey-throughput-auto-start";

    // Ping settings
    public static final String PING_HOST = "active-survey-ping-host";

    // Throughput settings
    public static final String THROUGHPUT_HOST = "active-survey-host";
    public static final String PROTOCOL = "active-survey-protocol";
    // TCP settings
    public static final String TCP_BUFFER_LENGTH = "active-survey-tcp-buffer-length";
    public static final String TCP_PARALLEL_STREAMS = "active-survey-tcp-parallel-streams";
    public static final String TCP_CYCLE = "active-survey-tcp-cycle";
    public static final String TCP_DIRECTION = "active-survey-tcp-direction";
    public static final String TCP_DATA_RATE = "active-survey-tcp-data-rate";
    // UDP settings
    public static final String UDP_BUFFER_LENGTH = "active-survey-udp-buffer-length";
    public static final String UDP_PARALLEL_STREAMS = "active-survey-udp-parallel-streams";
    public static final String UDP_CYCLE = "active-survey-udp-cycle";
    public static final String UDP_DIRECTION = "active-survey-udp-direction";
    public static final String UDP_DATA_RATE = "active-survey-udp-data-rate"; 

    // GPS
    public static final String GPS_INSTALLED = "gps_installed";

    public static final String MAX_NUMBER_OF_USB_DEVICES = "maxNumberOfUsbDevices";
    public static final String MAX_NUMBER_OF_ELP_DEVICES = "maxNumberOfElpDevices";

    public static final String DISABLE_PROBES_WITH_MULTIPLE_ATHEROS_ADAPTERS = "disableProbesWithMultipleAtherosAdapters";

    public static final String CLOUD_REFRESH_TOKEN = "cloudRefreshToken";
    public static final String CLOUD_ACCESS_TOKEN = "cloudAccessToken";
    public static final String CLOUD_TOKEN_USER_NAME = "cloudTokenUserName";
    public static final String CLOUD_TOKEN_USER_ID = "cloudTokenUserId";
    public static final String CLOUD_USERNAME = "cloudUsername";
    public static final String CLOUD_PASSWORD = "cloudPassword";
    public static final String CLOUD_FIRST_TIME_LOGIN = "cloudFirstTimeLogin";

    public static final String ATTACHED_SIDEKICK = "attachedSidekick";
    public static final String ATTACHED_SIDEKICK_VERSION = "attachedSidekickVersion";

    public static final String ANALYTICS_ACCESS_TOKEN = "analyticsAccessToken";
    public static final String ANALYTICS_INSTANCE_ID = "analyticsInstanceId";

    public static final String DEVICE_NAME = "deviceName";

    /**
     * Every read and write goes through this manager, whose methods are synchronized on the
     * manager instance.
     */
    private final TransactionManager transactionManager;

    public SystemSettings( TransactionManager transactionManager )
    {
        this.transactionManager = transactionManager;
    }

    public boolean setGpsInstalled( boolean isGpsInstalled )
    {
        // TransactionManager stores the boolean as the text "true" or "false".
        return set( GPS_INSTALLED, isGpsInstalled );
    }

    public boolean isGpsInstalled()
    {
        // A missing row reads as false; stored text reads as true only when Boolean.parseBoolean
        // accepts it, i.e. "true" in any letter case.
        return getBooleanValue( GPS_INSTALLED );
    }

    public String getAttachedSidekick()
    {
        return getStringValue( ATTACHED_SIDEKICK );
    }

    public boolean setAttachedSidekick( String sidekickName )
    {
        return set( ATTACHED_SIDEKICK, sidekickName );
    }

    public String getAttachedSidekickVersion()
    {
        return getStringValue( ATTACHED_SIDEKICK_VERSION );
    }

    public boolean setAttachedSidekickVersion( String sidekickVersion )
    {
        return set( ATTACHED_SIDEKICK_VERSION, sidekickVersion );
    }

    public boolean setCloudRefreshToken( String token )
    {
        return set( CLOUD_REFRESH_TOKEN, token );
    }

    public String getCloudRefreshToken()
    {
        return getStringValue( CLOUD_REFRESH_TOKEN );
    }

    public String getCloudAccessToken()
    {
        return getStringValue( CLOUD_ACCESS_TOKEN );
    }

    public boolean setCloudAccessToken( String token )
    {
        return set( CLOUD_ACCESS_TOKEN, token );
    }

    public String getCloudTokenUserName()
    {
        return getStringValue( CLOUD_TOKEN_USER_NAME );
    }

    public boolean setCloudTokenUserName( String userName )
    {
        return set( CLOUD_TOKEN_USER_NAME, userName );
    }

    public UUID getCloudTokenUserId()
    {
        // An empty result yields null; otherwise the row is read a second time and parsed, and a
        // malformed stored string makes UUID.fromString throw IllegalArgumentException.
        return getStringValue( CLOUD_TOKEN_USER_ID ).isEmpty() ? null : UUID.fromString( getStringValue( CLOUD_TOKEN_USER_ID ) );
    }

    public boolean setCloudTokenUserId( UUID userId )
    {
        // Null is stored as "", which TransactionManager.query reports as absent, so
        // getCloudTokenUserId then returns null.
        return set( CLOUD_TOKEN_USER_ID, userId == null ? "" : userId.toString() );
    }

    public boolean setCloudUsename( String user )
    {
        return set( CLOUD_USERNAME, user );
    }

    public String getCloudUsername()
    {
        return getStringValue( CLOUD_USERNAME );
    }

    /**
     * The password must be non-null, since getBytes is called on it; n bytes give Base64 text of 4
     * * ceil(n / 3) characters, e.g. a 5-byte password is stored as 8 characters.
     */
    public boolean setCloudPassword( String password )
    {
        // The password is stored XOR-masked and Base64-encoded
        byte[] bytes = password.getBytes( Charset.forName( "UTF-8" ) );
        byte[] modified = new byte[bytes.length];
        for( int i = 0; i < bytes.length; i++ )
        {
            // XOR with a fixed constant is its own inverse, which is what lets getCloudPassword
            // apply the identical operation to recover each byte.
            modified[i] = (byte)( 0xa5 ^ bytes[i] );
        }
        return set( CLOUD_PASSWORD, Base64.getEncoder().encodeToString( modified ) );
    }

    public String getCloudPassword()
    {
        // With nothing stored, the default "" decodes to zero bytes and the method returns "";
        // stored text that is not valid Base64 makes decode throw IllegalArgumentException.
        String modifiedString = getStringValue( CLOUD_PASSWORD );
        byte[] modifiedBytes = Base64.getDecoder().decode( modifiedString );
        byte[] bytes = new byte[modifiedBytes.length];
        for( int i = 0; i < modifiedBytes.length; i++ )
        {
            // Same constant as in setCloudPassword, so the mask cancels out.
            bytes[i] = (byte)( 0xa5 ^ modifiedBytes[i] );
        }
        // UTF-8 matches the charset used to encode in setCloudPassword, so the round trip returns
        // the original string.
        return new String( bytes, Charset.forName( "UTF-8" ) );
    }

    public String getAnalyticsAccessToken() {
        return getStringValue(ANALYTICS_ACCESS_TOKEN);
    }

    public boolean setAnalyticsAccessToken(String accessToken) {
        return set(ANALYTICS_ACCESS_TOKEN, accessToken);
    }

    public String getAnalyticsInstanceID() {
        return getStringValue(ANALYTICS_INSTANCE_ID);
    }

    public boolean setAnalyticsInstanceID(String instanceId) {
        return set(ANALYTICS_INSTANCE_ID, instanceId);
    }

    public boolean isCloudFirstTimeLogin()
    {
        return getBooleanValue( CLOUD_FIRST_TIME_LOGIN );
    }

    public boolean setCloudFirstTimeLogin( boolean isFirstTimeLogin )
    {
        return set( CLOUD_FIRST_TIME_LOGIN, isFirstTimeLogin );
    }

    public boolean setAdapterMac( MACAddress adapterMac )
    {
        // The address must be non-null; its toString form is what getAdapterMacAddress later hands
        // to MACAddress.parse.
        return set( ADAPTER_MAC, adapterMac.toString() );
    }
    
    public boolean resetsetAdapterMac()
    {
        // The empty string reads back as absent, so getAdapterMacAddress returns null after this
        // call.
        return set(ADAPTER_MAC, "");
    }

    public MACAddress getAdapterMacAddress()
    {
        String macAddressValue = getStringValue( ADAPTER_MAC );
        // Empty means no adapter was saved or resetsetAdapterMac was called; in either case null
        // is returned instead of calling parse.
        return macAddressValue.isEmpty() ? null : MACAddress.parse( macAddressValue );
    }

    public boolean setPingAutoStart( AutoStartMode autoStart )
    {
        return set( PING_AUTO_START, autoStart.name() );
    }

    public AutoStartMode getPingAutoStart()
    {
        // ALWAYS is used when nothing is stored; any stored text goes through
        // AutoStartMode.fromName.
        AutoStartMode autoStartValue = AutoStartMode.ALWAYS;
        String value = getStringValue( PING_AUTO_START );
        if( !value.isEmpty() )
        {
            autoStartValue = AutoStartMode.fromName( value );
        }
        return autoStartValue;
    }

    public boolean setPingHost( String host )
    {
        return set( PING_HOST, host );
    }

    public String getPingHost()
    {
        return getStringValue( PING_HOST );
    }

    public boolean setUdpBufferLength(int bufferLenght) {
        // Stored as decimal text, which the matching getter parses back.
        return set( UDP_BUFFER_LENGTH, String.valueOf(bufferLenght));
    }

    public int getUdpBufferLength() {
        // Default when unset. Non-numeric or out-of-range text such as "abc" or "9999999999" makes
        // Integer.valueOf throw NumberFormatException, a subclass of IllegalArgumentException, so
        // it is logged and 8096 is returned.
        int value = 8096;
        String sValue = getStringValue( UDP_BUFFER_LENGTH );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Integer.valueOf( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect UDP buffer length value", e );
            }
        }
        return value;
    }

    public boolean setUdpCycle(int cycle) {
        return set( UDP_CYCLE, String.valueOf(cycle));
    }

    public int getUdpCycle() {
        // Default of 10 applies both when unset and when the stored text does not parse.
        int value = 10;
        String sValue = getStringValue( UDP_CYCLE );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Integer.valueOf( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect UDP cycle value", e );
            }
        }
        return value;
    }

    public boolean setUdpDataRate(long datrRate) {
        return set( UDP_DATA_RATE, String.valueOf(datrRate));
    }

    public long getUdpDataRate() {
        // Default 1024 * 1024 = 1048576; Long.parseLong's NumberFormatException is caught below,
        // keeping that default.
        long value = 1024 * 1024;
        String sValue = getStringValue( UDP_DATA_RATE );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Long.parseLong( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect UDP data rate value", e );
            }
        }
        return value;
    }

    public boolean setUdpDirection( ActiveSurveyDirection direction )
    {
        return set( UDP_DIRECTION, direction.name() );
    }

    public ActiveSurveyDirection getUdpDirection()
    {
        // OUTBOUND applies when unset.
        ActiveSurveyDirection direction = ActiveSurveyDirection.OUTBOUND;
        String directionName = getStringValue( UDP_DIRECTION );
        if( !directionName.isEmpty() )
        {
            // valueOf needs the exact constant name as written by name() in setUdpDirection; an
            // unknown name throws IllegalArgumentException, which is not caught here, unlike the
            // numeric getters.
            direction = ActiveSurveyDirection.valueOf( directionName );
        }
        return direction;
    }

    public boolean setUdpParralelStreams(int parralelStreams) {
        return set( UDP_PARALLEL_STREAMS, String.valueOf(parralelStreams));
    }

    public int getUdpParralelStreams() {
        // One stream when unset or unparseable.
        int value = 1;
        String sValue = getStringValue( UDP_PARALLEL_STREAMS );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Integer.valueOf( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect UDP parralel streams number", e );
            }
        }
        return value;
    }

    public boolean setTcpBufferLength(int bufferLength) {
        return set( TCP_BUFFER_LENGTH, String.valueOf(bufferLength) );
    }

    public int getTcpBufferLength() {
        // Default 128 * 1024 = 131072, used when unset or unparseable.
        int value = 128 * 1024;
        String sValue = getStringValue( TCP_BUFFER_LENGTH );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Integer.valueOf( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect TCP buffer length value", e );
            }
        }
        return value;
    }

    public boolean setTcpCycle(int cycle) {
        return set( TCP_CYCLE, String.valueOf(cycle) );
    }

    public int getTcpCycle() {
        // Default of 10, the same as the UDP cycle.
        int value = 10;
        String sValue = getStringValue( TCP_CYCLE );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Integer.valueOf( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect TCP cycle value", e );
            }
        }
        return value;
    }

    public boolean setTcpDataRate(long dataRate) {
        return set( TCP_DATA_RATE, String.valueOf(dataRate) );
    }

    public long getTcpDataRate() {
        // Default 0, unlike the UDP data rate default of 1048576.
        long value = 0;
        String sValue = getStringValue( TCP_DATA_RATE );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Long.parseLong( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect TCP data rate value", e );
            }
        }
        return value;
    }

    public boolean setTcpDirection( ActiveSurveyDirection direction )
    {
        return set( TCP_DIRECTION, direction.name() );
    }

    public ActiveSurveyDirection getTcpDirection()
    {
        ActiveSurveyDirection direction = ActiveSurveyDirection.OUTBOUND;
        String directionName = getStringValue( TCP_DIRECTION );
        if( !directionName.isEmpty() )
        {
            // An unknown stored name throws IllegalArgumentException from valueOf, which reaches
            // the caller.
            direction = ActiveSurveyDirection.valueOf( directionName );
        }
        return direction;
    }
    
    public boolean setThroughputAutoStart( AutoStartMode autoStart )
    {
        return set( THROUGHPUT_AUTO_START, autoStart.name() );
    }

    public AutoStartMode getThroughputAutoStart()
    {
        // Defaults to ON_SURVEY, whereas the ping auto-start defaults to ALWAYS.
        AutoStartMode autoStartValue = AutoStartMode.ON_SURVEY;
        String value = getStringValue( THROUGHPUT_AUTO_START );
        if( !value.isEmpty() )
        {
            autoStartValue = AutoStartMode.fromName( value );
        }
        return autoStartValue;
    }

    public boolean setThroughputHost( String host )
    {
        return set( THROUGHPUT_HOST, host );
    }

    public String getThroughputHost()
    {
        return getStringValue( THROUGHPUT_HOST );
    }

    public boolean setTcpParralelStreams(int parralelStreams) {
        return set( TCP_PARALLEL_STREAMS, String.valueOf(parralelStreams) );
    }

    public int getTcpParralelStreams() {
        int value = 1;
        String sValue = getStringValue( TCP_PARALLEL_STREAMS );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Integer.valueOf( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect TCP parralel streams number", e );
            }
        }
        return value;
    }

    public boolean setActiveSurveyMode( ActiveSurveyMode activeSurveyMode )
    {
        return set( MODE, activeSurveyMode.name() );
    }

    public ActiveSurveyMode getActiveSurveyMode()
    {
        // PING applies when unset; an unknown stored name makes valueOf throw.
        ActiveSurveyMode value = ActiveSurveyMode.PING;
        String sValue = getStringValue( MODE );
        if( !sValue.isEmpty() )
        {
            value = ActiveSurveyMode.valueOf( sValue );
        }
        return value;
    }

    public boolean setActiveSurveyProtocol( ActiveSurveyProtocol protocol )
    {
        return set( PROTOCOL, protocol.name() );
    }

    public ActiveSurveyProtocol getActiveSurveyProtocol()
    {
        // TCP applies when unset; an unknown stored name makes valueOf throw.
        ActiveSurveyProtocol value = ActiveSurveyProtocol.TCP;
        String sValue = getStringValue( PROTOCOL );
        if( !sValue.isEmpty() )
        {
            value = ActiveSurveyProtocol.valueOf( sValue );
        }
        return value;
    }

    /**
     * No method of this class writes this key, so the value changes only through rows written
     * elsewhere; the default is 3.
     */
    public int getMaxNumberOfUsbDevices()
    {
        int value = 3;
        String sValue = getStringValue( MAX_NUMBER_OF_USB_DEVICES );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Integer.valueOf( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect max number of USB devices", e );
            }
        }
        return value;
    }

    public int getMaxNumberOfElpDevices()
    {
        // Read-only here as well; the default is 10 when unset or unparseable.
        int value = 10;
        String sValue = getStringValue( MAX_NUMBER_OF_ELP_DEVICES );
        if( !sValue.isEmpty() )
        {
            try
            {
                value = Integer.valueOf( sValue );
            }
            catch( IllegalArgumentException e )
            {
                LOG.error( "Incorrect max number of ELP devices", e );
            }
        }
        return value;
    }

    /**
     * {0} is the list key and {1} the slot index, e.g. key "files" and index 2 give
     * "most-recent-files-2"; MessageFormat formats the index as a locale number, so large indexes
     * can gain grouping separators.
     */
    public static final MessageFormat MOST_RECENT_FORMAT = new MessageFormat( "most-recent-{0}-{1}" );

    /**
     * Reads slots 0, 1, 2 and so on until N slots are read or a slot is empty, so the first gap
     * ends the list; N of zero or less returns an empty list.
     */
    public List<String> getMostRecent( String key, int N )
    {
        List<String> retval = new ArrayList<>();

        for( int i = 0; i < N; i++ )
        {
            String s = getStringValue( MOST_RECENT_FORMAT.format( new Object[] { key, i } ) );
            if( s.isEmpty() )
                break;

            retval.add( s );
        }
        return retval;
    }

    public void setMostRecent( String key, List<String> mostRecent )
    {
        int N = 0;
        // Writes elements to consecutive slots from 0 and ignores each write's result; slots at or
        // beyond the list's size are not written.
        for( String s : mostRecent )
        {
            set( MOST_RECENT_FORMAT.format( new Object[] { key, N++ } ), s );
        }
    }

    /**
     * Moves s to the front and trims to N. Example: stored [a, b, c], pushing b with N = 2 gives
     * [a, c], then [b, a, c], then [b, a], so slot 0 gets b and slot 1 gets a.
     */
    public void pushMostRecent( String key, String s, int N )
    {
        // Integer.MAX_VALUE makes the read stop only at the first empty slot.
        List<String> files = getMostRecent( key, Integer.MAX_VALUE );
        // remove(Object) drops the first equal entry, so pushing an entry already present moves it
        // rather than duplicating it.
        files.remove( s );
        files.add( 0, s );
        if( files.size() > N )
            files = files.subList( 0, N );
        setMostRecent( key, files );
    }

    /**
     * The URI is placed whole into the key, e.g. "proxyAuth-" followed by the URI text.
     */
    public static final MessageFormat PROXYAUTH_FORMAT = new MessageFormat( "proxyAuth-{0}" );

    public String getProxyAuth( String uri )
    {
        String ret = getStringValue( PROXYAUTH_FORMAT.format( new Object[] { uri } ) );
        // Null signals that no credentials are stored or that the stored value is empty.
        return ret.isEmpty() ? null : ret;
    }

    /**
     * A null auth is written as "", which getProxyAuth then reports as null.
     */
    public void setProxyAuth( String uri, String auth )
    {
        set( PROXYAUTH_FORMAT.format( new Object[] { uri } ), auth == null ? "" : auth );
    }

    public boolean isProbesWithMultipleAtherosAdaptersDisabled()
    {
        // Defaults to true when the row is absent, the one boolean setting here that does so.
        return getBooleanValue( DISABLE_PROBES_WITH_MULTIPLE_ATHEROS_ADAPTERS, true );
    }

    public Optional<String> getDeviceName()
    {
        // The null default makes the Optional empty both when the row is absent and when the
        // stored name is empty.
        return Optional.ofNullable( getStringValue( DEVICE_NAME, null ) );
    }

    public boolean setDeviceName( String deviceName )
    {
        return set( DEVICE_NAME, deviceName );
    }

    private boolean set( String key, String value )
    {
        // Returns true only after the upsert has been committed; false on a missing connection or
        // an SQL error.
        return transactionManager.update( INSERT_UPDATE_QUERY, key, value );
    }

    private boolean set( String key, boolean value )
    {
        return transactionManager.update( INSERT_UPDATE_QUERY, key, value );
    }

    private boolean getBooleanValue( String key )
    {
        // False is the default for every boolean setting except the Atheros probe flag.
        return getBooleanValue( key, false );
    }

    private boolean getBooleanValue( String key, boolean defaultValue )
    {
        boolean returnValue = defaultValue;
        Optional<Boolean> value = transactionManager.queryBoolean( GET_VALUE_QUERY, key );
        if( value.isPresent() )
        {
            returnValue = value.get().booleanValue();
        }
        return returnValue;
    }

    private String getStringValue( String key )
    {
        return getStringValue( key, "" );
    }

    private String getStringValue( String key, String defaultValue )
    {
        String returnValue = defaultValue;
        // Empty covers no row, a null or empty value, and a failed query alike, so all of these
        // fall back to defaultValue.
        Optional<String> value = transactionManager.queryString( GET_VALUE_QUERY, key );
        if( value.isPresent() )
        {
            returnValue = value.get();
        }
        return returnValue;
    }
}
