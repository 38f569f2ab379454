/*
 * Wraps one streaming connection to the positioning engine and turns its incoming responses into
 * callbacks on a single typed listener: device locations, temperature measurements, status
 * changes, route points, or events passed on to an EventHub. Static factories create an
 * EStreamConnection, set credentials and add request parameters that narrow what the stream
 * delivers, then hand it to a constructor overload that picks the stream path by listener type.
 * The constructor registers this object on the connection, start connects and stop closes it. The
 * connection then calls newResponse and connectionClosed, which fan out to whichever listener
 * field is non-null.
 */
package com.sellenia.engine.sdk;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.common.sdk.EResponse;
import com.sellenia.common.sdk.EStreamConnection;
import com.sellenia.common.sdk.IStreamListener;
import com.sellenia.engine.sdk.impl.EventHub;
import com.sellenia.engine.sdk.impl.ImplFactory;
import com.sellenia.engine.sdk.route.IRoutePointListener;
import com.sellenia.engine.sdk.route.RoutePoint;
import com.sellenia.engine.sdk.sensor.ISensorMeasurementListener;
import com.sellenia.engine.sdk.sensor.TemperatureMeasurement;
import com.sellenia.engine.sdk.status.IStatusListener;
import com.sellenia.engine.sdk.status.StatusChangeEntry;

import java.io.IOException;

final class StreamListener implements IStreamListener {

    /**
     * Scan reasons treated as button presses. createButtonListener sends them as request filters,
     * and handlePositionResponse lets positions with these reasons through even when they are not
     * marked as passing the filter.
     */
    private static final int BUTTON_REASONS[] = {1, 6, 7, 8, 10, 12, 13, 16};
    /**
     * Stream paths for the non-location listener kinds. Location listeners get a null path, so
     * start uses the connection's two-argument connect instead.
     */
    private static final String SENSOR_STREAM_PATH = "/epe/sensor/sensorstream";
    private static final String STATUS_STREAM_PATH = "/epe/status/statusstream";
    private static final String EVENT_STREAM_PATH = "/epe/eve/eventstream";
    private static final String ROUTE_STREAM_PATH = "/epe/route/routestream";

    private final IDeviceLocationListener mDeviceLocationListener;
    private final ISensorMeasurementListener mSensorMeasurementListener;
    private final IStatusListener mStatusListener;
    private final IRoutePointListener mRoutePointListener;
    private final EventHub mEventHandler;
    private final String mHost;
    private final int mPort;
    private final EStreamConnection mConn;
    private final String mPath;
    /**
     * Written only by start and read for every position message, so it takes effect for the
     * responses that follow that call.
     */
    private boolean mAllowFiltered;

    /**
     * Adds no request parameters, so the stream is limited only by what the server sends by
     * default.
     */
    static final StreamListener createListener(IDeviceLocationListener pListener,
        String pHost, int pPort, final String pUserName,
        final String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        return new StreamListener(pListener, pHost, pPort, conn);
    }

    /**
     * Adds one repeated "mac" parameter per address. A null array throws NullPointerException, and
     * an empty one adds no filter at all.
     */
    static final StreamListener createDeviceListener(IDeviceLocationListener pListener,
        String pMacs[], String pHost, int pPort, final String pUserName,
        final String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        for (int i = 0; i < pMacs.length; i++) {
            conn.addRequestParameter("mac", pMacs[i]);
        }
        return new StreamListener(pListener, pHost, pPort, conn);
    }

    /**
     * Each group id is sent as its decimal string. A null element fails at toString with
     * NullPointerException.
     */
    static final StreamListener createDeviceListener(IDeviceLocationListener pListener,
        Long pTagGroupIDs[], String pHost, int pPort, final String pUserName,
        final String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        for (int i = 0; i < pTagGroupIDs.length; i++) {
            conn.addRequestParameter("taggroupid", pTagGroupIDs[i].toString());
        }
        return new StreamListener(pListener, pHost, pPort, conn);
    }
    
    /**
     * Always sends all eight button reasons as "scanreason" parameters. The MAC filter is
     * optional, so null pMacs leaves the stream covering every device.
     */
    static final StreamListener createButtonListener(IDeviceLocationListener pListener,
        String pMacs[], String pHost, int pPort, final String pUserName,
        final String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        for (int i = 0; i < BUTTON_REASONS.length; i++) {
            conn.addRequestParameter("scanreason",
                Integer.toString(BUTTON_REASONS[i]));
        }
        if (pMacs != null) {
            for (int i = 0; i < pMacs.length; i++) {
                conn.addRequestParameter("mac", pMacs[i]);
            }
        }
        return new StreamListener(pListener, pHost, pPort, conn);
    }

