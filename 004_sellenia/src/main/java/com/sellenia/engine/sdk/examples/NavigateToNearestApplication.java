/*
 * Runs a long-lived client that lets menu-capable finder tags ask a positioning engine for the
 * route to the nearest member of a chosen tag group, then shows the answer on the tag's display.
 * main makes sure the finder tag group and a scan-reason rule exist on the server, connects, loads
 * zone names, registers two listeners, builds the menu and starts tracking. A menu-button scan
 * picks a target group by its index into trackedGroups. A red or blue scan marks the last result
 * zone as visited or avoided and navigates again. Tag and group change events rebuild the tracked
 * list and resend menus, and trackedGroups and sourceTagMap are shared under lock.
 */
package com.sellenia.engine.sdk.examples;

import com.sellenia.common.sdk.EConnection;
import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.common.sdk.EResponse;
import com.sellenia.engine.sdk.Device;
import com.sellenia.engine.sdk.EngineException;
import com.sellenia.engine.sdk.Model;
import com.sellenia.engine.sdk.ModelMap;
import com.sellenia.engine.sdk.ModelZone;
import com.sellenia.engine.sdk.PositioningEngine;
import com.sellenia.engine.sdk.event.AbstractEngineEventListener;
import com.sellenia.engine.sdk.event.DeviceInfoEvent;
import com.sellenia.engine.sdk.event.EngineEvent;
import com.sellenia.engine.sdk.event.LocationEstimate;
import com.sellenia.engine.sdk.event.ScanEvent;
import com.sellenia.engine.sdk.event.TagGroupEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Example sdk application that calculates shortest paths
 * and navigation instructions to the nearest of 
 * major department tags.
 * The application reads the tags contained in the tag 
 * group named "NaviAppTags", finds the nearest
 * tags without menu button capability and 
 * queries the engine how to navigate towards to them. 
 * <p>
 * Action for tags is specified using menu buttons. 
 * The top menu and action buttons are skipped. 
 * Therefore maximum of 7 tag groups can be tracked
 * by the application.
 * Tags with menu button capability may be added to
 * tag group "NaviAppTags".
 * The application adds rule "NaviApp" to the engine to
 * listen menu button scan events.
 * <p>     
 * In addition to numeric identifier for the department (1..7)
 * the application also prints formatted lines to the display controlled
 * by the button under the menu.  
 * 
 * Following line formats are used:
 * Line 1: "<distance in meters>m(<zone probability 0-100%>)"
 * Line 2: name of the zone containing the nearest department   
 * <p>
 * Location data changes immediately when tags are
 * assigned or returned. The application listens for 
 * changes in tag groups and tag info.
 * <p>
 * Usage java com.sellenia.engine.sdk.examples.NavigateToNearestApplication <hostName> <username> <password>
 * If <hostName> not given "localhost" is used as a default. "admin" is used as default <username>
 * and default <password>.
 * Set system property "verbose" to "true" to use verbose logging.   
 */
public class NavigateToNearestApplication {

