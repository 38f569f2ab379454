/*
 * Drives CloudServiceHelper's HTTP calls against a CloudStandIn started for each test, and against
 * small JDK HttpServer instances on loopback where a test needs a backend that answers 503 once or
 * records what it received. signIn posts form credentials to the authentication path and returns
 * the access token that the project calls then carry. The tests cover a full transaction (begin,
 * batch, binary upload, commit, read back), the mapping of error statuses and of an unreachable
 * port to exceptions, retries after 503, and which paths get gzip bodies and trace headers.
 */
package com.sellenia.sitesurvey.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazonaws.xray.AWSXRay;
import com.amazonaws.xray.entities.Segment;
import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.ess.model.AccessPoint;
import com.sellenia.ess.model.Base.StatusEnum;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.standin.CloudStandIn;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The program's cloud calls (CloudServiceHelper and its interceptors) against the cloud stand-in.
 */
public class CloudServiceHelperTest {

    /**
     * Started before and stopped after each test, so no project or token carries over between
     * tests.
     */
    private CloudStandIn cloud;
    private String projectApi;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(0, Duration.ofMinutes(5));
        cloud.start();
        // Base of the project API on the running instance; every project URL below is built from
        // it.
        projectApi = cloud.getUrl() + "/projectapi/v1/";
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private String signIn() throws Exception {
        // The password grant goes out as an HTML form body, not as JSON.
        Request request = new Request.Builder().url(cloud.getUrl() + "/authapi/v1/authentications")
                .post(new FormBody.Builder().add("username", "surveyor@example.com").add("password", "secret")
                        .add("grant_type", "password").build())
                .build();
        try (Response response = CloudServiceHelper.getOkHttpClientInstance().newCall(request).execute()) {
            // The status is checked against 200 and 201 before the body is parsed for
            // access_token.
            CloudServiceHelper.failOnErrorCode(response, request.url().toString(), null, 200, 201);
            // The body is read inside the try, because the Response and its body are closed when
            // the try ends.
            return JsonHelper.fromJson(response.body().string(), JsonObject.class).get("access_token").getAsString();
        }
    }

