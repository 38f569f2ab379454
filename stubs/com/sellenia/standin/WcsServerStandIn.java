// STAND-IN for a Cisco WCS server (its web pages for the map import): login, site/building/floor lists, floor download (the server is not rebuilt).
package com.sellenia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarOutputStream;

/**
 * STAND-IN for a Cisco WCS server, which cannot be had here. It serves, over HTTPS on this machine,
 * the pages the program's WCS map import reads:
 * <ul>
 * <li>{@code /webacs/welcomeAction.do}: the welcome page (a WCS page, so the import takes the WCS login).</li>
 * <li>{@code /webacs/loginAction.do} (POST {@code action=login, username, password}): the right user and
 * password get a session cookie and a redirect to the welcome page; others get the login page again.</li>
 * <li>{@code /webacs/pages/admin/airmagnet.jsp} (POST): the sites as options of the {@code campusId}
 * drop-down; with {@code siteId, bldgId, flrId} the floor's export: a gzipped tar of the floor's rows of
 * the floor table (CSV, header first) and its floor plan images.</li>
 * <li>{@code /webacs/lradIfRefreshAction.do?parentId=ID}: a site's buildings (after "All Buildings", up to
 * "All Outdoor Areas") or a building's floors (after "All Floors") as the key/name script arrays.</li>
 * </ul>
 * Without a session the pages answer "Permission Denied". Its data is a floor table in the server's own
 * export form (a CSV whose header line starts with "Siteid"; one row per access point radio; site, building
 * and floor ids are numbers, unique among sites and buildings; the floor plan image named in the row is a
 * file beside the CSV): {@link #load(Path)}. Its TLS key is made with the JDK's keytool into the given key
 * store (PKCS12, password {@link #KEY_STORE_PASSWORD}); the program trusts it through the JVM's trust store
 * settings. Start it with {@code java com.sellenia.standin.WcsServerStandIn PORT USER PASSWORD KEYSTORE
 * FLOORS.csv}, run the program with {@code -Djavax.net.ssl.trustStore=KEYSTORE
 * -Djavax.net.ssl.trustStorePassword=changeit} and log in to host {@code localhost:PORT}.
 */
public class WcsServerStandIn {

    public static final String KEY_STORE_PASSWORD = "changeit";
    private static final String SESSION_COOKIE = "JSESSIONID";

    private final HttpsServer server;
    private final String user;
    private final String password;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private String header;
    private File table;
    private final List<String[]> rows = new ArrayList<>();
    private final Map<String, File> images = new HashMap<>();
    private int siteColumn;
    private int buildingColumn;
    private int floorColumn;

    public WcsServerStandIn(int port, String user, String password, Path keyStore) throws Exception {
        this.user = user;
        this.password = password;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        server.createContext("/webacs/", this::handle);
    }

    /**
     * A key pair for "localhost", made with the JDK's keytool unless the key store exists.
     */
    private static SSLContext sslContext(Path keyStore) throws Exception {
        if (!Files.exists(keyStore)) {
            Process keytool = new ProcessBuilder(
                    Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", KEY_STORE_PASSWORD,
                    "-alias", "wcs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost")
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEY_STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Reads the floor table (the rows after the header line) and finds its floor plan images beside it.
     */
    public synchronized void load(Path csv) throws IOException {
        for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
            if (line.toLowerCase().startsWith("siteid")) {
                header = line;
                List<String> columns = new ArrayList<>();
                for (String column : line.split(",")) {
                    columns.add(column.trim().toLowerCase());
                }
                siteColumn = columns.indexOf("siteid");
                buildingColumn = columns.indexOf("buildingid");
                floorColumn = columns.indexOf("floorid");
            } else if (header != null && !line.isBlank()) {
                String[] row = line.split(",");
                rows.add(row);
                // the floor plan's file name: the sixth column after the floor id
                String image = row[floorColumn + 6].trim();
                String name = image.substring(image.lastIndexOf('/') + 1);
                images.put(name, csv.resolveSibling(name).toFile());
            }
        }
        table = csv.toFile();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/webacs/welcomeAction.do")) {
                sendPage(exchange, 200, "<html><head><title>Wireless Control System</title></head>"
                        + "<body>Welcome to the Wireless Control System</body></html>");
            } else if (path.equals("/webacs/loginAction.do") && exchange.getRequestMethod().equals("POST")) {
                login(exchange, parameters(new String(body, StandardCharsets.UTF_8)));
            } else if (!sessions.contains(String.valueOf(session(exchange)))) {
                sendPage(exchange, 200, "<html><head><script>alert('Permission Denied');</script></head>"
                        + "<body></body></html>");
            } else if (path.equals("/webacs/pages/admin/airmagnet.jsp") && query.containsKey("flrId")) {
                sendFloor(exchange, query.get("siteId"), query.get("bldgId"), query.get("flrId"));
            } else if (path.equals("/webacs/pages/admin/airmagnet.jsp")) {
                sendSites(exchange);
            } else if (path.equals("/webacs/lradIfRefreshAction.do") && query.containsKey("parentId")) {
                sendChildren(exchange, query.get("parentId"));
            } else {
                sendPage(exchange, 404, "<html><body>Not found</body></html>");
            }
        } catch (RuntimeException e) {
            sendPage(exchange, 500, "<html><body>" + e + "</body></html>");
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        if ("login".equals(form.get("action")) && user.equals(form.get("username"))
                && password.equals(form.get("password"))) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/webacs");
            exchange.getResponseHeaders().set("Location",
                    "https://" + exchange.getRequestHeaders().getFirst("Host") + "/webacs/welcomeAction.do");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else {
            sendPage(exchange, 200, "<html><body><form action=\"/webacs/loginAction.do\" method=\"post\">"
                    + "Login failed.</form></body></html>");
        }
    }

