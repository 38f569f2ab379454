/*
 * Serves the cloud APIs from a loopback HttpServer: handle picks an API by path prefix and runs it
 * while holding the instance lock, so the token, user, project, transaction and wall job maps
 * change one request at a time. Except sign-in, refresh, the analytics token and the licence
 * paths, every call checks its Authorization header against a token issued earlier. A handler's
 * null answer becomes 204, a byte array a binary body, anything else JSON; HttpError or any
 * runtime failure becomes an errorMessageList reply. A stored project's content changes only when
 * a transaction begun at its current version, filled with a batch, files or a delete, is
 * committed.
 */
package com.sellenia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the cloud backend (base URL from the "cloud.url" setting), which cannot be had here.
 * It listens on this machine only and keeps everything in memory:
 * <ul>
 * <li>projectapi: stores the projects uploaded to it and gives them back. Project changes go in
 * through transactions (begin at the current version, batch of changed items, binary and image
 * files, commit or roll back); each commit raises the project version. A full download gives the
 * stored project, a sync gives what changed after a version. Analytics events are accepted.</li>
 * <li>authapi/userapi: a plain sign-in stand-in. Any non-empty user name and password signs in;
 * access tokens expire after the given lifetime and are renewed with the refresh token. Each user's
 * record keeps the consent to processing the wall detection asks for.</li>
 * <li>shareapi: keeps the users each project is shared with and their roles (the creator is the
 * OWNER); userapi has no user groups.</li>
 * <li>xrayapi: accepts trace segments.</li>
 * <li>wallsapi: wall detection in small. The uploaded plan image (PNG, JPEG, GIF or BMP) is
 * read; a job finds its long straight horizontal and vertical runs of dark pixels (luminance below
 * 128, at least 20 pixels) and gives each as a wall segment in image pixels, the rows or columns of
 * one thick line as one segment along its middle. A job on an image that cannot be read fails.</li>
 * <li>activationapi and the licence generator's /licensegenerator: handed to {@link LicenseServerStandIn},
 * which refuses every activation and licence.</li>
 * </ul>
 * Request bodies sent with "Content-Encoding: gzip" are unpacked. Start it with
 * {@code java com.sellenia.standin.CloudStandIn [PORT]} and point "cloud.url" at
 * {@code http://localhost:PORT}.
 */
public class CloudStandIn {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final LicenseServerStandIn licenceServer;
    private final Duration accessTokenLifetime;

    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> userIds = new HashMap<>();
    /** user name -> what the user has set in their record (processingConsent) */
    private final Map<String, JsonObject> userRecords = new HashMap<>();
    private final Map<String, StoredProject> projects = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> traces = new ArrayList<>();
    private final AtomicInteger wallIds = new AtomicInteger();
    /** uploaded plan image id -> image file */
    private final Map<String, byte[]> wallImages = new HashMap<>();
    /** detection job id -> the walls found (the job's output), null if the image could not be read */
    private final Map<String, JsonArray> wallJobs = new HashMap<>();

    public CloudStandIn(int port, Duration accessTokenLifetime) throws IOException {
        this.accessTokenLifetime = accessTokenLifetime;
        this.licenceServer = new LicenseServerStandIn(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        licenceServer.stop();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the "cloud.url" setting.
     */
    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    /**
     * Analytics events received (JSON text), oldest first.
     */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Trace segments received (JSON text), oldest first.
     */
    public synchronized List<String> getTraces() {
        return new ArrayList<>(traces);
    }

    private static class Token {
        final String user;
        final long expiresAt;

        Token(String user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private static class Transaction {
        final String id = UUID.randomUUID().toString();
        final int baseVersion;
        String status = "STARTED";
        String rollbackReason;
        JsonObject batch;
        boolean delete;
        final Map<String, byte[]> files = new HashMap<>();

        Transaction(int baseVersion) {
            this.baseVersion = baseVersion;
        }
    }

    private static class StoredProject {
        JsonObject project;
        JsonObject projectConfiguration;
        int version;
        /** user name -> role; the creator is the owner */
        final Map<String, String> users = new LinkedHashMap<>();
        boolean deleted;
        /** list name -> item id -> item */
        final Map<String, Map<String, JsonObject>> lists = new LinkedHashMap<>();
        /** item id -> version of its last change */
        final Map<String, Integer> changedAt = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, Transaction> transactions = new HashMap<>();
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (LicenseServerStandIn.isLicencePath(path)) {
            licenceServer.handle(exchange);
            return;
        }
        try {
            byte[] body = readBody(exchange);
            Object answer;
            synchronized (this) {
                if (path.startsWith("/authapi/v1/")) {
                    answer = auth(exchange, path.substring("/authapi/v1/".length()), body);
                } else if (path.startsWith("/userapi/v1/")) {
                    answer = user(exchange, path.substring("/userapi/v1/".length()), body);
                } else if (path.startsWith("/shareapi/v1/")) {
                    answer = share(exchange, path.substring("/shareapi/v1/".length()), body);
                } else if (path.startsWith("/projectapi/v1/")) {
                    answer = project(exchange, path.substring("/projectapi/v1/".length()), body);
                } else if (path.startsWith("/xrayapi/v1/")) {
                    checkToken(exchange, false);
                    traces.add(new String(body, StandardCharsets.UTF_8));
                    answer = new JsonObject();
                } else if (path.startsWith("/wallsapi/")) {
                    answer = walls(exchange, path.substring("/wallsapi/".length()), body);
                } else {
                    throw new HttpError(404, "Not found");
                }
            }
            if (answer == null) {
                send(exchange, 204, "application/json; charset=utf-8", new byte[0]);
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (HttpError | RuntimeException e) {
            // a body or parameter that cannot be read is the client's error
            int status = e instanceof HttpError ? ((HttpError) e).status : 400;
            JsonObject entry = new JsonObject();
            entry.addProperty("errorCode", "ERR-" + status);
            entry.addProperty("errorDescription", e.getMessage());
            JsonArray list = new JsonArray();
            list.add(entry);
            JsonObject error = new JsonObject();
            error.add("errorMessageList", list);
            send(exchange, status, "application/json; charset=utf-8",
                    GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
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

    private static Map<String, String> query(HttpExchange exchange) {
        return parameters(exchange.getRequestURI().getRawQuery());
    }

    /**
     * The signed-in user of the request's access token; null for an analytics token.
     */
    private String checkToken(HttpExchange exchange, boolean userNeeded) throws HttpError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = header == null ? null : accessTokens.get(header);
        if (token == null || token.expiresAt < System.currentTimeMillis()) {
            throw new HttpError(401, "Access token missing, unknown or expired");
        }
        if (userNeeded && token.user == null) {
            throw new HttpError(403, "Token not valid for this call");
        }
        return token.user;
    }

    private JsonObject issueTokens(String user) {
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(user, System.currentTimeMillis() + accessTokenLifetime.toMillis()));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        if (user != null) {
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, user);
            answer.addProperty("refresh_token", refresh);
        }
        return answer;
    }

    private Object auth(HttpExchange exchange, String path, byte[] body) throws HttpError {
        String method = exchange.getRequestMethod();
        Map<String, String> form = parameters(new String(body, StandardCharsets.UTF_8));
        if (path.equals("authentications") && method.equals("POST")) {
            String user = form.get("username");
            String password = form.get("password");
            if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                throw new HttpError(401, "User name and password needed");
            }
            userIds.computeIfAbsent(user, u -> UUID.randomUUID().toString());
            return issueTokens(user);
        } else if (path.equals("authentications/refresh") && method.equals("POST")) {
            String user = refreshTokens.remove(form.get("refresh_token"));
            if (user == null) {
                throw new HttpError(401, "Unknown refresh token");
            }
            return issueTokens(user);
        } else if (path.equals("authentications/analytics") && method.equals("POST")) {
            return issueTokens(null);
        } else if (path.equals("authentications") && method.equals("DELETE")) {
            String user = checkToken(exchange, true);
            accessTokens.values().removeIf(t -> user.equals(t.user));
            refreshTokens.values().removeIf(user::equals);
            return new JsonObject();
        }
        throw new HttpError(404, "Not found");
    }

    private Object user(HttpExchange exchange, String path, byte[] body) throws HttpError {
        String user = checkToken(exchange, true);
        if (path.equals("users/" + userIds.get(user))) {
            // the user's own record: consent to processing (wall detection) is false until given
            if (exchange.getRequestMethod().equals("PUT")) {
                JsonObject change = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                change.entrySet().forEach(e -> userRecords.computeIfAbsent(user, u -> new JsonObject()).add(e.getKey(), e.getValue()));
                // changed: 204 without a body, as the program's client expects of a PUT
                return null;
            }
            JsonObject answer = userRecords.computeIfAbsent(user, u -> new JsonObject()).deepCopy();
            answer.addProperty("email", user);
            answer.addProperty("userId", userIds.get(user));
            if (!answer.has("processingConsent")) {
                answer.addProperty("processingConsent", false);
            }
            return answer;
        } else if (path.equals("users/who-am-i")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("email", user);
            answer.addProperty("userId", userIds.get(user));
            return answer;
        } else if (path.equals("userGroups")) {
            // no user groups here
            return new JsonArray();
        }
        throw new HttpError(404, "Not found");
    }

    private Object walls(HttpExchange exchange, String path, byte[] body) throws HttpError {
        String user = checkToken(exchange, true);
        JsonObject answer = new JsonObject();
        if (path.equals("binary") && exchange.getRequestMethod().equals("POST")) {
            String id = Integer.toString(wallIds.incrementAndGet());
            wallImages.put(id, multipartFile(exchange, body));
            answer.addProperty("id", id);
            answer.addProperty("userId", userIds.get(user));
            return answer;
        } else if (path.equals("rest/jobs") && exchange.getRequestMethod().equals("POST")) {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] image = wallImages.get(request.getAsJsonObject("specification").get("input_artifact_id").getAsString());
            if (image == null) {
                throw new HttpError(404, "No input artifact");
            }
            String id = Integer.toString(wallIds.incrementAndGet());
            wallJobs.put(id, findWalls(image));
            JsonObject self = new JsonObject();
            self.addProperty("href", getUrl() + "/wallsapi/rest/jobs/" + id);
            JsonObject links = new JsonObject();
            links.add("self", self);
            answer.add("_links", links);
            answer.addProperty("status", "ACCEPTED");
            return answer;
        } else if (path.startsWith("rest/jobs/")) {
            String id = path.substring("rest/jobs/".length());
            if (!wallJobs.containsKey(id)) {
                throw new HttpError(404, "No job " + id);
            }
            JsonObject specification = new JsonObject();
            specification.addProperty("progress", "100");
            specification.addProperty("output_wall_json_id", id);
            answer.addProperty("status", wallJobs.get(id) == null ? "FAILED" : "SUCCEEDED");
            answer.add("specification", specification);
            return answer;
        } else if (path.startsWith("binary/")) {
            JsonArray walls = wallJobs.get(path.substring("binary/".length()));
            if (walls == null) {
                throw new HttpError(404, "No walls " + path);
            }
            return walls;
        }
        throw new HttpError(404, "Not found");
    }

    /**
     * The walls of a plan image, as one cluster of segments ({x1, y1, x2, y2} in image pixels);
     * null if the image cannot be read.
     */
    private static JsonArray findWalls(byte[] file) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return null;
        }
        boolean[][] dark = new boolean[image.getHeight()][image.getWidth()];
        for (int y = 0; y < dark.length; y++) {
            for (int x = 0; x < dark[y].length; x++) {
                int rgb = image.getRGB(x, y);
                double luminance = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                dark[y][x] = luminance < 128 && (rgb >>> 24) >= 128;
            }
        }
        JsonArray segments = new JsonArray();
        for (double[] run : runs(dark, true)) {
            segments.add(segment(run[0], run[2], run[1], run[2]));
        }
        for (double[] run : runs(dark, false)) {
            segments.add(segment(run[2], run[0], run[2], run[1]));
        }
        JsonObject cluster = new JsonObject();
        cluster.add("segments", segments);
        JsonArray clusters = new JsonArray();
        clusters.add(cluster);
        return clusters;
    }

    private static JsonObject segment(double x1, double y1, double x2, double y2) {
        JsonObject segment = new JsonObject();
        segment.addProperty("x1", x1);
        segment.addProperty("y1", y1);
        segment.addProperty("x2", x2);
        segment.addProperty("y2", y2);
        return segment;
    }

    /**
     * The runs of at least 20 dark pixels along the rows (or the columns) of the image, as {from,
     * to, across} in pixel centres; the runs of neighbouring lines that overlap are one thick
     * line, given along its middle.
     */
    private static List<double[]> runs(boolean[][] dark, boolean rows) {
        int lines = rows ? dark.length : dark[0].length;
        int length = rows ? dark[0].length : dark.length;
        List<double[]> found = new ArrayList<>();
        // {first, last pixel along, first, last line} of the thick lines reaching the previous line
        List<int[]> open = new ArrayList<>();
        for (int line = 0; line <= lines; line++) {
            List<int[]> next = new ArrayList<>();
            for (int i = 0; line < lines && i < length; i++) {
                int start = i;
                while (i < length && (rows ? dark[line][i] : dark[i][line])) {
                    i++;
                }
                if (i - start >= 20) {
                    int[] run = {start, i - 1, line, line};
                    for (Iterator<int[]> it = open.iterator(); it.hasNext();) {
                        int[] band = it.next();
                        if (band[0] <= run[1] && run[0] <= band[1]) {
                            run = new int[] {Math.min(band[0], run[0]), Math.max(band[1], run[1]),
                                    Math.min(band[2], run[2]), line};
                            it.remove();
                        }
                    }
                    next.add(run);
                }
            }
            for (int[] band : open) {
                found.add(new double[] {band[0] + 0.5, band[1] + 0.5, (band[2] + band[3] + 1) / 2.0});
            }
            open = next;
        }
        return found;
    }

    private Object share(HttpExchange exchange, String path, byte[] body) throws HttpError {
        String user = checkToken(exchange, true);
        String[] parts = path.split("/");
        if (parts.length < 3 || !parts[0].equals("projects")) {
            throw new HttpError(404, "Not found");
        }
        StoredProject stored = storedProject(parts[1]);
        String method = exchange.getRequestMethod();
        if (parts[2].equals("userGroup") && method.equals("PUT")) {
            throw new HttpError(404, "No such user group");
        }
        if (!parts[2].equals("users")) {
            throw new HttpError(404, "Not found");
        }
        if (parts.length == 3 && method.equals("GET")) {
            JsonArray list = new JsonArray();
            stored.users.forEach((name, role) -> {
                JsonObject entry = new JsonObject();
                entry.addProperty("username", name);
                entry.addProperty("role", role);
                list.add(entry);
            });
            return list;
        }
        String role = stored.users.get(user);
        if (!"OWNER".equals(role) && !"WRITE_SHARE_USER".equals(role)) {
            throw new HttpError(403, "Not allowed to share this project");
        }
        if (parts.length == 3 && method.equals("POST")) {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String name = request.get("username").getAsString();
            if ("OWNER".equals(stored.users.get(name))) {
                throw new HttpError(422, "The owner's role cannot change");
            }
            stored.users.put(name, request.get("role").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("username", name);
            answer.addProperty("role", stored.users.get(name));
            answer.addProperty("startTime", OffsetDateTime.now().toString());
            return answer;
        }
        if (parts.length == 4 && method.equals("DELETE")) {
            String name = URLDecoder.decode(parts[3], StandardCharsets.UTF_8);
            if (!stored.users.containsKey(name) || "OWNER".equals(stored.users.get(name))) {
                throw new HttpError(404, "Project not shared with " + name);
            }
            stored.users.remove(name);
            return new JsonObject();
        }
        throw new HttpError(404, "Not found");
    }

    private StoredProject storedProject(String id) throws HttpError {
        StoredProject stored = projects.get(id);
        if (stored == null || stored.deleted) {
            throw new HttpError(404, "No project " + id);
        }
        return stored;
    }

    private static Transaction transaction(StoredProject stored, String id) throws HttpError {
        Transaction transaction = stored.transactions.get(id);
        if (transaction == null) {
            throw new HttpError(404, "No transaction " + id);
        }
        if (!transaction.status.equals("STARTED")) {
            throw new HttpError(423, "Transaction " + id + " is " + transaction.status);
        }
        return transaction;
    }

    private JsonObject projectJson(StoredProject stored) {
        JsonObject project = stored.project.deepCopy();
        project.addProperty("projectVersion", stored.version);
        return project;
    }

    private Object project(HttpExchange exchange, String path, byte[] body) throws HttpError {
        String method = exchange.getRequestMethod();
        String[] parts = path.split("/");
        Map<String, String> query = query(exchange);
        if (parts.length == 3 && parts[2].equals("events") && method.equals("POST")) {
            checkToken(exchange, false);
            events.add(new String(body, StandardCharsets.UTF_8));
            return new JsonObject();
        }
        String user = checkToken(exchange, true);
        if (parts.length == 1 && parts[0].equals("projects")) {
            if (method.equals("POST")) {
                JsonObject project = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                StoredProject stored = new StoredProject();
                String id = project.has("id") ? project.get("id").getAsString() : UUID.randomUUID().toString();
                project.addProperty("id", id);
                stored.project = project;
                stored.version = 1;
                stored.users.put(user, "OWNER");
                projects.put(id, stored);
                return projectJson(stored);
            }
            JsonArray list = new JsonArray();
            for (StoredProject stored : projects.values()) {
                if (!stored.deleted) {
                    list.add(projectJson(stored));
                }
            }
            return list;
        }
        StoredProject stored = storedProject(parts[1]);
        if (parts.length == 2) {
            if (method.equals("DELETE")) {
                transaction(stored, query.get("transactionId")).delete = true;
                return new JsonObject();
            }
            return projectJson(stored);
        }
        switch (parts[2]) {
        case "transactions":
            return transactionCall(stored, parts, method, query);
        case "batch":
            if (method.equals("PUT")) {
                transaction(stored, query.get("transactionId")).batch =
                        JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                return new JsonObject();
            }
            return container(stored, 0);
        case "sync":
            int since = Integer.parseInt(query.getOrDefault("version", "0"));
            return since >= stored.version ? new JsonObject() : container(stored, since);
        case "binaryFiles":
        case "imageFiles":
            if (parts.length != 4) {
                break;
            }
            if (method.equals("POST")) {
                transaction(stored, query.get("transactionId")).files.put(parts[3],
                        multipartFile(exchange, body));
                return new JsonObject();
            }
            byte[] data = stored.files.get(parts[3]);
            if (data == null) {
                throw new HttpError(404, "No file " + parts[3]);
            }
            return data;
        default:
            if (parts.length == 4) {
                Map<String, JsonObject> items = stored.lists.get(parts[2]);
                JsonObject item = items == null ? null : items.get(parts[3]);
                if (item != null) {
                    return item;
                }
            }
        }
        throw new HttpError(404, "Not found");
    }

    private Object transactionCall(StoredProject stored, String[] parts, String method, Map<String, String> query)
            throws HttpError {
        if (parts.length == 4 && parts[3].equals("begin") && method.equals("POST")) {
            int version = Integer.parseInt(query.getOrDefault("projectVersion", "-1"));
            if (version != stored.version) {
                throw new HttpError(400, "Project version " + version + " is not the current version "
                        + stored.version);
            }
            Transaction transaction = new Transaction(version);
            stored.transactions.put(transaction.id, transaction);
            JsonObject answer = new JsonObject();
            answer.addProperty("transactionId", transaction.id);
            return answer;
        }
        if (parts.length == 5 && parts[4].equals("commit") && method.equals("POST")) {
            commit(stored, transaction(stored, parts[3]));
        } else if (parts.length == 5 && parts[4].equals("rollback") && method.equals("POST")) {
            Transaction transaction = transaction(stored, parts[3]);
            transaction.status = "ROLLED_BACK";
            transaction.rollbackReason = query.get("rollbackMessage");
        } else if (parts.length != 4) {
            throw new HttpError(404, "Not found");
        }
        Transaction transaction = stored.transactions.get(parts[3]);
        if (transaction == null) {
            throw new HttpError(404, "No transaction " + parts[3]);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("transactionId", transaction.id);
        answer.addProperty("status", transaction.status);
        answer.addProperty("rollbackReason", transaction.rollbackReason);
        return answer;
    }

    /**
     * Applies the transaction's batch: items are added or replaced by id, DELETED items removed;
     * the project version goes up by one.
     */
    private void commit(StoredProject stored, Transaction transaction) throws HttpError {
        if (transaction.baseVersion != stored.version) {
            transaction.status = "ROLLED_BACK";
            transaction.rollbackReason = "Project changed since version " + transaction.baseVersion;
            return;
        }
        int version = stored.version + 1;
        if (transaction.delete) {
            stored.deleted = true;
        }
        JsonObject batch = transaction.batch;
        if (batch != null) {
            for (Map.Entry<String, JsonElement> member : batch.entrySet()) {
                JsonElement value = member.getValue();
                if (member.getKey().equals("project") && value.isJsonObject()) {
                    JsonObject project = value.getAsJsonObject().deepCopy();
                    project.add("id", stored.project.get("id"));
                    stored.project = project;
                } else if (member.getKey().equals("projectConfiguration") && value.isJsonObject()) {
                    stored.projectConfiguration = value.getAsJsonObject();
                } else if (value.isJsonArray()) {
                    Map<String, JsonObject> items = stored.lists.computeIfAbsent(member.getKey(),
                            k -> new LinkedHashMap<>());
                    for (JsonElement element : value.getAsJsonArray()) {
                        JsonObject item = element.getAsJsonObject();
                        String id = item.get("id").getAsString();
                        String status = item.has("status") ? item.get("status").getAsString() : "CREATED";
                        if (status.equals("NO_CHANGES")) {
                            continue;
                        }
                        items.put(id, item);
                        stored.changedAt.put(id, version);
                    }
                }
            }
        }
        stored.files.putAll(transaction.files);
        stored.version = version;
        transaction.status = "COMMITTED";
    }

    /**
     * The project with the items changed after the given version (all items for 0; deleted items
     * only in a sync).
     */
    private JsonObject container(StoredProject stored, int since) {
        JsonObject wpc = new JsonObject();
        wpc.add("project", projectJson(stored));
        if (stored.projectConfiguration != null) {
            wpc.add("projectConfiguration", stored.projectConfiguration);
        }
        for (Map.Entry<String, Map<String, JsonObject>> list : stored.lists.entrySet()) {
            JsonArray items = new JsonArray();
            for (JsonObject item : list.getValue().values()) {
                boolean deleted = "DELETED".equals(item.has("status") ? item.get("status").getAsString() : null);
                if (stored.changedAt.get(item.get("id").getAsString()) > since && (since > 0 || !deleted)) {
                    items.add(item);
                }
            }
            wpc.add(list.getKey(), items);
        }
        return wpc;
    }

    /**
     * The content of the first part of a multipart/form-data body.
     */
    private static byte[] multipartFile(HttpExchange exchange, byte[] body) throws HttpError {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        byte[] delimiter = ("\r\n--" + type.substring(b + "boundary=".length()).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.indexOf(new String(delimiter, StandardCharsets.ISO_8859_1), start);
        if (start < 0 || end < 0) {
            throw new HttpError(400, "Malformed multipart body");
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(body, start + 4, end - start - 4);
        return content.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8580;
        CloudStandIn standIn = new CloudStandIn(port, Duration.ofHours(1));
        standIn.start();
        System.out.println("Cloud stand-in at " + standIn.getUrl() + " (set -Dcloud.url=" + standIn.getUrl() + ")");
    }
}
