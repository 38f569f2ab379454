package com.sellenia.engine.sdk;

import com.sellenia.common.sdk.EConnection;
import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.common.sdk.EResponse;
import com.sellenia.engine.sdk.event.IEngineEventListener;
import com.sellenia.engine.sdk.impl.EventHub;
import com.sellenia.engine.sdk.impl.ImplFactory;
import com.sellenia.engine.sdk.route.IRoutePointListener;
import com.sellenia.engine.sdk.sensor.ISensorMeasurementListener;
import com.sellenia.engine.sdk.status.IStatusListener;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *
 * Java interface for controlling an external engine application.
 * Basic operations:
 * 1) retrieve a list of Devices or a list of Assets
 * 2) register listeners for device location updates
 * 3) start and stop the tracking
 */
public class PositioningEngine {

	private static final int DEFAULT_PORT = 8550;

	private static final String DEFAULT_HOST   = "localhost";
	private static final String DEFAULT_USERNAME = "admin";
	private static final String DEFAULT_PASSWORD = "admin";

	private final String mHost;
	private final int mPort;
	private final String mUserName;
	private final String mPassword;
	private final EventHub mEventHandler;
	private final EConnection mConn;

	/**
	 * Holds StreamListener instances in the order they were added; startTracking and stopTracking
	 * walk them in that order.
	 */
	private final LinkedList mStreamListeners;

	private boolean mIsTracking;
	private boolean mAllowFiltered;

	/**
	 * Establishes a connection to a RTLS Controller running on the same machine
	 * using the default port number (8550).
	 */
	public PositioningEngine(){
		// Connects to the local host on port 8550 with the default credentials.
		this(DEFAULT_HOST, DEFAULT_PORT, DEFAULT_USERNAME, DEFAULT_PASSWORD);
	}

	/**
	 * Instantiates a connection to an RTLS Controller.
	 * @param pHost RTLS Controller server hostname
	 * @param pPort RTLS Controller server port number
	 * @param pUserName username that is used to connect to the server
	 * @param pPassword password that is used to connect to the server
	 */
	public PositioningEngine(String pHost, int pPort, String pUserName, String pPassword){
		mHost = pHost;
		mPort = pPort;
		mUserName = pUserName;
		mPassword = pPassword;
		mConn = new EConnection(pHost, pPort);
		// Credentials are set only when a username is given; with a null username the password is
		// ignored.
		if (mUserName != null) {
			mConn.setUserCredentials(pUserName, pPassword);
		}
		mStreamListeners = new LinkedList();

		mAllowFiltered = false;
		mEventHandler = new EventHub();
	}

	/**
	 * Allows the streams to deliver location data which is flagged as filtered.
	 * @param pAllow whether to allow filtered location data
	 */
	public synchronized void allowFilteredLocations(boolean pAllow){
		mAllowFiltered = pAllow;
	}

	/**
	 * makes the call and returns the reply
	 */
	final EMsg[] call(String pPath) throws EngineException {
		return call(pPath, false);
	}

	/**
	 * makes the call and returns the reply
	 */
	final EMsg[] call(String pPath, boolean pBinary) throws EngineException{
		try{
			// No parameters are sent; the whole request is in pPath.
			EResponse resp = mConn.call(pPath, new EMsg[0], pBinary);
			// An empty reply becomes null, not an empty array, so every caller must check for null
			// before indexing.
			if(resp.isEmpty()){
				return null;
			}
			return resp.get();
		}catch(EException ex){
			// EException is wrapped so that callers only ever see EngineException from this class.
			throw new EngineException("connection to engine broken", ex);
		}
	}

    /**
     * makes the call and returns the reply
     */
    final EMsg[] call(String pPath, EMsg params) throws EngineException{
        try{
            EResponse resp = mConn.call(pPath, params);
            if(resp.isEmpty()){
                return null;
            }
            return resp.get();
        }catch(EException ex){
            throw new EngineException("connection to RTLS Controller broken", ex);
        }
    }