    private static String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String cookie : line.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private synchronized void sendSites(HttpExchange exchange) throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>AirMagnet export</title></head><body>"
                + "<form method=\"post\"><select name=\"campusId\"><option value=\"-1\">Select a campus</option>");
        for (Map.Entry<String, String> site : named(siteColumn, null, -1).entrySet()) {
            page.append("<option value=\"").append(site.getKey()).append("\">").append(site.getValue())
                    .append("</option>");
        }
        sendPage(exchange, 200, page.append("</select></form></body></html>").toString());
    }

    private synchronized void sendChildren(HttpExchange exchange, String parentId) throws IOException {
        StringBuilder script = new StringBuilder("\nvar keys = new Array();\nvar names = new Array();\n");
        if (!named(siteColumn, parentId, siteColumn).isEmpty()) {
            entry(script, "All Buildings", "All Buildings");
            named(buildingColumn, parentId, siteColumn).forEach((key, name) -> entry(script, key, name));
            entry(script, "All Outdoor Areas", "All Outdoor Areas");
        } else if (!named(buildingColumn, parentId, buildingColumn).isEmpty()) {
            entry(script, "All Floors", "All Floors");
            named(floorColumn, parentId, buildingColumn).forEach((key, name) -> entry(script, key, name));
        } else {
            sendPage(exchange, 404, "<html><body>Not found</body></html>");
            return;
        }
        sendPage(exchange, 200, "<html><head><script>" + script + "</script></head><body></body></html>");
    }

    private static void entry(StringBuilder script, String key, String name) {
        script.append("keys[keys.length] = \"").append(key).append("\";\n");
        script.append("names[names.length] = \"").append(name).append("\";\n");
    }

    /**
     * Ids and names (the column after the id) of the table's sites, buildings or floors, in table
     * order; only those whose parent column holds the parent id, when one is given.
     */
    private Map<String, String> named(int idColumn, String parentId, int parentColumn) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String[] row : rows) {
            if (parentId == null || row[parentColumn].trim().equals(parentId)) {
                result.putIfAbsent(row[idColumn].trim(), row[idColumn + 1].trim());
            }
        }
        return result;
    }

    private synchronized void sendFloor(HttpExchange exchange, String siteId, String buildingId, String floorId)
            throws IOException {
        StringBuilder csv = new StringBuilder(header).append("\n");
        Set<String> floorImages = new LinkedHashSet<>();
        for (String[] row : rows) {
            if (row[siteColumn].trim().equals(siteId) && row[buildingColumn].trim().equals(buildingId)
                    && row[floorColumn].trim().equals(floorId)) {
                csv.append(String.join(",", row)).append("\n");
                String image = row[floorColumn + 6].trim();
                floorImages.add(image.substring(image.lastIndexOf('/') + 1));
            }
        }
        if (floorImages.isEmpty()) {
            sendPage(exchange, 404, "<html><body>Not found</body></html>");
            return;
        }
        ByteArrayOutputStream export = new ByteArrayOutputStream();
        try (TarOutputStream tar = new TarOutputStream(new GZIPOutputStream(export))) {
            byte[] rowsOfFloor = csv.toString().getBytes(StandardCharsets.UTF_8);
            TarEntry csvEntry = new TarEntry(table, "floor-" + floorId + ".csv");
            csvEntry.setSize(rowsOfFloor.length);
            tar.putNextEntry(csvEntry);
            tar.write(rowsOfFloor, 0, rowsOfFloor.length);
            for (String name : floorImages) {
                byte[] image = Files.readAllBytes(images.get(name).toPath());
                tar.putNextEntry(new TarEntry(images.get(name), name));
                tar.write(image, 0, image.length);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/x-gzip");
        exchange.sendResponseHeaders(200, export.size());
        try (OutputStream out = exchange.getResponseBody()) {
            export.writeTo(out);
        }
    }

    private static void sendPage(HttpExchange exchange, int status, String page) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    public static void main(String[] args) throws Exception {
        WcsServerStandIn standIn = new WcsServerStandIn(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]));
        standIn.load(Path.of(args[4]));
        standIn.start();
        System.out.println("WCS stand-in at https://localhost:" + standIn.getPort() + " (run the program with"
                + " -Djavax.net.ssl.trustStore=" + args[3] + " -Djavax.net.ssl.trustStorePassword=" + KEY_STORE_PASSWORD
                + "; log in to host localhost:" + standIn.getPort() + ")");
    }
}
