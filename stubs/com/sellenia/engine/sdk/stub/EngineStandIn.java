// STAND-IN for the positioning-engine server of the SDK examples (the real engine is not rebuilt).
package com.sellenia.engine.sdk.stub;

import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.common.sdk.EMsgEncoder;
import com.sellenia.common.sdk.EMsgProperty;
import com.sellenia.common.sdk.EMsgKeyValueParser;
import com.sellenia.common.sdk.EMsgXmlParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the positioning-engine server that the SDK examples talk to (the real engine is
 * not rebuilt). An HTTP server on this machine with HTTP Digest authentication of one user; it
 * answers the /epe/... calls from EngineState in the SDK's XML, and serves the streams
 * (/epe/pos/tagstream, /epe/eve/eventstream, /epe/sensor/sensorstream, /epe/status/statusstream)
 * as chunked key=value lines, one chunk per message and an empty line each second when nothing
 * happens. Its console stands in for the tags: see {@link #command(String)}.
 * <p>
 * {@code java com.sellenia.engine.sdk.stub.EngineStandIn [-h HOST] [-p PORT] [-u USER] [-w PASSWORD] [-i SECONDS]}
 * (defaults: localhost, 8550, admin, admin, a periodic position report of every tag each 5 s; 0 = none)
 */
public class EngineStandIn {

    private static final String REALM = "epe";
    private static final Map<String, String> STREAMS = Map.of("/epe/pos/tagstream", "pos",
            "/epe/eve/eventstream", "event", "/epe/sensor/sensorstream", "sensor",
            "/epe/status/statusstream", "status");

    /** One open stream: what it asked for and the messages waiting to go out. */
    private static final class Stream {
        final String kind;
        final EMsg request;
        final LinkedBlockingQueue<EMsg> queue = new LinkedBlockingQueue<>();

        Stream(String kind, EMsg request) {
            this.kind = kind;
            this.request = request;
        }

        /** True if each filter the stream was opened with lists one of the message's values. */
        @SuppressWarnings("unchecked")
        boolean wants(Map<String, Object> match) {
            for (Map.Entry<String, Object> e : match.entrySet()) {
                List<String> wanted = EngineState.values(request, e.getKey());
                if (wanted.isEmpty()) {
                    continue;
                }
                boolean any = false;
                for (String v : (List<String>) e.getValue()) {
                    any |= wanted.contains(v.toLowerCase());
                }
                if (!any) {
                    return false;
                }
            }
            return true;
        }
    }

    private final String mUser;
    private final String mPassword;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private final List<Stream> mStreams = new CopyOnWriteArrayList<>();
    private final Set<String> mNonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom mRandom = new SecureRandom();
    private volatile boolean mRunning = true;
    final EngineState mState;

    /**
     * Starts serving at once.
     *
     * @param pPort 0 for a free port (see {@link #getPort()})
     * @param pPeriodSeconds seconds between periodic position reports of all tags, 0 for none
     */
    public EngineStandIn(String pHost, int pPort, String pUser, String pPassword, int pPeriodSeconds)
            throws IOException {
        mUser = pUser;
        mPassword = pPassword;
        mState = new EngineState(this::publish);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(pHost), pPort), 50);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        if (pPeriodSeconds > 0) {
            mTimer.scheduleAtFixedRate(mState::periodic, pPeriodSeconds, pPeriodSeconds, TimeUnit.SECONDS);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Stops serving; open streams end with the last chunk. */
    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mTimer.shutdownNow();
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void publish(String kind, EMsg msg, Map<String, Object> match) {
        for (Stream s : mStreams) {
            if (s.kind.equals(kind) && s.wants(match)) {
                s.queue.add(msg);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!authorized(ex)) {
                return;
            }
            EMsg params = readParams(ex);
            String kind = STREAMS.get(path);
            if (kind != null) {
                serveStream(ex, new Stream(kind, params));
                return;
            }
            Object reply;
            try {
                reply = mState.call(path, params);
            } catch (EngineState.NotFound e) {
                send(ex, 404, e.getMessage());
                return;
            } catch (IllegalArgumentException e) {
                send(ex, 400, e.getMessage());
                return;
            }
            if (reply instanceof byte[]) {
                byte[] png = (byte[]) reply;
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
            } else {
                @SuppressWarnings("unchecked")
                List<EMsg> msgs = (List<EMsg>) reply;
                byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>\n"
                        + EMsgEncoder.encodeXML(msgs.toArray(new EMsg[0])) + "</response>\n")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
        } catch (EException | RuntimeException e) {
            send(ex, 400, "invalid request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = ("<html><body>" + status + " " + text + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** The query parameters and the parameters of a POSTed request, as one message. */
    private static EMsg readParams(HttpExchange ex) throws IOException, EException {
        EMsg params = new EMsg("REQUEST");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.add(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            EMsg[] msgs;
            if (type != null && type.startsWith("text/plain")) {
                msgs = EMsgKeyValueParser.parse(new ByteArrayInputStream(body));
            } else {
                try {
                    msgs = EMsgXmlParser.parse(new ByteArrayInputStream(body), "request");
                } catch (Exception e) {
                    throw new IllegalArgumentException("request body: " + e.getMessage());
                }
            }
            for (EMsg m : msgs) {
                for (Iterator it = m.iterator(); it.hasNext();) {
                    EMsgProperty prop = (EMsgProperty) it.next();
                    if (prop.getValue() instanceof String[]) {
                        params.add(prop.getKey(), (String[]) prop.getValue());
                    } else if (prop.getValue() instanceof String) {
                        params.add(prop.getKey(), (String) prop.getValue());
                    }
                }
            }
        }
        return params;
    }

    /**
     * HTTP Digest (RFC 2617 without qop): a request without an Authorization header gets a
     * challenge with an empty body and the connection stays open; a wrong one gets an error page.
     */
    private boolean authorized(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Digest ")) {
            Map<String, String> f = digestFields(auth.substring(7));
            String nonce = f.get("nonce");
            if (mUser.equals(f.get("username")) && nonce != null && mNonces.contains(nonce)
                    && REALM.equals(f.get("realm")) && f.get("uri") != null) {
                String ha1 = md5(mUser + ":" + REALM + ":" + mPassword);
                String ha2 = md5(ex.getRequestMethod() + ":" + f.get("uri"));
                String expected = f.get("qop") == null ? md5(ha1 + ":" + nonce + ":" + ha2)
                        : md5(ha1 + ":" + nonce + ":" + f.get("nc") + ":" + f.get("cnonce") + ":" + f.get("qop") + ":" + ha2);
                if (expected.equals(f.get("response"))) {
                    return true;
                }
            }
        }
        byte[] nonceBytes = new byte[16];
        mRandom.nextBytes(nonceBytes);
        String nonce = HexFormat.of().formatHex(nonceBytes);
        mNonces.add(nonce);
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"");
        if (auth == null) {
            ex.sendResponseHeaders(401, -1);
        } else {
            send(ex, 401, "Unauthorized");
        }
        return false;
    }

    private static Map<String, String> digestFields(String s) {
        Map<String, String> f = new HashMap<>();
        int i = 0;
        while (i < s.length()) {
            int eq = s.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String key = s.substring(i, eq).trim().replaceFirst("^,\\s*", "");
            String value;
            if (eq + 1 < s.length() && s.charAt(eq + 1) == '"') {
                int end = s.indexOf('"', eq + 2);
                value = s.substring(eq + 2, end < 0 ? s.length() : end);
                i = end < 0 ? s.length() : end + 1;
            } else {
                int end = s.indexOf(',', eq);
                value = s.substring(eq + 1, end < 0 ? s.length() : end).trim();
                i = end < 0 ? s.length() : end;
            }
            f.put(key, value);
            while (i < s.length() && (s.charAt(i) == ',' || s.charAt(i) == ' ')) {
                i++;
            }
        }
        return f;
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(md.digest(s.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Chunked key=value lines until the client goes away or the stand-in stops. */
    private void serveStream(HttpExchange ex, Stream s) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        mStreams.add(s);
        try {
            out.flush();
            while (mRunning) {
                EMsg msg = s.queue.poll(1, TimeUnit.SECONDS);
                out.write(msg == null ? new byte[] {'\n'} : EMsgEncoder.encode(new EMsg[] {msg}));
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client closed the stream
        } finally {
            mStreams.remove(s);
            try {
                out.close();
            } catch (IOException e) {
                // gone already
            }
        }
    }

    // ---------------------------------------------------------------- console

    /**
     * One console command of the tags' side; returns what to print.
     * <pre>
     * tags                        list the tags with their position, menu and display
     * messages                    list the priority messages sent to tags
     * move MAC X Y                the tag reports a new position (map pixels)
     * press MAC REASON [ITEM]     a button press (1, 6, 8) or menu selection (13, with ITEM)
     * answer MAC MESSAGEID ITEM   the tag's user answers a priority message
     * temp MAC CELSIUS            a temperature reading
     * groupadd GROUPID MAC        put the tag into a tag group
     * </pre>
     */
    public String command(String line) {
        String[] a = line.trim().split("\\s+");
        EngineState st = mState;
        synchronized (st) {
            try {
                int macIndex = a[0].equals("groupadd") ? 2 : 1;
                EngineState.Tag t = a.length > macIndex ? st.tag(a[macIndex]) : null;
                switch (a[0]) {
                case "tags": {
                    StringBuilder sb = new StringBuilder();
                    for (EngineState.Tag tag : st.tags.values()) {
                        sb.append(tag.mac).append(' ').append(tag.name).append(" x=").append(tag.x).append(" y=").append(tag.y)
                                .append(" zone=").append(tag.zone == null ? "-" : tag.zone.name).append(" menu=")
                                .append(tag.tagMenuId).append(" display=").append(tag.displayMenu).append(" / ")
                                .append(tag.displayText).append(" commands=").append(tag.commands).append('\n');
                    }
                    return sb.toString();
                }
                case "messages": {
                    StringBuilder sb = new StringBuilder();
                    for (EngineState.Message m : st.messages.values()) {
                        sb.append(m.id).append(' ').append(m.mac).append(' ').append(m.state).append(" \"")
                                .append(m.text).append("\" items=").append(String.join(":", m.items)).append('\n');
                    }
                    return sb.toString();
                }
                case "move":
                    st.report(need(t, a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), 2);
                    return "ok";
                case "press":
                    st.press(need(t, a[1]), Integer.parseInt(a[2]), a.length > 3 ? Integer.valueOf(a[3]) : null);
                    return "ok";
                case "answer": {
                    String err = st.answer(need(t, a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                    return err == null ? "ok" : err;
                }
                case "temp":
                    st.temperature(need(t, a[1]), Float.parseFloat(a[2]));
                    return "ok";
                case "groupadd": {
                    EngineState.Group g = st.groups.get(Long.valueOf(a[1]));
                    if (g == null) {
                        return "unknown tag group " + a[1];
                    }
                    st.addToGroup(g, need(t, a[2]));
                    return "ok";
                }
                default:
                    return "commands: tags | messages | move MAC X Y | press MAC REASON [ITEM] | answer MAC MESSAGEID ITEM"
                            + " | temp MAC CELSIUS | groupadd GROUPID MAC";
                }
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                return "error: " + e.getMessage();
            }
        }
    }

    private static EngineState.Tag need(EngineState.Tag t, String mac) {
        if (t == null) {
            throw new IllegalArgumentException("unknown tag " + mac);
        }
        return t;
    }

    public static void main(String[] args) throws IOException {
        String host = "localhost", user = "admin", password = "admin";
        int port = 8550, period = 5;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
            case "-h": host = args[i + 1]; break;
            case "-p": port = Integer.parseInt(args[i + 1]); break;
            case "-u": user = args[i + 1]; break;
            case "-w": password = args[i + 1]; break;
            case "-i": period = Integer.parseInt(args[i + 1]); break;
            default: System.err.println("unknown option " + args[i]); System.exit(1);
            }
        }
        EngineStandIn standIn = new EngineStandIn(host, port, user, password, period);
        System.out.println("Positioning-engine stand-in on " + host + ":" + standIn.getPort() + " (user " + user
                + "). Type 'help' for the tags' commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) {
                System.out.println(standIn.command(line));
            }
        }
        // without a console (input at its end) the stand-in keeps serving until it is killed
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                standIn.stop();
                return;
            }
        }
    }
}