	/**
	 * parses a polygon given as "x,y;x,y;..." with at least three points
	 */
	private final Point2D.Double[] parsePolygon(String pPolyStr) throws EngineException {
		// String.split drops trailing empty strings, so "0,0;10,0;10,5;" still yields three
		// points, while "0,0;10,0" is rejected for having only two.
		String[] points = pPolyStr.split(";");
		if(points.length < 3){
			throw new EngineException("invalid polygon data (too few points)");
		}
		Point2D.Double[] ret = new Point2D.Double[points.length];
		for(int i=0; i<points.length; i++){
			String pointStr = points[i];
			// Each point must be exactly "x,y"; "1,2,3" and "1" both fail here, and so does "1,"
			// because its trailing empty field is dropped.
			String[] coords = pointStr.split(",");
			if(coords.length != 2){
				throw new EngineException("invalid polygon data (coord missing)");
			}
				
			double x, y;
			try{
				x = Double.parseDouble(coords[0]);
				y = Double.parseDouble(coords[1]);
			}catch(NumberFormatException ex){
				throw new EngineException("invalid polygon data (parse error)");
			}
			
			ret[i] = new Point2D.Double(x, y);
		}
		return ret;
	}

	/**
	 * build the model for pModelId from the data contained in the model msgs
	 */
	private final Model buildModel(long pModelId, String pModelName, EMsg[] pModelData) throws EngineException {
		// LinkedHashMap keeps maps in the order the server sent them, and that order carries into
		// the Model built below. A repeated mapid replaces the earlier entry.
		HashMap modelMaps = new LinkedHashMap();
		// First pass collects only MAP messages so that the second pass can attach zones no matter
		// where they appear in the reply. Message types other than MAP and ZONE are ignored.
		for(int i=0; i<pModelData.length; i++){
			EMsg m = pModelData[i];
			String type = m.getMsgType();
			if(type.equals("MAP")){
				Integer mapId;
				String mapName;
				double scale;
				try{
					mapId = m.getInt("mapid");
					mapName = m.get("mapname");
					String scaleStr = m.get("scale");
					scale = Double.parseDouble(scaleStr);
				}catch(NumberFormatException ex){
					throw new EngineException("invalid map data", ex);
				}catch(EException ex){
					throw new EngineException("invalid map data", ex);
				}
				ModelMap mm = new ModelMap(this, pModelId, mapId, mapName, scale);
				modelMaps.put(mapId, mm);
			}
		}
		// Second pass adds each ZONE to its map. A zone naming a mapid with no MAP message fails
		// the whole model.
		for(int i=0; i<pModelData.length; i++){
			EMsg m = pModelData[i];
			String type = m.getMsgType();
			if(type.equals("ZONE")){
				Integer zoneId;
				String zoneName;
				Integer mapId;
				Point2D.Double[] polygon;
				try{
					zoneId = m.getInt("zoneid");
					zoneName = m.get("zonename");
					mapId = m.getInt("mapid");
					String polyStr = m.get("polygon");
					polygon = parsePolygon(polyStr);
				}catch(EException ex){
					throw new EngineException("invalid zone data", ex);
				}
				ModelMap mm = (ModelMap)modelMaps.get(mapId);
				if(mm == null){
					throw new EngineException("invalid zone data (map " + mapId + " missing)");
				}
				ModelZone mz = new ModelZone(zoneId, zoneName, polygon);
				mm.addZone(zoneId, mz);
			}
		}
		Model ret = new Model(pModelId, pModelName);
		Iterator it = modelMaps.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry e = (Map.Entry)it.next();
			Integer id = (Integer)e.getKey();
			ModelMap map = (ModelMap)e.getValue();
			ret.addMap(id, map);
		}
		return ret;
	}

	/**
	 * Retrieve the currently active model from the engine. If no active model exists,
	 * then this method returns null.
	 */
	public Model getActiveModel() throws EngineException {
		// Each try asks again for the active model id and retries only when browsing that id
		// returns nothing. An empty modelgetactive reply returns null at once, and three empty
		// browses also end in null.
		int numTries = 3;
		// numTries is checked before it is decremented, giving exactly three attempts.
		while(numTries-- > 0){
			EMsg[] modelMsg = call("/epe/mod/modelgetactive");
			if(modelMsg == null){
				return null;
			}
			
			long modelId;
			String modelName;
			try{
				modelId = modelMsg[0].getLong("modelid");
				modelName = modelMsg[0].get("name");
			}catch(EException ex){
				throw new EngineException("invalid model data", ex);
			}
			
			EMsg[] modelData = call("/epe/mod/modelbrowse?modelid=" + modelId);
			if(modelData != null){
				return buildModel(modelId, modelName, modelData);
			}
		}
		return null;
	}

	/**
	 * Retrieves the model identified by the given model id from the Engine. If there is no
	 * model with the given id, this method returns null.
	 */
	public Model getModelById(long pModelId) throws EngineException {
		// Only the first message of the reply is used for the model id and name.
		EMsg[] modelMsg = call("/epe/mod/modellist?modelid=" + pModelId);
		if(modelMsg == null){
			return null;
		}
		
		long modelId;
		String modelName;
		try{
			modelId = modelMsg[0].getLong("modelid");
			modelName = modelMsg[0].get("name");
		}catch(EException ex){
			throw new EngineException("invalid model data", ex);
		}
		
		EMsg[] modelData = call("/epe/mod/modelbrowse?modelid=" + modelId);
		if(modelData == null){
			return null;
		}
		return buildModel(modelId, modelName, modelData);
	}

	/**
	 * Listeners are started only in startTracking, so one added during tracking would never run;
	 * this is refused instead. The lock here pairs with the start and stop methods.
	 */
	private final synchronized void addStreamListener(StreamListener sl){
		if(mIsTracking){
			throw new IllegalStateException("can not add listener while tracking");
		}
		mStreamListeners.add(sl);
	}

	/**
	 * Adds a new device location listener. The listener will receive updates from all devices.
	 */
	public void addLocationListener(IDeviceLocationListener pListener){
		if(pListener == null){
			throw new NullPointerException();
		}
		StreamListener sl = StreamListener.createListener(pListener, mHost, mPort, mUserName, mPassword);
		addStreamListener(sl);
	}

	/**
	 * Adds a new device location listener. The listener will receive updates only from the
	 * devices specified by their MAC addresses.
	 */
	public void addLocationListener(IDeviceLocationListener pListener, String[] pDeviceMacs){
	    if(pListener == null){
			throw new NullPointerException();
		}
		// An empty MAC list is rejected rather than treated as "all devices"; use the one-argument
		// form for that.
		if(pDeviceMacs == null || pDeviceMacs.length == 0){
			throw new IllegalArgumentException("at least one MAC address required");
		}
		
		StreamListener sl = StreamListener.createDeviceListener(pListener,
				pDeviceMacs, mHost,mPort,mUserName,mPassword);
		addStreamListener(sl);
	}

    /**
     * Adds a new device location listener. The listener will receive updates only from the
     * devices specified by their tag group IDs.
     */
    public void addLocationListener(IDeviceLocationListener pListener, Long[] pTagGroups){
        if(pListener == null){
            throw new NullPointerException();
        }
        // An empty tag group list is rejected rather than treated as "all devices".
        if(pTagGroups == null || pTagGroups.length == 0){
            throw new IllegalArgumentException("at least one tag group required");
        }

        StreamListener sl = StreamListener.createDeviceListener(pListener,
                pTagGroups, mHost, mPort, mUserName, mPassword);
        addStreamListener(sl);
    }

	/** Adds a new listener which only listens for button presses from the devices
	 * given by <code>pDeviceMacs</code>.
	 */
	public void addButtonListener(IDeviceLocationListener pListener, String[] pDeviceMacs){
		if(pListener == null){
			throw new NullPointerException();
		}
		StreamListener sl = StreamListener.createButtonListener(pListener,
				pDeviceMacs, mHost,mPort,mUserName,mPassword);
		addStreamListener(sl);
	}
	
	/** Adds a new listener which only listens for zone state changes.
	 */
	public void addZoneListener(IDeviceLocationListener pListener, int[] pZoneIds){
		if(pListener == null){
			throw new NullPointerException();
		}
		// An empty zone list is rejected rather than treated as "all zones".
		if(pZoneIds == null || pZoneIds.length == 0){
			throw new IllegalArgumentException("at least one zone id required");
		}
		StreamListener sl = StreamListener.createZoneListener(pListener,
				pZoneIds, mHost,mPort,mUserName,mPassword);
		addStreamListener(sl);
	}

	/**
	 * Adds a listener for all events.
	 */
	public void addEventListener(IEventListener pListener){
		if(pListener == null){
			throw new NullPointerException();
		}
		StreamListener sl = StreamListener.createEventListener(
				mEventHandler,
				null, null, null, 
				mHost,mPort,mUserName,mPassword);
		// The stream listener is registered before the hub listener, so if tracking is active the
		// IllegalStateException leaves the hub unchanged.
		addStreamListener(sl);
		mEventHandler.addDeprecatedListener(pListener);
	}

	/**
	 * Adds a listener for all events.
	 */
	public void addEventListener(IEngineEventListener pListener){
		if(pListener == null){
			throw new NullPointerException();
		}
		StreamListener sl = StreamListener.createEventListener(
				mEventHandler,
				null, null, null, 
				mHost,mPort,mUserName,mPassword);
		// Same order as above: the hub is only changed after the stream listener was accepted.
		addStreamListener(sl);
		mEventHandler.addListener(pListener);
	}

    /**
     * Adds a listener for route points.
     */
    public void addRoutePointListener(IRoutePointListener pListener) {
        if(pListener == null){
            throw new NullPointerException();
        }
        StreamListener sl = StreamListener.createRoutePointListener(pListener,
                mHost,mPort,mUserName,mPassword);
        addStreamListener(sl);
    }

	/**
	 * Adds a listener for events that match some criteria.
	 * @param pListener listener for events
	 * @param pRuleids if not null, only events generated by rules with such rule ids are listened to
	 * @param pRuleLabel if not null, only events with this rule label are listened to
	 * @param includeAllSystemRules if true events from system rules are included in the stream
	 */
	public void addEventListener(IEventListener pListener,
			long[] pRuleids, String pRuleLabel, boolean includeAllSystemRules){
		String ruleClass = processEventListenerParameters(pListener, pRuleids,
				pRuleLabel, includeAllSystemRules);
		StreamListener sl = StreamListener.createEventListener(
				mEventHandler,
				pRuleids, pRuleLabel, ruleClass,
				mHost, mPort, mUserName, mPassword);
		// Same order as above: the hub is only changed after the stream listener was accepted.
		addStreamListener(sl);
		mEventHandler.addDeprecatedListener(pListener);
	}

	/**
	 * Adds a listener for events that match some criteria.
	 * @param pListener listener for events
	 * @param pRuleids if not null, only events generated by rules with such rule ids are listened to
	 * @param pRuleLabel if not null, only events with this rule label are listened to
	 * @param includeAllSystemRules if true events from system rules are included in the stream
	 */
	public void addEventListener(IEngineEventListener pListener,
			long[] pRuleids, String pRuleLabel, boolean includeAllSystemRules){
		String ruleClass = processEventListenerParameters(pListener, pRuleids,
				pRuleLabel, includeAllSystemRules);
		StreamListener sl = StreamListener.createEventListener(
				mEventHandler,
				pRuleids, pRuleLabel, ruleClass,
				mHost, mPort, mUserName, mPassword);
		// Same order as above: the hub is only changed after the stream listener was accepted.
		addStreamListener(sl);
		mEventHandler.addListener(pListener);
	}

	/**
	 * Adds a listener for measurements from sensors.
	 */
	public void addSensorMeasurementListener(ISensorMeasurementListener pListener){
		StreamListener sl = StreamListener.createSensorListener(
                pListener, mHost, mPort, mUserName, mPassword);
		addStreamListener(sl);
	}

	/**
	 * Adds a listener for system status events.
	 */
	public void addStatusListener(IStatusListener pListener){
		StreamListener sl = StreamListener.createStatusListener(
				pListener, mHost, mPort, mUserName, mPassword);
		addStreamListener(sl);
	}

	/** Verifies the validity of event listener parameters and returns the rule class to use
	 */
	private String processEventListenerParameters(Object pListener,
			long[] pRuleids, String pRuleLabel, boolean includeAllSystemRules){
		if(pListener == null){
			throw new NullPointerException();
		}
		// At least one filter is required; an unfiltered event stream is available through the
		// two-argument addEventListener.
		if(pRuleids == null && pRuleLabel == null){
			throw new IllegalArgumentException("pRuleids and pRuleLabel must not both be null.");
		}
		String ruleClass;
		// The system rule class is only requested when asked for. Otherwise null is passed, so no
		// class filter is added.
		if(includeAllSystemRules){
			ruleClass = "system";
		}else{
			ruleClass = null;
		}
		return ruleClass;
	}

	/**
	 * Instructs the object to remove all its listeners.
	 */
	public synchronized void removeAllListeners(){
		if(mIsTracking){
			throw new IllegalStateException("can not remove listeners while tracking");
		}
		// Clears both the hub's listeners and the stream listeners, so the two lists stay in step.
		mEventHandler.removeAllListeners();
		mStreamListeners.clear();
	}

	/**
	 * Starts calling the registered listeners.
	 */
	public synchronized void startTracking() throws EngineException{
		if(mIsTracking){
			return;
		}
		// If any listener fails to start, every listener in the list is stopped, including ones
		// not yet started. mIsTracking then stays false so that startTracking can be called again.
		try{
			Iterator it = mStreamListeners.iterator();
			while(it.hasNext()){
				StreamListener sl = (StreamListener)it.next();
				// mAllowFiltered is passed by value at start, so a change made while tracking is
				// only used on the next startTracking.
				sl.start(mAllowFiltered);
			}
		}catch(IOException ex){
			Iterator it = mStreamListeners.iterator();
			while(it.hasNext()){
				StreamListener sl = (StreamListener)it.next();
				sl.stop();
			}
			throw new EngineException("connection could not be established", ex);
		}

		mIsTracking = true;
	}

	/**
	 * Stops calling the registered listeners. This does not however remove the listeners.
	 */
	public synchronized void stopTracking(){
		if(!mIsTracking){
			return;
		}
		// Listeners are stopped but kept, so a later startTracking starts the same set again.
		Iterator it = mStreamListeners.iterator();
		while(it.hasNext()){
			StreamListener sl = (StreamListener)it.next();
			sl.stop();
		}
		
		mIsTracking = false;
	}

	/**
	 * fetches the device list from pPath, skipping entries that can not be parsed
	 */
	private final List doFindDevices(String pPath) throws EngineException {
		EMsg[] msgs = call(pPath);
		if(msgs == null){
			// The shared immutable EMPTY_LIST is returned when nothing came back, so callers must
			// not modify the result in that case.
			return Collections.EMPTY_LIST;
		}
		ArrayList ret = new ArrayList(msgs.length);
		for(int i=0; i<msgs.length; i++){
			EMsg msg = msgs[i];
			try{
				// Entries that fail to parse are skipped without notice, so the list may be
				// shorter than the reply.
				DeviceLocation dl = ImplFactory.createDeviceLocation(msg);
				ret.add(dl);
			}catch(EException e){
			}
		}
		return ret;
	}

	/**
	 * Retrieves the list of all known devices from the engine
	 */
	public List findDevices() throws EngineException{
		return doFindDevices("/epe/pos/taglist?fields=posgood;type;user");
	}

	/**
	 * Retrieves the list of all known devices from the engine having the given Mac Addresses
	 */
	public List findDevices(String[] pDeviceMacs) throws EngineException {
        return findDevices(pDeviceMacs, null, null);
	}
	
	/**
	 * Retrieves the list of all known devices from the engine which are on the given <code>mapIds</code>.
	 */
	public List findDevicesByMapIds(int[] mapIds) throws EngineException {
        return findDevices(null, mapIds, null);
	}

	/**
	 * Retrieves the list of all known devices from the engine which are currently in zones
	 * with the given <code>zoneIds</code>.
	 */
	public List findDevicesByZoneIds(int[] pZoneIds) throws EngineException {
        return findDevices(null, null, pZoneIds);
	}

    /**
     * Retrieves the list of all known devices from the engine which match the given criteria.
     * Any criteria can be null, in which case it is not added to the query.
     */
    public List findDevices(String[] pDeviceMacs, int[] pMapIds, int[] pZoneIds) throws EngineException {
        StringBuffer query = new StringBuffer("/epe/pos/taglist?fields=posgood;type;user");
        // Each value adds a repeated parameter, appended as given. For example, macs
        // {"00:11:22:33:44:55"} and mapIds {3} add "&mac=00:11:22:33:44:55&mapid=3". An empty
        // array adds nothing, the same as null.
        if (pDeviceMacs != null) {
            // add mac filters
            for (int i = 0; i < pDeviceMacs.length; i++) {
                query.append("&mac=");
                query.append(pDeviceMacs[i]);
            }
        }
        if (pMapIds != null) {
            // add mapid filters
            for (int i = 0; i < pMapIds.length; i++) {
                query.append("&mapid=");
                query.append(pMapIds[i]);
            }
        }
        if (pZoneIds != null) {
            // add zoneid filters
            for (int i = 0; i < pZoneIds.length; i++) {
                query.append("&zoneid=");
                query.append(pZoneIds[i]);
            }
        }
        return doFindDevices(query.toString());
    }


	/**
	 * Retrieves the list of all known devices matching the given query.
	 * The query is appended as is to the request parameters.
	 */
	public List findDevices(String pQuery) throws EngineException{
		// pQuery follows the '&' unchanged, and only the posgood field is requested here.
		return doFindDevices("/epe/pos/taglist?fields=posgood&" + pQuery);
	}

	/**
	 * Retrieves the list of all known devices from the engine which are included
	 * in the given tag menu.
	 */
	public List findDevices(TagMenu pTagMenu) throws EngineException{
		// No fields parameter is sent for tag menu queries.
		return doFindDevices("/epe/pos/taglist?tagmenuid="+pTagMenu.getId());
	}

	/**
	 * Retrieves information about all assets from the engine.
	 */
	public List findAssets() throws EngineException{
		EMsg[] msgs = call("/epe/asset/assetlist");
		if(msgs == null){
			// The shared immutable EMPTY_LIST is returned for an empty reply. Assets that fail to
			// parse are skipped below.
			return Collections.EMPTY_LIST;
		}
		ArrayList ret = new ArrayList(msgs.length);
		for(int i=0; i<msgs.length; i++){
			EMsg msg = msgs[i];
			try{
				Asset a = ImplFactory.createAsset(msg);
				ret.add(a);
			}catch(EException e){
			}
		}
		return ret;
	}

    /**
     * Retrieves the list of events from the events history.
     *
     * @param pRuleIds only events of one of the specified rule ids are included (if not null)
     * @param pRuleClass events from selected rule class are included
     * @param pRuleLabel events with this rule label are included (if not null)
     * @param pTagIds only events for tags in the list are included (if not null)
     * @param pMacs only events for tags with one of the macs are included (if not null)
     * @param pSince events which have a timestamp later than this are included (if not null)
     * @param pUntil events which have a timestamp earlier than this are included (if not null)
     * @param pWithin events which have a timestamp in this interval are included (if not null)
     * @param pEventTime events whose timestamp is the same as this are included (if not null)
     * @param pLatest a maximum of this many of the most recent matching events are included (if not null)
     * @throws EngineException if the connection to the RTLS Controller is broken
     * @see Event
     */
    public List getEventHistory(long[] pRuleIds, String pRuleClass, String pRuleLabel, long[] pTagIds,
                            String[] pMacs, Date pSince, Date pUntil, String pWithin, Long pEventTime,
                            Integer pLatest) throws EngineException {
        EMsg params = new EMsg("REQUEST");
        if (pRuleIds != null) {
            for (int i = 0; i < pRuleIds.length; i++) {
                params.add("ruleid", pRuleIds[i]);
            }
        }
        if (pRuleClass != null) {
            params.add("class", pRuleClass);
        }
        if (pRuleLabel != null) {
            params.add("label", pRuleLabel);
        }
        if (pTagIds != null) {
            for (int i = 0; i < pTagIds.length; i++) {
                params.add("tagid", pTagIds[i]);
            }
        }
        if (pMacs != null) {
            for (int i = 0; i < pMacs.length; i++) {
                params.add("mac", pMacs[i]);
            }
        }
        if (pSince != null) {
            // Dates are sent as epoch milliseconds from Date.getTime.
            params.add("since", pSince.getTime());
        }
        if (pUntil != null) {
            params.add("until", pUntil.getTime());
        }
        if (pWithin != null) {
            params.add("within", pWithin);
        }
        if (pEventTime != null) {
            params.add("eventtime", pEventTime.longValue());
        }
        if (pLatest != null) {
            params.add("numlatest", pLatest.intValue());
        }
		EMsg[] msgs = call("/epe/eve/historylist", params);
		if(msgs == null){
			// Unlike the device and asset lookups, an empty reply here gives a new mutable list.
			return new ArrayList();
		}
		ArrayList events = new ArrayList(msgs.length);
		for(int i=0; i<msgs.length; i++){
			EMsg msg = msgs[i];
			try{
				// Events that fail to parse are skipped, so the list may be shorter than the
				// reply.
				events.add(ImplFactory.createEvent(msg));
			}catch(EException e){
			}
		}
		return events;
	}

	/**
	 * converts pMac (6 hex bytes separated by ':') into a Long, or null if it is invalid
	 */
	static final Long macToTagId(String pMac){
		String[] s = pMac.split(":");
		if(s.length != 6){
			return null;
		}
		long i1,i2,i3,i4,i5,i6;
		try{
			i1 = Integer.parseInt(s[0], 16);
			i2 = Integer.parseInt(s[1], 16);
			i3 = Integer.parseInt(s[2], 16);
			i4 = Integer.parseInt(s[3], 16);
			i5 = Integer.parseInt(s[4], 16);
			i6 = Integer.parseInt(s[5], 16);
		}catch(NumberFormatException ex){
			return null;
		}
		// parseInt with radix 16 accepts a sign and any number of digits, so "-1" or "100" parse
		// without error; these range checks keep each part to a single byte.
		if(i1 < 0 || i1 > 255){
			return null;
		}
		if(i2 < 0 || i2 > 255){
			return null;
		}
		if(i3 < 0 || i3 > 255){
			return null;
		}
		if(i4 < 0 || i4 > 255){
			return null;
		}
		if(i5 < 0 || i5 > 255){
			return null;
		}
		if(i6 < 0 || i6 > 255){
			return null;
		}
		// The fields are longs, so shifting by 40 does not overflow as it would for int. Example:
		// "00:11:22:33:44:55" gives 0x001122334455 = 73588229205.
		long ret = (i1 << 40) | (i2 << 32) | (i3 << 24) | (i4 << 16) | (i5 << 8) | i6;			
		return new Long(ret);
	}
	
	/**
	 * Sends a priority message to a device.
	 *
	 * @param pMac Mac address of the device to receive the message
	 * @param pMessage short description of the message
	 * @param pMenuItems if not null, the message may contain one or more items
	 * @param pPriority the priority of the message
	 * @param pOptions the user priority options for the message
	 * @param pExpireTime the expiration time for the message
	 * @return the message id which can be used to later retrieve information about the message
	 * @throws EngineException on errors
	 * @see Message
	 */
	public int sendMessage(String pMac, String pMessage,
			String[] pMenuItems, int pPriority, int pOptions, long pExpireTime) throws EngineException {
		// The MAC is checked locally, so a malformed address fails before any request is made.
		Long tagId = macToTagId(pMac);
		if (tagId == null) {
			throw new EngineException("invalid MAC address: " + pMac);
		}
		long tagIdValue = tagId.longValue();
		EMsg params = new EMsg();
		params.add("tagid", tagIdValue);
		params.add("messagetype", "priority");
		params.add("message", pMessage);
		params.add("priority", pPriority);
		params.add("options", pOptions);
		params.add("expiretime", pExpireTime);
		if (pMenuItems != null) {
			params.add("menuitem", pMenuItems);
		}
		EMsg[] resp = call("/epe/msg/tagsendmsg", params);
		// A null reply is treated the same as an empty one.
		if (resp == null || resp.length == 0) {
			throw new EngineException("empty reply from RTLS Controller");
		}
		// Only reply entries whose tagid matches the target are looked at. IGNOREDTAGS fails at
		// once, and MESSAGEPENDING returns only if it carries a messageid. Any other outcome ends
		// in the exception after the loop.
		for (int i = 0; i < resp.length; i++) {
			EMsg msg = resp[i];
			Long replyTagId = msg.getLong("tagid", null);
			if (replyTagId != null && replyTagId.longValue() == tagIdValue) {
				String msgType = msg.getMsgType();
				if ("IGNOREDTAGS".equals(msgType)) {
					throw new EngineException("device " + pMac + " lacks capability to receive messages");
				} else if ("MESSAGEPENDING".equals(msgType)) {
					Integer messageId = msg.getInt("messageid", null);
					if (messageId != null) {
						return messageId.intValue();
					}
				}
			}
		}
		throw new EngineException("no reply for device " + pMac + " from RTLS Controller");
	}

	/**
	 * Sends a command to a device.
	 * @param pMac Mac address of the device to receive the message
	 * @param pCommand command 
	 * @throws EngineException on errors
	 */
	public void sendCommand(String pMac, String pCommand) throws EngineException {
		// The MAC is checked locally before the command is queued.
		Long tagId = macToTagId(pMac);
		if (tagId == null) {
			throw new EngineException("invalid MAC address: " + pMac);
		}
		EMsg params = new EMsg();
		params.add("tagid", tagId.longValue());
		params.add("cmd", pCommand); 
		// The reply is not examined; only a broken connection causes an error here.
		call("/epe/cfg/tagcommandadd", params);
	}
}