    /** Set the Log implementation by default to SimpleLog. */
    static {
        // Use SimpleLog for logging
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        // SimpleLog doesn't output data/time by default
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        // HttpClient SimpleLog output is not interesting
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "warn");
    }

    /**
     * Stream whose write discards every byte, so anything printed to out is dropped until
     * setVerbose(true) swaps in System.out.
     */
    private static PrintStream NON_PRINTING_STREAM = new PrintStream(new OutputStream() {
        public void write(int b) throws IOException {
        }
    }) {
    };
    /**
     * Reassigned by setVerbose; every diagnostic line in this class goes through out, while stack
     * traces and the startup line always go to err.
     */
    public static PrintStream out = NON_PRINTING_STREAM;
    public static PrintStream err = System.err;

    // Rule label and name are used in rule recreation.
    private static final String RULE_LABEL = "NaviApp";
    /**
     * validRuleExists reuses a server rule only when the label query returns one with exactly this
     * name and status ACTIVE; otherwise a new rule is created with both values.
     */
    private static final String RULE_NAME = "NaviApplication MenuButton-rule";

    // Define the tag group used with this application
    private static final String TAG_GROUP_NAME_APPLICATION_TAGS = "NaviAppTags";
    /**
     * Sent only when createSourceTagGroup has to create the group; lookups match on the name
     * alone.
     */
    private static final String TAG_GROUP_DESCRIPTION_APPLICATION_TAGS = "NaviApplication";

    private static final int MAX_INSTANT_MESSAGE_LINE_LENGTH = 21;

    // Scan reason codes of the tag buttons.
    private static final int BUTTON_CODE_RED_BUTTON = 1;
    /**
     * These three scan reasons are the ones the rule subscribes to; a red press later marks the
     * last result zone as visited, a blue press marks it as avoided.
     */
    private static final int BUTTON_CODE_BLUE_BUTTON = 6;
    private static final int BUTTON_CODE_MENU_BUTTON = 13;

    // Maximum length for instant messages.
    private static final int MAX_INSTANT_MESSAGE_LENGTH = 42;
    /**
     * Pattern "#" prints no fraction digits, e.g. a probability of 0.876 gives 87.6 and is
     * formatted as "88".
     */
    private static final DecimalFormat DECIMAL_FORMAT;
    static {
        DECIMAL_FORMAT = new DecimalFormat("#");
    }

    /**
     * Contains zone id - zone name map 
     */
    private static Map zoneIdNameMap;

    /**
     * host, userName and password are set once by configure before any connection is made, and
     * every EConnection and the engine read them.
     */
    private static String host;
    private static String userName;
    private static String password;

    /**
     * Created in main after the rule and group setup; loadZones, sendMenu and sendMessage all call
     * it, so it must exist before they run.
     */
    private static PositioningEngine eng;

    /**
     * Guards trackedGroups and sourceTagMap, which are read from listener callbacks and written by
     * updateTrackedObjects.
     */
    private static Object lock = new Object();

    // guarded by lock
    private static List trackedGroups = null;

    /**
     * Per-finder-tag navigation state, keyed by the lower-cased MAC so the same tag reported in
     * different letter case shares one SourceObject.
     */
    private static Map sourceTagMap = new HashMap();

    /**
     * Only changes where out points; err is unaffected.
     */
    public static void setVerbose(boolean bVerbose) {
        if (bVerbose) {
            out = System.out;
        } else {
            out = NON_PRINTING_STREAM;
        }
    }

    /**
     * Order matters: configure must run first because getConnection reads host and credentials,
     * and the rule id is needed to filter the scan listener. The id returned by initSourceTagGroup
     * is not kept.
     */
    public static void main(String[] args) throws EngineException, EException, InterruptedException {
        configure(args); // host, userName, password and verbose are set
        // Create the tag group to which user assigns the finder tags
        initSourceTagGroup();
        // The rule id is passed to the scan listener below so it only receives scans matched by
        // this rule.
        long ruleId = initMenuButtonRule();

        // initialize engine
        eng = new PositioningEngine(host, 8550, userName, password);

        // Needs eng to be connected; navigate later looks up zone names here by Integer id.
        zoneIdNameMap = loadZones();

        // Request event for tag info and group changes events
        eng.addEventListener(new DeviceInfoChangedHandler(), new long[0], null, true);

        // Scan events for menu, red and blue buttons arrive here through the rule created or
        // reused above.
        eng.addEventListener(new MenuSelectionListener(), new long[] { ruleId }, null, false);

        // Fills trackedGroups and sends the first menu to every finder tag before tracking starts.
        updateTrackedObjects();

        // Start tracking as by default engine doesn't start tracking automatically  
        eng.startTracking();

        err.println("NavigateToNearestApplication started.");
        // just loop forever
        while (true) {
            // Keeps the process alive; all further work happens in the listener callbacks.
            Thread.sleep(1000);
        }
    }

    /**
     * Listens tag info changes and tag group changes which 
     * order may influence to the optimal department calculation. 
     */
    private static class DeviceInfoChangedHandler extends AbstractEngineEventListener {
        /**
         * Each of these three events triggers a full rebuild: all groups are queried again and the
         * menu is resent to every finder tag.
         */
        public void newTagGroupChangedEvent(TagGroupEvent event) {
            // some tag group has been changed
            devicesOrGroupsChanged();
        }

        public void newDeviceDeletedEvent(EngineEvent event, Device device) {
            // some tag has been deleted
            devicesOrGroupsChanged();
        }

        public void newDeviceInfoChangedEvent(DeviceInfoEvent event, Device device) {
            // some tag has been changed
            devicesOrGroupsChanged();
        }

        /**
         * Exits with status 1 because the connection carries all engine events.
         */
        public void connectionClosed(Exception reason) {
            out.println("Connection closed: " + reason);
            System.exit(1); // none engine events will occur after this 
        }
    } // DeviceInfoChangedHandler

    /** Just contains tag mac - targetTagGroup binding. */
    private static class SourceObject {
        final String tagMac;
        /**
         * Null until a menu selection resolves to a tracked group; while null, scans do not lead
         * to navigation.
         */
        Long targetTagGroupId = null;
        /**
         * Zone ids sent with the navigate query, blue presses feed avoidZoneIds and red presses
         * feed visitedZoneIds.
         */
        Set avoidZoneIds = new HashSet();
        Set visitedZoneIds = new HashSet();
        /**
         * Zone id of the last successful navigate result; markVisitedZone consumes it, so one
         * press marks one result.
         */
        Long lastResultContextId = null;

        SourceObject(String sourceTagMac) {
            this.tagMac = sourceTagMac;
        }

        /**
         * Clears the target and both zone sets but leaves lastResultContextId as it is.
         */
        void reset() {
            out.println("Reset for tag:" + tagMac);
            targetTagGroupId = null;
            avoidZoneIds.clear();
            visitedZoneIds.clear();
        }

        /**
         * Return false if marking failed
         * @return false if there was no last result zone to mark
         */
        public boolean markVisitedZone(int scanReason) {
            // Example: after a result in zone 12, a red press adds 12 to visitedZoneIds and clears
            // the field; a second press before the next result finds null and returns false. A
            // scan reason other than red or blue with a pending result still clears it and returns
            // true.
            if (lastResultContextId != null) {
                if (scanReason == BUTTON_CODE_RED_BUTTON) {
                    visitedZoneIds.add(lastResultContextId);
                } else if (scanReason == BUTTON_CODE_BLUE_BUTTON) {
                    avoidZoneIds.add(lastResultContextId);
                }
                lastResultContextId = null;
                return true;
            } else {
                lastResultContextId = null;
                return false;
            }
        }
    }

    /** Menu and Instant message button scan event listener class. */
    private static class MenuSelectionListener extends AbstractEngineEventListener {
        /**
         * Every branch that ends with a non-null target calls navigate, so a red or blue press
         * re-plans the route with the updated zone sets.
         */
        public void newScanEvent(ScanEvent event, Device device, LocationEstimate location) {
            String mac = device.getMAC();
            SourceObject tagData = getSourceTagData(mac);
            try {
                if (event.getScanReason() == BUTTON_CODE_MENU_BUTTON) {
                    // The reset runs before the selection is read, so a menu scan with no
                    // selection leaves the tag with no target.
                    tagData.reset();
                    Integer menuItem = event.getMenuItemSelection();
                    if (menuItem == null) {
                        return;
                    }
                    int selection = menuItem.intValue();
                    // An out-of-range selection yields null here, and the check below then skips
                    // navigation.
                    tagData.targetTagGroupId = getTargetTagGroupId(selection);
                } else if (event.getScanReason() == BUTTON_CODE_BLUE_BUTTON
                        || event.getScanReason() == BUTTON_CODE_RED_BUTTON) {
                    // False means no result zone was pending, so nothing changed and no new route
                    // is requested.
                    if (!tagData.markVisitedZone(event.getScanReason())) {
                        return;
                    }
                }
                if (tagData.targetTagGroupId == null) {
                    return;
                }
                navigate(tagData);
            } catch (EException e) {
                e.printStackTrace(err);
            }
        }

        public void connectionClosed(Exception reason) {
            out.println("Connection closed: " + reason);
            System.exit(1); // none engine events will occur after this 
        }
    } // MenuSelectionListener

    /**
     * Example: tag aa, group 5, avoid {3}, visited {7, 9} gives
     * "/epe/route/navigate?tagmac=aa&targettaggroupid=5&avoidzoneid=3&visitedzoneid=7,9"; the
     * order of ids within a list follows HashSet iteration. Precondition: targetTagGroupId is
     * non-null, which newScanEvent checks first.
     */
    private static void navigate(SourceObject findData) throws EException {
        out.println("navigate targetTagGroupId:" + findData.targetTagGroupId);
        String cmd = "/epe/route/navigate?tagmac=" + findData.tagMac;
        cmd += "&targettaggroupid=" + findData.targetTagGroupId.longValue();
        // Append the zones to avoid and the zones already visited
        if (findData.avoidZoneIds != null && !findData.avoidZoneIds.isEmpty()) {
            cmd += "&avoidzoneid=";
            for (Iterator zoneIdIter = findData.avoidZoneIds.iterator(); zoneIdIter.hasNext();) {
                Long zoneId = (Long) zoneIdIter.next();
                cmd += zoneId;
                if (zoneIdIter.hasNext()) {
                    cmd += ",";
                }
            }
        }
        if (findData.visitedZoneIds != null && !findData.visitedZoneIds.isEmpty()) {
            cmd += "&visitedzoneid=";
            for (Iterator zoneIdIter = findData.visitedZoneIds.iterator(); zoneIdIter.hasNext();) {
                Long zoneId = (Long) zoneIdIter.next();
                cmd += zoneId;
                if (zoneIdIter.hasNext()) {
                    cmd += ",";
                }
            }
        }

        // The timing covers only the server call, not the message sent to the tag afterwards.
        long startTime = System.currentTimeMillis();
        out.println(cmd);

        EConnection conn = getConnection();
        EResponse response = conn.call(cmd);

        long endTime = System.currentTimeMillis();

        // Only the first message drives the display; the others are just logged.
        EMsg[] pathSteps = response.get();
        if (pathSteps == null || pathSteps.length == 0) {
            // no any shortest paths found
            findData.lastResultContextId = null;
            // Clearing the result zone makes the next red or blue press return without navigating.
            sendMessage(findData.tagMac, "No nearest found");
        } else {
            out.println("Returned optimal path:");
            for (int i = 0; i < pathSteps.length; i++) {
                out.println(pathSteps[i]);
            }
            // Missing keys fall back to a length of 0 and a zone id of -1.
            Float pathLenghtM = pathSteps[0].getFloat("pathLenghtM", new Float(0f));
            Long targetZoneId = pathSteps[0].getLong("targetzoneid", new Long(-1));
            String[] mapIdArray = pathSteps[0].getStrings("mapid", null);
            String[] xArray = pathSteps[0].getStrings("x", null);
            String[] yArray = pathSteps[0].getStrings("y", null);
            // Get the zone probability
            Float targetZoneProb = pathSteps[0].getFloat("targetzoneprob", null);

            // The coordinate arrays are only checked for presence; if any is missing the result is
            // treated as not found.
            if (mapIdArray != null && xArray != null && yArray != null) {
                // Example: 12.6 m rounds to "13", probability 0.5 gives "50", and zone "Hall"
                // gives "13m(50%) Hall". An id not in zoneIdNameMap appears as "null".
                String pathLenghtStr = DECIMAL_FORMAT.format(Math.round(pathLenghtM.floatValue()));
                String zoneName = (String) zoneIdNameMap.get(new Integer(targetZoneId.intValue()));
                String zonePropabilityStr = DECIMAL_FORMAT.format(100 * targetZoneProb.floatValue());
                String msg = pathLenghtStr + "m(" + zonePropabilityStr + "%) " + zoneName;
                msg = createMsg(msg);
                // Remembered so the next red or blue press can mark this zone.
                findData.lastResultContextId = targetZoneId;
                sendMessage(findData.tagMac, msg);
            } else {
                // no contexts for the targetzoneid
                findData.lastResultContextId = null;
                sendMessage(findData.tagMac, "No nearest found");
            }
        }

        out.println("navigate time: " + (endTime - startTime) + " ms");
    }

    /**
     * A fresh connection per request, using the credentials from configure.
     */
    private static EConnection getConnection() {
        EConnection ret = new EConnection(host, 8550);
        ret.setUserCredentials(userName, password);
        return ret;
    }

    /**
     * Creates the state on first sight of a MAC; the object keeps the MAC in the case first seen,
     * while the map key is lower-cased.
     */
    private static SourceObject getSourceTagData(String mac) {
        synchronized (lock) {
            SourceObject sourceTagData = (SourceObject) sourceTagMap.get(mac.toLowerCase());
            if (sourceTagData == null) {
                sourceTagData = new SourceObject(mac);
                sourceTagMap.put(mac.toLowerCase(), sourceTagData);
            }
            return sourceTagData;
        }
    }

    /** 
     * @param selection menu item selection, starting from 1
     */
    private static Long getTargetTagGroupId(int selection) {
        // Menu item 1 maps to index 0, the tracked group with the most members; anything outside
        // the list returns null.
        int index = selection - 1;
        synchronized (lock) {
            if (index < 0 || index >= trackedGroups.size()) {
                return null;
            }
            TagGroup to = (TagGroup) trackedGroups.get(index);
            return to.mTagGroupId;
        }
    }

    /**
     * Example: a 50-character message keeps its first 42 characters.
     */
    private static String createMsg(String string) {
        if (string.length() > MAX_INSTANT_MESSAGE_LENGTH)
            string = string.substring(0, MAX_INSTANT_MESSAGE_LENGTH);
        return string;
    }

    /**
     * Keeps the last n characters, e.g. "Department Electronics" with n = 15 gives "ent
     * Electronics".
     */
    private static String substringEnd(String str, int n) {
        int len = str.length();
        if (len > n)
            return str.substring(len - n);
        else
            return str;
    }

    /**
     * Builds "mdm Find A:Find B"; menu[0] is read unconditionally, so at least one entry is
     * expected.
     */
    private static void sendMenu(String mac, String[] menu) {
        StringBuffer cmd = new StringBuffer("mdm ");
        cmd.append(menu[0]);
        for (int i = 1; i < menu.length; i++) {
            cmd.append(':');
            cmd.append(menu[i]);
        }
        try {
            eng.sendCommand(mac, cmd.toString());
        } catch (EngineException ex) {
            ex.printStackTrace(err);
        }
    }

    /**
     * Send failures are printed rather than thrown, so navigate completes either way.
     */
    private static void sendMessage(String mac, String msg) {
        try {
            eng.sendCommand(mac, "mdi " + msg);
            out.println("mdi " + msg);
        } catch (EngineException ex) {
            err.println(ex);
        }
    }

    /**
     * True only when the capability list contains exactly "menu"; a failed call or a missing list
     * gives false, and that tag gets no menu.
     */
    private static boolean hasMenuCapability(String pMac) {
        EConnection conn = getConnection();
        EMsg param = new EMsg();
        param.add("mac", pMac);
        try {
            EResponse resp = conn.call("/epe/cfg/taggetcapabilities", param);
            EMsg msg = resp.getFirst();
            String[] caps = msg.getStrings("capability", null);
            if (caps != null) {
                for (int i = 0; i < caps.length; i++) {
                    String cap = caps[i];
                    if (cap.equals("menu")) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (EException ex) {
            ex.printStackTrace(err);
            return false;
        }
    }

    /**
     * Snapshot of one server tag group: name, id and member MACs at query time.
     */
    private static class TagGroup {
        final String mName;
        final Long mTagGroupId;
        final ArrayList mMacs;

        TagGroup(String pName, Long groupId) {
            mName = pName;
            mTagGroupId = groupId;
            mMacs = new ArrayList();
        }

        public String toString() {
            return mName + "(" + mTagGroupId + ")";
        }
    }

    /**
     * Makes one taggrouplist call plus one taglist call per group. Groups are then sorted by
     * member count, largest first; Collections.sort is stable, so equal counts keep the server's
     * order.
     */
    private static ArrayList getTagGroups() throws EException {
        EConnection conn = getConnection();
        EResponse resp = conn.call("/epe/cfg/taggrouplist");
        ArrayList ret = new ArrayList();
        EMsg[] groupMsgs = resp.get();
        for (int i = 0; i < groupMsgs.length; i++) {
            EMsg groupMsg = groupMsgs[i];
            String groupName = groupMsg.get("name");
            Long groupId = groupMsg.getLong("taggroupid");
            TagGroup tg = new TagGroup(groupName, groupId);

            EMsg param = new EMsg();
            param.add("taggroupid", groupId.longValue());
            resp = conn.call("/epe/pos/taglist", param);
            EMsg[] tagMsgs = resp.get();
            for (int j = 0; j < tagMsgs.length; j++) {
                EMsg tagMsg = tagMsgs[j];
                String mac = tagMsg.get("mac");
                tg.mMacs.add(mac);
            }
            ret.add(tg);
        }

        Collections.sort(ret, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                TagGroup tg1 = (TagGroup) obj1;
                TagGroup tg2 = (TagGroup) obj2;
                int numMacs1 = tg1.mMacs.size();
                int numMacs2 = tg2.mMacs.size();
                if (numMacs1 > numMacs2) {
                    return -1;
                } else if (numMacs1 < numMacs2) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });

        return ret;
    }

    /**
     * Example: groups A (5 tags), NaviAppTags (3) and B (2) give tracked [A, B] and menu "Find A",
     * "Find B" sent to each menu-capable NaviAppTags member.
     */
    private static void updateTrackedObjects() throws EngineException, EException {
        ArrayList tagGroups = getTagGroups();

        // Matches the seven menu entries left after the top menu and action buttons.
        final int maxMenuEntries = 7;

        ArrayList newTrackedObjects = new ArrayList(maxMenuEntries);
        TagGroup sourceTagGroup = null;
        for (Iterator tgIt = tagGroups.iterator(); tgIt.hasNext();) {
            TagGroup tg = (TagGroup) tgIt.next();
            if (TAG_GROUP_NAME_APPLICATION_TAGS.equals(tg.mName)) {
                sourceTagGroup = tg;
            } else {
                // Because the list is sorted, the cap keeps the seven largest groups other than
                // the finder group.
                if (newTrackedObjects.size() < maxMenuEntries) {
                    out.println("Tracked group: " + tg);
                    newTrackedObjects.add(tg);
                }
            }
        }

        String[] menuItemArray = new String[newTrackedObjects.size()];
        for (int i = 0; i < newTrackedObjects.size(); i++) {
            TagGroup obj = (TagGroup) newTrackedObjects.get(i);
            String name = obj.mName;
            String menuItem = substringEnd(name, 15);
            menuItemArray[i] = "Find " + menuItem;
            out.println("Menu item: " + menuItem);
        }

        // Without a finder group, no menu is sent, but trackedGroups is still replaced.
        if (sourceTagGroup != null) {
            for (Iterator displayMacIt = sourceTagGroup.mMacs.iterator(); displayMacIt.hasNext();) {
                String mac = (String) displayMacIt.next();
                if (hasMenuCapability(mac)) {
                    sendMenu(mac, menuItemArray);
                    out.println("Finder tag: " + mac);
                } else {
                    out.println("Can not use application with a tag without menu. mac: " + mac);
                }
            }
        }

        // The whole list is swapped under lock, so getTargetTagGroupId sees either the old or the
        // new list, never a partly built one.
        synchronized (lock) {
            trackedGroups = newTrackedObjects;
        }
    }

    /**
     * Errors are printed and swallowed so later events still trigger rebuilds.
     */
    private static void devicesOrGroupsChanged() {
        try {
            updateTrackedObjects();
        } catch (EngineException ex) {
            ex.printStackTrace(err);
        } catch (EException ex) {
            ex.printStackTrace(err);
        }
    }

    /**
     * Returns null both when no matching rule exists and when the query fails, and either way
     * initMenuButtonRule creates a new rule.
     */
    private static Long validRuleExists() {
        EConnection conn = getConnection();
        EMsg param = new EMsg();
        param.add("label", RULE_LABEL);
        EResponse resp;
        try {
            resp = conn.call("/epe/eve/rulelist", param);
        } catch (EException ex) {
            ex.printStackTrace(err);
            return null;
        }
        EMsg[] msgs = resp.get();
        for (int i = 0; i < msgs.length; i++) {
            EMsg msg = msgs[i];
            String name = msg.get("name", "");
            String status = msg.get("status", "");
            if (name.equals(RULE_NAME) && status.equals("ACTIVE")) {
                return msg.getLong("ruleid", null);
            }
        }
        return null;
    }

    /**
     * The three scanreason values go under the same key; the new id is read from the first
     * response message.
     */
    private static long createMenuButtonRule() throws EException {
        EConnection conn = getConnection();
        EMsg param = new EMsg();
        param.add("name", RULE_NAME);
        param.add("label", RULE_LABEL);

        param.add("scanreason", BUTTON_CODE_MENU_BUTTON); // 13
        param.add("scanreason", BUTTON_CODE_BLUE_BUTTON); // 6
        param.add("scanreason", BUTTON_CODE_RED_BUTTON); // 1
        EResponse resp = conn.call("/epe/eve/rulecreate", param);
        return resp.getFirst().getLong("ruleid");
    }

    private static long initMenuButtonRule() throws EException {
        Long ruleId = validRuleExists();
        if (ruleId != null) {
            return ruleId.longValue();
        } else {
            return createMenuButtonRule();
        }
    }

    // ***Source tag group***
    private static long initSourceTagGroup() throws EException {
        // Returns -1 when the group neither exists nor gets an id from the create call.
        Long groupId = validSourceTagGroupExists();
        if (groupId != null) {
            return groupId.longValue();
        } else {
            groupId = createSourceTagGroup();
            if (groupId != null) {
                return groupId.longValue();
            }
        }
        return -1;
    }

    /**
     * Uses the full getTagGroups query, including a member list for every group, just to match the
     * name.
     */
    private static Long validSourceTagGroupExists() throws EException {
        List tagGroupList = getTagGroups();
        for (Iterator tagGroupIter = tagGroupList.iterator(); tagGroupIter.hasNext();) {
            TagGroup tagGroup = (TagGroup) tagGroupIter.next();
            if (TAG_GROUP_NAME_APPLICATION_TAGS.equals(tagGroup.mName)) {
                return tagGroup.mTagGroupId;
            }
        }
        return null;
    }

    /**
     * Returns the id from the first response message, or null if the server returns none.
     */
    private static Long createSourceTagGroup() throws EException {
        EMsg params = new EMsg();

        params.add("name", TAG_GROUP_NAME_APPLICATION_TAGS);
        params.add("description", TAG_GROUP_DESCRIPTION_APPLICATION_TAGS);
        EConnection conn = getConnection();
        EResponse response = conn.call("/epe/cfg/taggroupcreate", params);
        EMsg[] groups = response.get();
        if (groups.length > 0) {
            return groups[0].getLong("taggroupid", null);
        }
        return null;
    }

    /** Configures default variables from args. */
    private static void configure(String[] args) {
        // Arguments are positional: host, user name, password; each missing one gets its default.
        if (args.length > 0) {
            host = args[0];
        } else {
            host = "localhost";
        }

        if (args.length > 1) {
            userName = args[1];
        } else {
            userName = "admin";
        }

        if (args.length > 2) {
            password = args[2];
        } else {
            password = "admin";
        }

        // Verbose output is on only when the system property equals "true", ignoring case.
        String verbose = System.getProperty("verbose");
        setVerbose("true".equalsIgnoreCase(verbose));
    }

    /**
     * Flattens the zones of every map in the active model into an Integer id to name map; with no
     * active model the map is empty. If two maps share a zone id, the one put last wins.
     */
    private static Map loadZones() throws EngineException {
        Map zoneIdNameMap = new HashMap();
        Model activeModel = eng.getActiveModel();
        if (activeModel != null) {
            Collection maps = activeModel.getMaps();
            for (Iterator mapIter = maps.iterator(); mapIter.hasNext();) {
                ModelMap map = (ModelMap) mapIter.next();
                Collection zones = map.getZones();
                for (Iterator zoneIter = zones.iterator(); zoneIter.hasNext();) {
                    ModelZone zone = (ModelZone) zoneIter.next();
                    String zoneName = zone.getName();
                    int zoneId = zone.getId();
                    zoneIdNameMap.put(new Integer(zoneId), zoneName);
                }
            }
        }
        return zoneIdNameMap;
    }
}