    /**
     * One "zoneid" parameter per zone, sent as its decimal string.
     */
    static final StreamListener createZoneListener(IDeviceLocationListener pListener,
        int pZoneIds[], String pHost, int pPort, final String pUserName,
        final String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        for (int i = 0; i < pZoneIds.length; i++) {
            conn.addRequestParameter("zoneid", Integer.toString(pZoneIds[i]));
        }
        return new StreamListener(pListener, pHost, pPort, conn);
    }

    /**
     * Each of the three rule filters is optional: a null ids array, label or class adds nothing.
     * For example, ids {5, 9} with a null label and class "x" send ruleid=5, ruleid=9 and class=x.
     */
    static final StreamListener createEventListener(EventHub pEventHandler,
        long pRuleIds[], String pRuleLabel, String pRuleClass, String pHost,
        int pPort, String pUserName, String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        if (pRuleIds != null) {
            for (int i = 0; i < pRuleIds.length; i++) {
                conn.addRequestParameter("ruleid", Long.toString(pRuleIds[i]));
            }
        }
        if (pRuleLabel != null) {
            conn.addRequestParameter("label", pRuleLabel);
        }
        if (pRuleClass != null) {
            conn.addRequestParameter("class", pRuleClass);
        }
        return new StreamListener(pEventHandler, pHost, pPort, conn);
    }

    /**
     * The sensor, status and route factories differ only in listener type, and that type picks the
     * constructor overload and the stream path.
     */
    static final StreamListener createSensorListener(ISensorMeasurementListener pListener,
        String pHost, int pPort, final String pUserName,
        final String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        return new StreamListener(pListener, pHost, pPort, conn);
    }

    static final StreamListener createStatusListener(IStatusListener pListener,
        String pHost, int pPort, final String pUserName,
        final String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        return new StreamListener(pListener, pHost, pPort, conn);
    }

    static final StreamListener createRoutePointListener(IRoutePointListener pListener,
        String pHost, int pPort, final String pUserName,
        final String pPassword) {
        EStreamConnection conn = new EStreamConnection(false);
        conn.setUserCredentials(pUserName, pPassword);
        return new StreamListener(pListener, pHost, pPort, conn);
    }

    /**
     * Shared constructor behind every overload. Each overload fills exactly one listener slot and
     * leaves the rest null. Those null checks decide which handlers newResponse and
     * connectionClosed run.
     */
    private StreamListener(IDeviceLocationListener pDeviceLocationListener,
        ISensorMeasurementListener pSensorMeasurementListener,
        IStatusListener pStatusListener,
        IRoutePointListener pRoutePointListener, EventHub pEventHandler,
        String pHost, int pPort, EStreamConnection pConn, String pPath) {
        mDeviceLocationListener = pDeviceLocationListener;
        mSensorMeasurementListener = pSensorMeasurementListener;
        mStatusListener = pStatusListener;
        mRoutePointListener = pRoutePointListener;
        mEventHandler = pEventHandler;
        mHost = pHost;
        mPort = pPort;
        mConn = pConn;
        mPath = pPath;
        // Registers this object as the connection's listener during construction, so it is already
        // attached before start opens the stream.
        mConn.addListener(this);
    }

    private StreamListener(IDeviceLocationListener pDeviceLocationListener,
        String pHost, int pPort, EStreamConnection pConn) {
        // The path stays null, so start connects without an explicit path for location streams.
        this(pDeviceLocationListener, null, null, null, null, pHost, pPort, pConn, null);
    }

    private StreamListener(ISensorMeasurementListener pSensorMeasurementListener,
        String pHost, int pPort, EStreamConnection pConn) {
        this(null, pSensorMeasurementListener, null, null, null, pHost, pPort, pConn, SENSOR_STREAM_PATH);
    }

    private StreamListener(IStatusListener pStatusListener,
        String pHost, int pPort, EStreamConnection pConn) {
        this(null, null, pStatusListener, null, null, pHost, pPort, pConn, STATUS_STREAM_PATH);
    }

    private StreamListener(IRoutePointListener pRoutePointListener,
        String pHost, int pPort, EStreamConnection pConn) {
        this(null, null, null, pRoutePointListener, null, pHost, pPort, pConn, ROUTE_STREAM_PATH);
    }

    private StreamListener(EventHub pEventHandler, String pHost, int pPort,
        EStreamConnection pConn) {
        this(null, null, null, null, pEventHandler, pHost, pPort, pConn, EVENT_STREAM_PATH);
    }

    /**
     * Stores the filter mode before connecting, so the first responses from the new stream already
     * see the chosen mode.
     */
    void start(boolean pAllowFiltered) throws IOException {
        mAllowFiltered = pAllowFiltered;
        if (mPath != null) {
            mConn.connect(mHost, mPort, mPath);
        } else {
            mConn.connect(mHost, mPort);
        }        
    }