    /**
     * getData opens a new stream over the same array on each call, so the file can be read more
     * than once; the size is the array length and no MD5 hash is offered.
     */
    private static ProjectFile file(String name, byte[] data) {
        return new ProjectFile() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public InputStream getData() {
                return new ByteArrayInputStream(data);
            }

            @Override
            public long getSize() {
                return data.length;
            }

            @Override
            public Optional<String> getMd5Hash() {
                return Optional.empty();
            }
        };
    }

    /**
     * A project created, its batch sent gzipped and a survey file uploaded in one transaction, then
     * read back in full.
     */
    @Test
    public void projectUploadedInATransactionComesBack() throws Exception {
        String token = signIn();
        Project project = new Project();
        project.setName("Office");
        Project created = JsonHelper.fromJson(
                CloudServiceHelper.postJson(projectApi + "projects", JsonHelper.toJson(project), token), Project.class);
        String id = created.getId().toString();
        // A new project starts at version 1, and the transaction below has to name that version
        // when it begins.
        assertEquals(Integer.valueOf(1), created.getProjectVersion());

        // The returned transaction id ties the batch, the binary upload and the commit together;
        // each of those URLs carries it.
        String transactionId = JsonHelper.fromJson(CloudServiceHelper.postJson(
                projectApi + "projects/" + id + "/transactions/begin?projectVersion=1", "", token), JsonObject.class)
                .get("transactionId").getAsString();
        WholeProjectContainer wpc = new WholeProjectContainer();
        wpc.setProject(created);
        AccessPoint ap = new AccessPoint();
        ap.setId(UUID.randomUUID());
        ap.setName("AP-1");
        ap.setStatus(StatusEnum.CREATED);
        wpc.getAccessPoints().add(ap);
        // The whole container, the project plus one access point, goes up as one JSON batch inside
        // the transaction.
        CloudServiceHelper.putJson(projectApi + "projects/" + id + "/batch?transactionId=" + transactionId,
                JsonHelper.toJson(wpc), token, new CancellationHandle(), "BATCH_UPLOAD");
        byte[] track = "survey track bytes".getBytes(StandardCharsets.UTF_8);
        UUID trackId = UUID.randomUUID();
        // The file name uses the same id as the URL, and the declared length equals the byte count
        // of the data.
        CloudServiceHelper.uploadBinaryFile(projectApi + "projects/" + id + "/binaryFiles/" + trackId
                + "?transactionId=" + transactionId, "application/octet-stream", token, new CancellationHandle(),
                file("track-" + trackId + ".bin", track), null, false, new AtomicLong(), track.length, id);
        // Committing is the last write; both reads below run after it.
        CloudServiceHelper.postJson(projectApi + "projects/" + id + "/transactions/" + transactionId + "/commit", "",
                token);

        WholeProjectContainer back;
        // The read asks for schema 1.9.0 and parses the body straight from its character stream
        // while the response is still open.
        try (Response response = CloudServiceHelper.getJson(projectApi + "projects/" + id + "/batch?schemaVersion=1.9.0",
                token)) {
            back = JsonHelper.fromJson(response.body().charStream(), WholeProjectContainer.class);
        }
        assertEquals("Office", back.getProject().getName());
        // The version went from 1 to 2 after one committed transaction.
        assertEquals(Integer.valueOf(2), back.getProject().getProjectVersion());
        assertEquals(1, back.getAccessPoints().size());
        assertEquals("AP-1", back.getAccessPoints().get(0).getName());
        try (Response response = CloudServiceHelper.getJson(projectApi + "projects/" + id + "/binaryFiles/" + trackId
                + "?redirect=true", token)) {
            assertArrayEquals(track, response.body().bytes());
        }
    }

    @Test
    public void errorStatusesBecomeCloudErrors() throws Exception {
        String token = signIn();
        try {
            // close() is reached only if no exception was thrown; the expected path jumps to the
            // catch.
            CloudServiceHelper.getJson(projectApi + "projects/" + UUID.randomUUID(), token).close();
            fail("unknown project found");
        } catch (CloudStorageException e) {
            assertEquals(ErrorCode.NOT_FOUND, e.getErrorCode());
            // The message is passed as the assertion text, so a failure shows what the error
            // actually said.
            assertTrue(e.getMessage(), e.getMessage().contains("No project"));
        }
        try {
            // A token this instance never issued must be refused with AUTH_ERROR.
            CloudServiceHelper.getJson(projectApi + "projects", "expired-token").close();
            fail("unknown token accepted");
        } catch (CloudStorageException e) {
            // the refused token goes along, so the caller can tell whether it was refreshed meanwhile
            assertEquals(ErrorCode.AUTH_ERROR, e.getErrorCode());
            assertEquals("expired-token", e.getFailedAccessToken());
        }
        int closedPort;
        // Binding port 0 picks a free loopback port; the socket closes when the try ends, so
        // nothing listens there and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try {
            CloudServiceHelper.getJson("http://localhost:" + closedPort + "/projectapi/v1/projects", token).close();
            fail("unreachable backend answered");
        } catch (IOException e) {
            // unreachable: an IOException, not a cloud error code
        }
    }

    /**
     * The backend answering 503 once is asked again (RetryInterceptor, 5 s later).
     */
    @Test
    public void serverErrorIsRetried() throws Exception {
        // Counts requests, so the handler can fail only the first one and the test can check how
        // many arrived.
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back later through
        // getAddress().
        HttpServer flaky = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        flaky.createContext("/", exchange -> {
            byte[] body = "[]".getBytes(StandardCharsets.UTF_8);
            // Call 1 gets 503; call 2 and any later call get 200 with the body [].
            exchange.sendResponseHeaders(calls.incrementAndGet() == 1 ? 503 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        flaky.start();
        try (Response response = CloudServiceHelper.getJson(
                "http://localhost:" + flaky.getAddress().getPort() + "/projectapi/v1/projects", "token")) {
            assertEquals("[]", response.body().string());
            // Exactly two calls: one 503 followed by one retry, and no further attempt.
            assertEquals(2, calls.get());
        } finally {
            // Stopped with no delay inside finally, so the port is freed even when an assertion
            // fails.
            flaky.stop(0);
        }
    }

    /**
     * A file upload answered 503 is asked again (RetryInterceptor, 5 s later) only with the whole
     * file, never with an empty file part.
     */
    @Test
    public void retriedUploadNeverSendsAnEmptyFile() throws Exception {
        // A thread-safe list, because the server's handler thread adds bodies while the test
        // thread reads them afterwards.
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer flaky = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        flaky.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The first request gets 503 and later ones 200; a length of -1 sends no response
            // body.
            exchange.sendResponseHeaders(bodies.size() == 1 ? 503 : 200, -1);
            exchange.close();
        });
        flaky.start();
        byte[] track = "survey track bytes".getBytes(StandardCharsets.UTF_8);
        try {
            CloudServiceHelper.uploadBinaryFile("http://localhost:" + flaky.getAddress().getPort()
                    + "/projectapi/v1/projects/p/binaryFiles/t", "application/octet-stream", "token",
                    new CancellationHandle(), file("track.bin", track), null, false, new AtomicLong(), track.length, "p");
        } catch (IOException e) {
            // the file data cannot be read a second time
        } finally {
            flaky.stop(0);
        }
        // At least one request must arrive, and every recorded body, the first attempt or a retry,
        // must hold the whole file content, so an empty file part on a retry fails here.
        assertTrue(bodies.size() >= 1);
        for (String body : bodies) {
            assertTrue(body, body.contains("survey track bytes"));
        }
    }

    /** One request as a server saw it. */
    private static class Seen {
        final String path;
        final String encoding;
        final String trace;
        final String body;

        Seen(String path, String encoding, String trace, String body) {
            this.path = path;
            this.encoding = encoding;
            this.trace = trace;
            this.body = body;
        }
    }

    /**
     * Records every request into seen in arrival order and answers each one with 200 and {}; a
     * gzipped body is decompressed first, so it is stored as plain text.
     */
    private static HttpServer recording(List<Seen> seen) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // getFirst returns null when the header is missing, which the test below asserts for
            // the calls that are not compressed or not traced.
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            InputStream in = "gzip".equals(encoding) ? new GZIPInputStream(exchange.getRequestBody())
                    : exchange.getRequestBody();
            seen.add(new Seen(exchange.getRequestURI().getPath(), encoding,
                    exchange.getRequestHeaders().getFirst("X-Amzn-Trace-Id"),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Project data goes out gzipped, sign-in and traces as they are; while a trace runs, calls
     * other than the trace API carry its id.
     */
    @Test
    public void projectDataGzippedAndCallsTraced() throws Exception {
        List<Seen> seen = new CopyOnWriteArrayList<>();
        HttpServer server = recording(seen);
        String base = "http://localhost:" + server.getAddress().getPort();
        // Opens a segment on the global recorder, so calls made while it is current can carry its
        // trace id.
        Segment segment = AWSXRay.getGlobalRecorder().beginSegment("test.save");
        try {
            // The calls are synchronous and made in a fixed order, so seen.get(0), get(1) and
            // get(2) below are the project, sign-in and trace API calls.
            CloudServiceHelper.postJson(base + "/projectapi/v1/projects", "{\"name\":\"Office\"}", "token");
            CloudServiceHelper.postJson(base + "/authapi/v1/authentications", "{}", "token");
            CloudServiceHelper.postJson(base + "/xrayapi/v1/traces", "{}", "token");
        } finally {
            // Clearing the trace entity stops later tests from running inside this segment; the
            // server stops even if a call threw.
            AWSXRay.getGlobalRecorder().setTraceEntity(null);
            server.stop(0);
        }
        assertEquals("gzip", seen.get(0).encoding);
        assertEquals("{\"name\":\"Office\"}", seen.get(0).body);
        // The header takes the form Root=<trace id>; Parent=<segment id>, both taken from the
        // segment opened above.
        assertEquals("Root=" + segment.getTraceId() + "; Parent=" + segment.getId(), seen.get(0).trace);
        assertNull(seen.get(1).encoding);
        // Sign-in is not compressed but is still traced.
        assertTrue(seen.get(1).trace != null);
        assertNull(seen.get(2).encoding);
        // The trace API call carries neither gzip nor a trace header.
        assertNull(seen.get(2).trace);
    }
}
