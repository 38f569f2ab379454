package com.sellenia.engine.sdk.examples;

import com.sellenia.common.sdk.EConnection;
import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.common.sdk.EResponse;
import com.sellenia.engine.sdk.impl.ImplFactory;
import com.sellenia.engine.sdk.route.RoutePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * Example sdk application class that queries route history for tags and/or assets and prints the result. 
 */
public class RouteHistoryApplication {

    /**
     * Connection settings are fixed here; main takes no arguments.
     */
    private static final String HOSTNAME = "localhost";
    private static final int PORT = 8550;
    private static final String USERNAME = "admin";
    private static final String PASSWORD = "admin";

    public static void main(String[] args) {
        RouteHistoryApplication app = new RouteHistoryApplication();
        try {
            // arrays with tag and asset ids
            long[] tagIdArray = { 0, 1 };

            // Don't specify mac or assets
            String[] macArray = null;
            // null means the parameter is left out of the request.
            long[] assetIdArray = null;

            // Get route history from the beginning of time up to now
            Date since = null;
            // With since, until and within all null, the whole history up to now is requested.
            Date until = null;
            String within = null;

            // Get all the route history
            Integer numLatest = null;

            Map history = app.getRouteHistory(tagIdArray, macArray, assetIdArray, since, until, within, numLatest);
            Set macSet = history.keySet();
            for (Iterator macSetIter = macSet.iterator(); macSetIter.hasNext();) {
                String mac = (String) macSetIter.next();
                System.out.println("Route for tag " + mac);
                List historyList = (List) history.get(mac);
                for (Iterator historyListIter = historyList.iterator(); historyListIter.hasNext();) {
                    RoutePoint routePoint = (RoutePoint) historyListIter.next();
                    System.out.println(routePoint);
                }
            }
        } catch (EException e) {
            System.err.println("Error retrieving route history. errorcode:" + e.getErrorInt() + " description:"
                    + e.getErrorCode().getDescription());
            e.printStackTrace(System.err);
        }
    }

    /**
     * Get route history for one or more given tags in a given time window.
     * @param pTagIds       array of tag ids.
     * @param pMacs         array of tag macs.
     * @param pAssetIds     array of asset ids.
     * @param pSince        the start of the time window. If null, the beginning of time is used
     * @param pUntil        the end of the time window. If null, and pWithin is not specified, "now" is used
     * @param pWithin       a duration string (eg. 2 minutes, 1 hour 30 minutes). If not null,
     *                      it is interpreted as the length of the window ending at pUntil
     * @param pNumLatest    get the numlatest most recent history positions from the time window, or numlatest history positions
     *                      before the given date
     * @return a Map that maps macs to lists of route points, or an empty map if no points were found.
     * @throws EException if the route history request fails
     */
    public Map getRouteHistory(long[] pTagIds, String[] pMacs, long[] pAssetIds, Date pSince, Date pUntil,
            String pWithin, Integer pNumLatest) throws EException {
        // A repeated key is sent as a multi-valued parameter, one entry per id or mac.
        EMsg params = new EMsg("REQUEST");

        if (pTagIds != null) {
            for (int i = 0; i < pTagIds.length; i++) {
                params.add("tagid", pTagIds[i]);
            }
        }

        if (pAssetIds != null) {
            for (int i = 0; i < pAssetIds.length; i++) {
                params.add("assetid", pAssetIds[i]);
            }
        }

        if (pMacs != null) {
            for (int i = 0; i < pMacs.length; i++) {
                params.add("mac", pMacs[i]);
            }
        }

        if (pSince != null) {
            // Dates are sent as epoch milliseconds.
            params.add("since", pSince.getTime());
        }

        if (pUntil != null) {
            params.add("until", pUntil.getTime());
        }

        if (pWithin != null) {
            params.add("within", pWithin);
        }

        if (pNumLatest != null) {
            params.add("numlatest", pNumLatest.intValue());
        }

        EConnection connection = new EConnection(HOSTNAME, PORT);
        connection.setUserCredentials(USERNAME, PASSWORD);
        EResponse response = connection.call("/epe/route/routehistorybrowse", params);

        // Returns the shared immutable Collections.EMPTY_MAP, so callers must not add to the
        // result.
        if (response == null || response.get() == null || response.get().length == 0) {
            // No route history points
            return Collections.EMPTY_MAP;
        }

        EMsg[] msgs = response.get();
        Map result = new HashMap();
        // Points are grouped by mac in response order. The map is a HashMap, so the order of the
        // macs is unspecified.
        for (int i = 0; i < msgs.length; i++) {
            EMsg msg = msgs[i];

            // Get the mac for this point.
            String mac = msg.get("mac");

            // Get the list of points for this mac, or create a new list if necessary
            List list = (List) result.get(mac);
            if (list == null) {
                list = new ArrayList();
                result.put(mac, list);
            }

            // Create the route history point from the message and add it to the list
            list.add(ImplFactory.createRoutePoint(msg));
        }
        return result;
    }
}
