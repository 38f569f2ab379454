// STAND-IN for the positioning-engine server of the SDK examples (the real engine is not rebuilt).
package com.sellenia.engine.sdk.stub;

import com.sellenia.common.sdk.EMsg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the state of a positioning-engine server (not the real engine): one site with a
 * model, its map and zones, tags, assets, tag groups, rules with their events, tag menus, messages
 * and route history, all kept in memory. Every reply is computed from this state; tags report
 * positions, button presses, message answers, temperatures and status only through the methods
 * the stand-in's console (or a test) calls, the way the devices would report them.
 */
public class EngineState {

    /** Receives the messages for the streams: kind is "pos", "event", "sensor" or "status". */
    interface Sink {
        void publish(String kind, EMsg msg, Map<String, Object> match);
    }

    static final class Zone {
        final int id;
        final String name;
        final int mapId;
        final int[][] points;
        final Path2D.Double shape = new Path2D.Double();

        Zone(int id, String name, int mapId, int[][] points) {
            this.id = id;
            this.name = name;
            this.mapId = mapId;
            this.points = points;
            shape.moveTo(points[0][0], points[0][1]);
            for (int i = 1; i < points.length; i++) {
                shape.lineTo(points[i][0], points[i][1]);
            }
            shape.closePath();
        }
    }

    static final class Tag {
        final String mac;
        final long id;
        String name;
        final String type;
        final Long assetId;
        final List<String> capabilities;
        int x, y, mapId;
        Zone zone;
        long posTime;
        int posReason;
        long tagMenuId;
        String displayMenu;
        String displayText;
        final List<String> commands = new ArrayList<>();

        Tag(String mac, String name, String type, Long assetId, String... capabilities) {
            this.mac = mac;
            this.id = Long.parseLong(mac.replace(":", ""), 16);
            this.name = name;
            this.type = type;
            this.assetId = assetId;
            this.capabilities = Arrays.asList(capabilities);
        }
    }

    static final class Rule {
        final long id;
        final String name, description, label, ruleClass;
        final List<Integer> scanReasons = new ArrayList<>();
        final List<String> enterZones = new ArrayList<>();
        String status = "ACTIVE";