    void stop() {
        mConn.close();
    }

    /**
     * Passes the close reason to every non-null listener. Given the constructors, that is exactly
     * one of them.
     */
    public void connectionClosed(Exception pReason) {
        if (mDeviceLocationListener != null) {
            mDeviceLocationListener.connectionClosed(pReason);
        }
        if (mSensorMeasurementListener != null) {
            mSensorMeasurementListener.connectionClosed(pReason);
        }
        if (mStatusListener != null) {
            mStatusListener.connectionClosed(pReason);
        }                
        if (mRoutePointListener != null) {
            mRoutePointListener.connectionClosed(pReason);
        }        
        if (mEventHandler != null) {
            mEventHandler.connectionClosed(pReason);
        }        
    }

    /**
     * Linear search of the eight-entry table.
     */
    private boolean isButtonReason(int pReason) {
        for (int i = 0; i < BUTTON_REASONS.length; i++) {
            if (pReason == BUTTON_REASONS[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Messages without "posreason" are skipped. When filtering is on (mAllowFiltered false), a
     * missing "posfilter" defaults to "", so a message is kept only if it says "PASS" or its
     * reason is a button reason. For example, reason 6 with no posfilter is kept, reason 2 with no
     * posfilter is dropped, and reason 2 with "PASS" is kept.
     */
    private final void handlePositionResponse(EResponse pResponse) {
        EMsg msgs[] = pResponse.get();
        for (int i = 0; i < msgs.length; i++) {
            EMsg msg = msgs[i];
            Integer posReason = msg.getInt("posreason", null);
            if (posReason == null) {
                continue;
            }
            final int reason = posReason.intValue();
            if (mAllowFiltered == false) {
                String posFilter = msg.get("posfilter", "");
                if (posFilter.equals("PASS") == false
                    && isButtonReason(reason) == false) {
                    continue; /* filtered position */
                }
            }
            // An EException only drops the current message. The loop continues with the remaining
            // messages in the same response.
            try {
                DeviceLocation dl = ImplFactory.createDeviceLocation(msg);
                mDeviceLocationListener.newDeviceLocation(dl);
            } catch (EException ex) {
                continue;
            }
        }
    }

    /**
     * Each message must yield both a Device and a measurement. If either construction throws
     * EException, that message is skipped without reaching the listener.
     */
    private final void handleSensorMeasurementResponse(EResponse pResponse) {
        EMsg msgs[] = pResponse.get();
        for (int i = 0; i < msgs.length; i++) {
            EMsg msg = msgs[i];
            try {
                Device dev = new Device(msg);
                TemperatureMeasurement meas = ImplFactory.createSensorMeasurement(msg);
                mSensorMeasurementListener.newTemperatureMeasurement(meas, dev);
            } catch (EException ex) {
                continue;
            }
        }
    }

    /**
     * Same per-message pattern as the sensor handler: build the device and the status entry,
     * notify, and skip the message on EException.
     */
    private final void handleStatusResponse(EResponse pResponse) {
        EMsg msgs[] = pResponse.get();
        for (int i = 0; i < msgs.length; i++) {
            EMsg msg = msgs[i];
            try {
                Device dev = new Device(msg);
                StatusChangeEntry status = ImplFactory.createStatusChangeEntry(msg);
                mStatusListener.newDeviceStatus(status, dev);
            } catch (EException ex) {
                continue;
            }
        }
    }

    /**
     * Same per-message pattern again, building a RoutePoint alongside the Device.
     */
    private final void handleRoutePointResponse(EResponse pResponse) {
        EMsg msgs[] = pResponse.get();
        for (int i = 0; i < msgs.length; i++) {
            EMsg msg = msgs[i];
            try {
                Device dev = new Device(msg);
                RoutePoint routePoint = ImplFactory.createRoutePoint(msg);
                mRoutePointListener.newRoutePoint(routePoint, dev);
            } catch (EException ex) {
                continue;
            }
        }
    }

    /**
     * The whole response goes to each handler whose listener is set. EventHub parses event
     * responses itself rather than through a private handler here.
     */
    public void newResponse(EResponse pResponse) {
        if (mDeviceLocationListener != null) {
            handlePositionResponse(pResponse);
        }
        if (mSensorMeasurementListener != null) {
            handleSensorMeasurementResponse(pResponse);
        }
        if (mStatusListener != null) {
            handleStatusResponse(pResponse);
        }
        if (mRoutePointListener != null) {
            handleRoutePointResponse(pResponse);
        }
        if (mEventHandler != null) {
            mEventHandler.handleEventResponse(pResponse);
        }
    }

}