        Rule(long id, String name, String description, String label, String ruleClass) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.label = label;
            this.ruleClass = ruleClass;
        }
    }

    static final class Group {
        final long id;
        final String name, description;
        final List<String> macs = new ArrayList<>();

        Group(long id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

    static final class Menu {
        final long id;
        String name, description;
        List<String> items = new ArrayList<>();

        Menu(long id) {
            this.id = id;
        }
    }

    static final class Message {
        final int id;
        final String mac, text;
        final String[] items;
        String state = "PENDING";

        Message(int id, String mac, String text, String[] items) {
            this.id = id;
            this.mac = mac;
            this.text = text;
            this.items = items;
        }
    }

    /** A recorded event with what the history and stream filters look at. */
    static final class Event {
        final EMsg msg;
        final Rule rule;
        final long time;
        final Tag tag;

        Event(EMsg msg, Rule rule, long time, Tag tag) {
            this.msg = msg;
            this.rule = rule;
            this.time = time;
            this.tag = tag;
        }
    }

    static final class RoutePoint {
        final Tag tag;
        final long time, timeToScan;
        final int x, y, mapId;
        final Zone zone;
        final boolean jump;

        RoutePoint(Tag tag, long time, long timeToScan, boolean jump) {
            this.tag = tag;
            this.time = time;
            this.timeToScan = timeToScan;
            this.x = tag.x;
            this.y = tag.y;
            this.mapId = tag.mapId;
            this.zone = tag.zone;
            this.jump = jump;
        }
    }

    static final long MODEL_ID = 1;
    static final String MODEL_NAME = "Site";
    static final int MAP_ID = 1;
    static final String MAP_NAME = "Floor 1";
    static final int MAP_WIDTH = 400, MAP_HEIGHT = 300;
    /** Map pixels per metre. */
    static final double SCALE = 10.0;
    /** A route point further than this many metres from the one before is a jump. */
    static final double JUMP_METRES = 15.0;

    final Map<Integer, Zone> zones = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<Long, String> assets = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Rule> rules = new LinkedHashMap<>();
    final Map<Long, Menu> menus = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();
    final List<RoutePoint> route = new ArrayList<>();
    long nextGroupId = 1, nextRuleId = 1, nextMenuId = 1;
    int nextMessageId = 1;
    private final Sink sink;
    private final Rule groupRule, attributeRule;

    /** The site this stand-in serves: one floor with four zones, three tags and two assets. */
    EngineState(Sink sink) {
        this.sink = sink;
        addZone(new Zone(1, "Lobby", MAP_ID, new int[][] {{0, 0}, {200, 0}, {200, 150}, {0, 150}}));
        addZone(new Zone(2, "Radiology", MAP_ID, new int[][] {{200, 0}, {400, 0}, {400, 150}, {200, 150}}));
        addZone(new Zone(3, "Emergency", MAP_ID, new int[][] {{0, 150}, {200, 150}, {200, 300}, {0, 300}}));
        addZone(new Zone(4, "Storage", MAP_ID, new int[][] {{200, 150}, {400, 150}, {400, 300}, {200, 300}}));
        assets.put(1L, "Wheelchair");
        assets.put(2L, "Infusion pump");
        addTag(new Tag("00:00:00:00:00:01", "Finder", "T301", null, "menu", "message", "buzzer"), 50, 50);
        addTag(new Tag("00:00:00:00:00:02", "Wheelchair tag", "T201", 1L, "buzzer"), 300, 60);
        addTag(new Tag("00:00:00:00:00:03", "Pump tag", "T201", 2L, "buzzer", "temperature"), 100, 220);
        Group g = createGroup("Wheelchairs", "Wheelchair tags");
        g.macs.add("00:00:00:00:00:02");
        g = createGroup("Infusion pumps", "Pump tags");
        g.macs.add("00:00:00:00:00:03");
        groupRule = createRule("Tag group changed", "Tag groups created or changed", null, "system");
        attributeRule = createRule("Tag attributes changed", "Tag menu or name changed", null, "system");
    }

    private void addZone(Zone z) {
        zones.put(z.id, z);
    }

    private void addTag(Tag t, int x, int y) {
        tags.put(t.mac, t);
        t.mapId = MAP_ID;
        t.x = x;
        t.y = y;
        t.zone = zoneAt(MAP_ID, x, y);
        t.posTime = System.currentTimeMillis();
        t.posReason = 3;
    }

    Zone zoneAt(int mapId, int x, int y) {
        for (Zone z : zones.values()) {
            if (z.mapId == mapId && z.shape.contains(x + 0.5, y + 0.5)) {
                return z;
            }
        }
        return null;
    }

    Tag tag(String mac) {
        return mac == null ? null : tags.get(mac.toLowerCase());
    }

    Tag tagById(long id) {
        for (Tag t : tags.values()) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- what the devices report

    /** A tag reports a position; reason 2 is motion, 3 periodic. */
    synchronized void report(Tag t, int x, int y, int reason) {
        long now = System.currentTimeMillis();
        Zone oldZone = t.zone;
        double metres = Math.hypot(x - t.x, y - t.y) / SCALE;
        long sinceLast = now - t.posTime;
        t.x = x;
        t.y = y;
        t.posTime = now;
        t.posReason = reason;
        t.zone = zoneAt(t.mapId, x, y);
        route.add(new RoutePoint(t, now, sinceLast, metres > JUMP_METRES));
        publishPosition(t, null, null);
        if (t.zone != null && t.zone != oldZone) {
            for (Rule r : new ArrayList<>(rules.values())) {
                if (r.status.equals("ACTIVE") && (r.enterZones.contains("any")
                        || r.enterZones.contains(String.valueOf(t.zone.id)))) {
                    EMsg m = tagMsg("ZONEENTERED", t);
                    if (oldZone != null) {
                        m.add("oldzoneid", oldZone.id);
                    }
                    addEvent(r, m, t);
                }
            }
        }
    }

    /** A button or menu press of a tag at its current position (a scan with that reason). */
    synchronized void press(Tag t, int reason, Integer menuItem) {
        t.posTime = System.currentTimeMillis();
        t.posReason = reason;
        publishPosition(t, menuItem, null);
        for (Rule r : new ArrayList<>(rules.values())) {
            if (r.status.equals("ACTIVE") && r.scanReasons.contains(reason)) {
                EMsg m = tagMsg("SCAN", t);
                if (menuItem != null) {
                    m.add("menuitem", menuItem);
                }
                addEvent(r, m, t);
            }
        }
    }

    /** The user of a tag answers a priority message: a position with reason 16. */
    synchronized String answer(Tag t, int messageId, int menuItem) {
        Message msg = messages.get(messageId);
        if (msg == null || !msg.mac.equals(t.mac)) {
            return "no message " + messageId + " for " + t.mac;
        }
        msg.state = "ANSWERED";
        t.posTime = System.currentTimeMillis();
        t.posReason = 16;
        publishPosition(t, menuItem, messageId);
        publishStatus(t, "message", "ANSWERED", "message " + messageId + " item " + menuItem);
        return null;
    }

    /** A temperature sensor reading of a tag. */
    synchronized void temperature(Tag t, float celsius) {
        EMsg m = deviceMsg("SENSOR", t);
        m.add("time", System.currentTimeMillis());
        m.add("reason", 3);
        m.add("datatype", "TEMP_C");
        m.add("datavalue", Float.toString(celsius));
        sink.publish("sensor", m, Map.of());
    }

    /** Every tag reports its position again (periodic scan). */
    synchronized void periodic() {
        for (Tag t : tags.values()) {
            report(t, t.x, t.y, 3);
        }
    }

    synchronized void addToGroup(Group g, Tag t) {
        if (!g.macs.contains(t.mac)) {
            g.macs.add(t.mac);
            groupChanged(g, "changed");
        }
    }

    // ---------------------------------------------------------------- messages

    private EMsg deviceMsg(String type, Tag t) {
        EMsg m = new EMsg(type);
        m.add("mac", t.mac);
        m.add("name", t.name);
        m.add("type", t.type);
        if (t.assetId != null) {
            m.add("assetid", t.assetId.longValue());
        }
        return m;
    }

    EMsg tagMsg(String type, Tag t) {
        EMsg m = deviceMsg(type, t);
        m.add("tagmenuid", t.tagMenuId);
        m.add("posx", t.x);
        m.add("posy", t.y);
        m.add("posmodelid", MODEL_ID);
        m.add("posmapid", t.mapId);
        m.add("posmapname", MAP_NAME);
        if (t.zone != null) {
            m.add("poszoneid", t.zone.id);
            m.add("poszonename", t.zone.name);
        }
        m.add("postime", t.posTime);
        m.add("posreason", t.posReason);
        m.add("posquality", t.zone != null ? 90 : 50);
        m.add("posfilter", "PASS");
        return m;
    }

    private void publishPosition(Tag t, Integer menuItem, Integer messageId) {
        EMsg m = tagMsg("TAG", t);
        if (menuItem != null) {
            m.add("menuitem", menuItem);
        }
        if (messageId != null) {
            m.add("messageid", messageId);
        }
        Map<String, Object> match = new LinkedHashMap<>();
        match.put("mac", List.of(t.mac));
        match.put("zoneid", t.zone != null ? List.of(String.valueOf(t.zone.id)) : List.of());
        match.put("scanreason", List.of(String.valueOf(t.posReason)));
        List<String> groupIds = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.macs.contains(t.mac)) {
                groupIds.add(String.valueOf(g.id));
            }
        }
        match.put("taggroupid", groupIds);
        sink.publish("pos", m, match);
    }

    private void publishStatus(Tag t, String statusType, String status, String reason) {
        EMsg m = deviceMsg("STATUS", t);
        m.add("statustype", statusType);
        m.add("status", status);
        m.add("reason", reason);
        m.add("statustime", System.currentTimeMillis());
        sink.publish("status", m, Map.of());
    }

    private void addEvent(Rule r, EMsg m, Tag t) {
        long now = System.currentTimeMillis();
        m.add("ruleid", r.id);
        m.add("eventtime", now);
        if (r.label != null) {
            m.add("label", r.label);
        }
        events.add(new Event(m, r, now, t));
        Map<String, Object> match = new LinkedHashMap<>();
        match.put("ruleid", List.of(String.valueOf(r.id)));
        match.put("label", r.label == null ? List.of() : List.of(r.label));
        match.put("class", List.of(r.ruleClass));
        sink.publish("event", m, match);
    }

    private void groupChanged(Group g, String action) {
        EMsg m = new EMsg("TAGGROUPCHANGED");
        m.add("taggroupid", g.id);
        m.add("action", action);
        addEvent(groupRule, m, null);
    }

    // ---------------------------------------------------------------- objects the calls create

    Group createGroup(String name, String description) {
        Group g = new Group(nextGroupId++, name, description);
        groups.put(g.id, g);
        return g;
    }

    Rule createRule(String name, String description, String label, String ruleClass) {
        Rule r = new Rule(nextRuleId++, name, description, label, ruleClass);
        rules.put(r.id, r);
        return r;
    }

    // ---------------------------------------------------------------- the /epe calls

    /** Answers one call; throws NotFound / IllegalArgumentException for the HTTP errors. */
    synchronized Object call(String path, EMsg p) throws IOException {
        switch (path) {
        case "/epe/pos/taglist":
            return tagList(p);
        case "/epe/asset/assetlist": {
            List<EMsg> ret = new ArrayList<>();
            for (Map.Entry<Long, String> a : assets.entrySet()) {
                EMsg m = new EMsg("ASSET");
                m.add("assetid", a.getKey().longValue());
                m.add("name", a.getValue());
                ret.add(m);
            }
            return ret;
        }
        case "/epe/cfg/tagcommandadd":
            return tagCommandAdd(p);
        case "/epe/cfg/taggetcapabilities": {
            Tag t = tag(p.get("mac", null));
            if (t == null) {
                return List.of();
            }
            EMsg m = new EMsg("CAPABILITIES");
            m.add("mac", t.mac);
            m.add("capability", t.capabilities.toArray(new String[0]));
            return List.of(m);
        }
        case "/epe/cfg/taggrouplist": {
            List<EMsg> ret = new ArrayList<>();
            for (Group g : groups.values()) {
                ret.add(groupMsg(g));
            }
            return ret;
        }
        case "/epe/cfg/taggroupcreate": {
            Group g = createGroup(required(p, "name"), p.get("description", ""));
            groupChanged(g, "created");
            return List.of(groupMsg(g));
        }
        case "/epe/mod/modelgetactive":
            return List.of(modelMsg());
        case "/epe/mod/modellist":
            return modelId(p) == MODEL_ID || p.get("modelid", null) == null ? List.of(modelMsg()) : List.of();
        case "/epe/mod/modelbrowse":
            return modelId(p) == MODEL_ID ? modelBrowse() : List.of();
        case "/epe/mod/mapimage":
            if (modelId(p) != MODEL_ID || number(p, "mapid") != MAP_ID) {
                throw new NotFound("no map " + p.get("mapid", null) + " in model " + p.get("modelid", null));
            }
            return mapImage();
        case "/epe/eve/rulecreate":
            return List.of(ruleMsg(ruleCreate(p)));
        case "/epe/eve/rulelist": {
            List<EMsg> ret = new ArrayList<>();
            for (Rule r : rules.values()) {
                if (matches(p, "label", r.label) && matches(p, "ruleid", String.valueOf(r.id))) {
                    ret.add(ruleMsg(r));
                }
            }
            return ret;
        }
        case "/epe/eve/ruledelete":
            rule(p).status = "DELETED";
            return List.of();
        case "/epe/eve/rulepurge": {
            Rule r = rule(p);
            if (!r.status.equals("DELETED")) {
                throw new IllegalArgumentException("rule " + r.id + " is not deleted");
            }
            rules.remove(r.id);
            events.removeIf(e -> e.rule == r);
            return List.of();
        }
        case "/epe/eve/historylist":
            return historyList(p);
        case "/epe/route/routehistorybrowse":
            return routeHistory(p);
        case "/epe/route/navigate":
            return navigate(p);
        case "/epe/msg/tagsendmsg":
            return sendMessage(p);
        case "/epe/msg/tagmenucreate": {
            Menu m = new Menu(nextMenuId++);
            m.name = required(p, "name");
            m.description = p.get("description", "");
            menus.put(m.id, m);
            return List.of(menuMsg(m));
        }
        case "/epe/msg/tagmenuedit": {
            Menu m = menu(p);
            m.name = p.get("name", m.name);
            m.description = p.get("description", m.description);
            m.items = new ArrayList<>(Arrays.asList(p.getStrings("item", new String[0])));
            return List.of(menuMsg(m));
        }
        case "/epe/msg/tagmenulist": {
            List<EMsg> ret = new ArrayList<>();
            for (Menu m : menus.values()) {
                if (matches(p, "tagmenuid", String.valueOf(m.id))) {
                    ret.add(menuMsg(m));
                }
            }
            return ret;
        }
        case "/epe/msg/tagmenudelete": {
            Menu m = menu(p);
            menus.remove(m.id);
            for (Tag t : tags.values()) {
                if (t.tagMenuId == m.id) {
                    setMenu(t, 0);
                }
            }
            return List.of();
        }
        case "/epe/msg/tagsetmenu": {
            Tag t = tag(p.get("mac", null));
            if (t == null) {
                throw new NotFound("unknown tag " + p.get("mac", null));
            }
            long id = number(p, "tagmenuid");
            if (id != 0 && !menus.containsKey(id)) {
                throw new NotFound("unknown tag menu " + id);
            }
            setMenu(t, id);
            return List.of(tagMsg("TAG", t));
        }
        default:
            throw new NotFound("unknown call " + path);
        }
    }

    static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private static String required(EMsg p, String key) {
        String v = p.get(key, null);
        if (v == null) {
            throw new IllegalArgumentException("parameter " + key + " missing");
        }
        return v;
    }

    private static long number(EMsg p, String key) {
        try {
            return Long.parseLong(required(p, key).trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("parameter " + key + " is no number");
        }
    }

    private static long modelId(EMsg p) {
        return p.get("modelid", null) == null ? -1 : number(p, "modelid");
    }

    /** All values of a key, with comma-separated lists split. */
    static List<String> values(EMsg p, String key) {
        List<String> ret = new ArrayList<>();
        for (String v : p.getStrings(key, new String[0])) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    ret.add(s.trim().toLowerCase());
                }
            }
        }
        return ret;
    }

    /** True if the request does not filter by key or lists the value. */
    private static boolean matches(EMsg p, String key, String value) {
        List<String> wanted = values(p, key);
        return wanted.isEmpty() || (value != null && wanted.contains(value.toLowerCase()));
    }

    private Rule rule(EMsg p) {
        Rule r = rules.get(number(p, "ruleid"));
        if (r == null) {
            throw new NotFound("unknown rule " + p.get("ruleid", null));
        }
        return r;
    }

    private Menu menu(EMsg p) {
        Menu m = menus.get(number(p, "tagmenuid"));
        if (m == null) {
            throw new NotFound("unknown tag menu " + p.get("tagmenuid", null));
        }
        return m;
    }

    private void setMenu(Tag t, long menuId) {
        t.tagMenuId = menuId;
        addEvent(attributeRule, deviceMsg("ATTRIBUTESCHANGED", t), t);
        publishStatus(t, "menu", String.valueOf(menuId), "tag menu set");
    }

    private List<EMsg> tagList(EMsg p) {
        List<EMsg> ret = new ArrayList<>();
        List<String> groupIds = values(p, "taggroupid");
        for (Tag t : tags.values()) {
            boolean inGroup = groupIds.isEmpty();
            for (String gid : groupIds) {
                Group g = groups.get(Long.valueOf(gid));
                inGroup |= g != null && g.macs.contains(t.mac);
            }
            if (inGroup && matches(p, "mac", t.mac) && matches(p, "mapid", String.valueOf(t.mapId))
                    && matches(p, "zoneid", t.zone == null ? null : String.valueOf(t.zone.id))
                    && matches(p, "tagmenuid", String.valueOf(t.tagMenuId))) {
                ret.add(tagMsg("TAG", t));
            }
        }
        return ret;
    }

    private List<EMsg> tagCommandAdd(EMsg p) {
        Tag t = tagById(number(p, "tagid"));
        if (t == null) {
            throw new NotFound("unknown tag " + p.get("tagid", null));
        }
        String cmd = required(p, "cmd");
        t.commands.add(cmd);
        // the display commands of tags with a menu: "mdm item:item" sets the menu, "mdi text" the text
        if (cmd.startsWith("mdm ")) {
            t.displayMenu = cmd.substring(4);
        } else if (cmd.startsWith("mdi ")) {
            t.displayText = cmd.substring(4);
        }
        publishStatus(t, "command", "QUEUED", cmd);
        EMsg m = new EMsg("COMMAND");
        m.add("tagid", t.id);
        m.add("cmd", cmd);
        return List.of(m);
    }

    private EMsg groupMsg(Group g) {
        EMsg m = new EMsg("TAGGROUP");
        m.add("taggroupid", g.id);
        m.add("name", g.name);
        m.add("description", g.description);
        return m;
    }

    private EMsg modelMsg() {
        EMsg m = new EMsg("MODEL");
        m.add("modelid", MODEL_ID);
        m.add("name", MODEL_NAME);
        return m;
    }

    private List<EMsg> modelBrowse() {
        List<EMsg> ret = new ArrayList<>();
        EMsg map = new EMsg("MAP");
        map.add("mapid", MAP_ID);
        map.add("mapname", MAP_NAME);
        map.add("scale", Double.toString(SCALE));
        map.add("width", MAP_WIDTH);
        map.add("height", MAP_HEIGHT);
        ret.add(map);
        for (Zone z : zones.values()) {
            EMsg m = new EMsg("ZONE");
            m.add("zoneid", z.id);
            m.add("zonename", z.name);
            m.add("mapid", z.mapId);
            StringBuilder poly = new StringBuilder();
            for (int[] pt : z.points) {
                poly.append(pt[0]).append(',').append(pt[1]).append(';');
            }
            m.add("polygon", poly.toString());
            ret.add(m);
        }
        return ret;
    }

    /** The map drawn with its zones and where the tags are now. */
    private byte[] mapImage() throws IOException {
        BufferedImage img = new BufferedImage(MAP_WIDTH, MAP_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, MAP_WIDTH, MAP_HEIGHT);
        g.setStroke(new BasicStroke(2));
        for (Zone z : zones.values()) {
            g.setColor(Color.GRAY);
            g.draw(z.shape);
            g.setColor(Color.BLACK);
            g.drawString(z.name, z.points[0][0] + 5, z.points[0][1] + 15);
        }
        g.setColor(Color.RED);
        for (Tag t : tags.values()) {
            g.fillOval(t.x - 4, t.y - 4, 8, 8);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Rule ruleCreate(EMsg p) {
        Rule r = createRule(required(p, "name"), p.get("description", ""), p.get("label", null),
                p.get("class", "user"));
        for (String s : values(p, "scanreason")) {
            try {
                r.scanReasons.add(Integer.valueOf(s));
            } catch (NumberFormatException ex) {
                rules.remove(r.id);
                throw new IllegalArgumentException("scanreason " + s + " is no number");
            }
        }
        r.enterZones.addAll(values(p, "enterzoneid"));
        return r;
    }

    private EMsg ruleMsg(Rule r) {
        EMsg m = new EMsg("RULE");
        m.add("ruleid", r.id);
        m.add("name", r.name);
        m.add("description", r.description);
        m.add("label", r.label);
        m.add("class", r.ruleClass);
        m.add("status", r.status);
        for (Integer reason : r.scanReasons) {
            m.add("scanreason", reason);
        }
        for (String z : r.enterZones) {
            m.add("enterzoneid", z);
        }
        return m;
    }

    private EMsg menuMsg(Menu m) {
        EMsg msg = new EMsg("TAGMENU");
        msg.add("tagmenuid", m.id);
        msg.add("name", m.name);
        msg.add("description", m.description);
        msg.add("item", m.items.toArray(new String[0]));
        return msg;
    }

    /** The time window of a history query: since, until, within (e.g. "1 hour 30 minutes"). */
    private static long[] window(EMsg p) {
        long until = p.get("until", null) == null ? Long.MAX_VALUE : number(p, "until");
        long since = p.get("since", null) == null ? Long.MIN_VALUE : number(p, "since");
        String within = p.get("within", null);
        if (within != null) {
            long end = until == Long.MAX_VALUE ? System.currentTimeMillis() : until;
            String[] parts = within.trim().split("\\s+");
            long ms = 0;
            for (int i = 0; i + 1 < parts.length; i += 2) {
                long n = Long.parseLong(parts[i]);
                String unit = parts[i + 1].toLowerCase();
                ms += n * (unit.startsWith("sec") ? 1000L : unit.startsWith("min") ? 60000L
                        : unit.startsWith("hour") ? 3600000L : unit.startsWith("day") ? 86400000L : 1L);
            }
            since = Math.max(since, end - ms);
            until = end;
        }
        return new long[] {since, until};
    }

    private static <T> List<T> latest(EMsg p, List<T> list) {
        if (p.get("numlatest", null) != null) {
            int n = (int) number(p, "numlatest");
            return list.subList(Math.max(0, list.size() - n), list.size());
        }
        return list;
    }

    private List<EMsg> historyList(EMsg p) {
        long[] w = window(p);
        List<EMsg> ret = new ArrayList<>();
        for (Event e : events) {
            if (matches(p, "ruleid", String.valueOf(e.rule.id)) && matches(p, "class", e.rule.ruleClass)
                    && matches(p, "label", e.rule.label)
                    && matches(p, "tagid", e.tag == null ? null : String.valueOf(e.tag.id))
                    && matches(p, "mac", e.tag == null ? null : e.tag.mac)
                    && matches(p, "eventtime", String.valueOf(e.time)) && e.time >= w[0] && e.time <= w[1]) {
                ret.add(e.msg);
            }
        }
        return latest(p, ret);
    }

    private List<EMsg> routeHistory(EMsg p) {
        long[] w = window(p);
        List<String> tagIds = values(p, "tagid");
        List<String> macs = values(p, "mac");
        List<String> assetIds = values(p, "assetid");
        List<EMsg> ret = new ArrayList<>();
        for (RoutePoint rp : route) {
            Tag t = rp.tag;
            boolean wanted = (tagIds.isEmpty() && macs.isEmpty() && assetIds.isEmpty())
                    || tagIds.contains(String.valueOf(t.id)) || macs.contains(t.mac)
                    || (t.assetId != null && assetIds.contains(String.valueOf(t.assetId)));
            if (wanted && rp.time >= w[0] && rp.time <= w[1]) {
                EMsg m = new EMsg("ROUTEPOINT");
                m.add("mac", t.mac);
                m.add("timestamp", rp.time);
                m.add("x", rp.x);
                m.add("y", rp.y);
                m.add("mapid", rp.mapId);
                if (rp.zone != null) {
                    m.add("zoneid", rp.zone.id);
                }
                m.add("timetoscan", rp.timeToScan);
                m.add("jump", Boolean.toString(rp.jump));
                ret.add(m);
            }
        }
        return latest(p, ret);
    }

    /**
     * The way from a tag to the nearest tag of a group that has no menu and is not in a zone to
     * avoid or already visited; the site has no walls, so the way is straight.
     */
    private List<EMsg> navigate(EMsg p) {
        Tag from = tag(required(p, "tagmac"));
        if (from == null) {
            throw new NotFound("unknown tag " + p.get("tagmac", null));
        }
        Group g = groups.get(number(p, "targettaggroupid"));
        if (g == null) {
            throw new NotFound("unknown tag group " + p.get("targettaggroupid", null));
        }
        List<String> skipZones = values(p, "avoidzoneid");
        skipZones.addAll(values(p, "visitedzoneid"));
        Tag best = null;
        double bestDist = Double.MAX_VALUE;
        for (String mac : g.macs) {
            Tag t = tags.get(mac);
            if (t == null || t == from || t.mapId != from.mapId || t.capabilities.contains("menu")
                    || (t.zone != null && skipZones.contains(String.valueOf(t.zone.id)))) {
                continue;
            }
            double d = Math.hypot(t.x - from.x, t.y - from.y);
            if (d < bestDist) {
                bestDist = d;
                best = t;
            }
        }
        if (best == null) {
            return List.of();
        }
        EMsg m = new EMsg("PATH");
        m.add("pathLenghtM", Double.toString(bestDist / SCALE));
        m.add("targetmac", best.mac);
        m.add("targetzoneid", best.zone != null ? best.zone.id : -1);
        m.add("targetzoneprob", best.zone != null ? "0.9" : "0.5");
        m.add("mapid", new String[] {String.valueOf(from.mapId), String.valueOf(best.mapId)});
        m.add("x", new String[] {String.valueOf(from.x), String.valueOf(best.x)});
        m.add("y", new String[] {String.valueOf(from.y), String.valueOf(best.y)});
        return List.of(m);
    }

    private List<EMsg> sendMessage(EMsg p) {
        Tag t = tagById(number(p, "tagid"));
        if (t == null) {
            return List.of();
        }
        EMsg m;
        if (!t.capabilities.contains("message")) {
            m = new EMsg("IGNOREDTAGS");
        } else {
            Message msg = new Message(nextMessageId++, t.mac, required(p, "message"),
                    p.getStrings("menuitem", new String[0]));
            messages.put(msg.id, msg);
            publishStatus(t, "message", "PENDING", "message " + msg.id);
            m = new EMsg("MESSAGEPENDING");
            m.add("messageid", msg.id);
        }
        m.add("tagid", t.id);
        return List.of(m);
    }
}
