/*
 * Drives ActivationManager against a local license server that these tests expect to refuse
 * activations, and checks that nothing stays activated and that stored activations are dropped.
 * Each test gets a fresh data directory, a redirected activation URL and an activations file in a
 * temporary folder. setUp and tearDown must bracket every test because the URL is a static field
 * shared by the whole JVM. Tests seed the file by writing JSON under the file's lock before they
 * build a manager, and they read it back the same way.
 */
package com.sellenia.accesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.standin.LicenseServerStandIn;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActivationManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LicenseServerStandIn server;
    private String baseUrl;
    private LockedFile activations;
    private final List<ActivationInfo> confirmed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        // The server's real address is read from getUrl after start, so the test never assumes a
        // fixed port.
        server = new LicenseServerStandIn(0);
        server.start();
        baseUrl = CloudServiceHelper.ACTIVATION_BASE_URL;
        // The old value is saved first so that tearDown can put it back. Without that, later tests
        // would call a stopped server.
        CloudServiceHelper.ACTIVATION_BASE_URL = server.getUrl() + "/activationapi/v1/";
        activations = new LockedFile(new File(folder.getRoot(), ".activations"));
    }

    @After
    public void tearDown() {
        // This restores the URL that setUp saved, before the server is stopped.
        CloudServiceHelper.ACTIVATION_BASE_URL = baseUrl;
        server.stop();
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    /**
     * Every call builds a new manager over the same activations file, so a manager loads whatever
     * a test has seeded. confirmed::add records confirmations, and the rejection test expects it
     * to stay empty.
     */
    private ActivationManager manager() {
        return new ActivationManager(null, activations, new LicenseHttpClient(), OffsetDateTime::now,
                System::nanoTime, () -> "device-1", () -> "Test device", () -> "Site Survey", confirmed::add);
    }

    private String storedActivations() throws Exception {
        // A lambda cannot assign a local variable, so the text is appended to this builder inside
        // the lock.
        StringBuilder text = new StringBuilder();
        activations.withLock(() -> text.append(new String(activations.openInputStream().readAllBytes(), StandardCharsets.UTF_8)));
        return text.toString();
    }

    @Test
    public void onlineActivationIsRefusedByTheLicenceServer() {
        ActivationManager manager = manager();
        assertEquals(ActivationStatus.REJECTED, manager.activate("user@example.com", "KEY-1", allowed -> allowed.accept(true)));
        assertEquals(ActivationState.NOT_ACTIVATED, manager.getActivationState());
        assertFalse(manager.getActiveActivation().isPresent());
        assertTrue(confirmed.isEmpty());
    }

    @Test
    public void activationKeptInTheFileIsDroppedWhenTheServerRefusesIt() throws Exception {
        // The activation is written while the lock is held, the same way storedActivations reads
        // it.
        activations.withLock(() -> {
            try (OutputStream out = activations.openOutputStream()) {
                out.write(("{\"activations\":[{\"a\":\"act-1\",\"p\":true,\"o\":\"Site Survey\",\"c\":\"device-1\",\"s\":\"KEY-1\"}]}")
                        .getBytes(StandardCharsets.UTF_8));
            }
        });
        ActivationManager manager = manager();
        manager.refreshActivation();
        assertEquals(ActivationState.NOT_ACTIVATED, manager.getActivationState());
        assertFalse(storedActivations().contains("act-1"));
    }

    @Test
    public void forcedLogOutForgetsAnActivationTheServerDidNotRelease() throws Exception {
        activations.withLock(() -> {
            try (OutputStream out = activations.openOutputStream()) {
                out.write(("{\"activations\":[{\"a\":\"act-1\",\"p\":true,\"o\":\"Site Survey\",\"c\":\"device-1\",\"s\":\"KEY-1\"}]}")
                        .getBytes(StandardCharsets.UTF_8));
            }
        });
        ActivationManager manager = manager();
        List<ActivationStatus> results = new ArrayList<>();
        // results.get(0) is read right after this call, so the test relies on deactivate reporting
        // its status before it returns. The refused release leaves act-1 in the file.
        manager.deactivate(results::add, false);
        assertEquals(ActivationStatus.REJECTED, results.get(0));
        assertTrue(storedActivations().contains("act-1"));

        // A forced log-out removes the entry even though the server never released it.
        manager.setProperty(ActivationProperty.FORCE_LOGOUT);
        assertFalse(storedActivations().contains("act-1"));
        assertEquals(ActivationState.NOT_ACTIVATED, manager.getActivationState());
    }

    @Test
    public void offlineActivationWithAWrongResponseIsRefused() {
        ActivationManager manager = manager();
        AtomicBoolean called = new AtomicBoolean();
        assertFalse(manager.activateOffline("user@example.com", "not a response".getBytes(StandardCharsets.UTF_8), () -> called.set(true)));
        // This response is well formed but names another device, while the manager's device
        // supplier returns device-1.
        assertFalse(manager.activateOffline("user@example.com", response("{\"deviceId\":\"device-2\",\"activationKeyId\":\"KEY-1\"}"), () -> called.set(true)));
        // well formed and for this device, but the licence server does not confirm it
        assertFalse(manager.activateOffline("user@example.com", response("{\"deviceId\":\"device-1\",\"activationKeyId\":\"KEY-1\"}"), () -> called.set(true)));
        // None of the three responses may reach the success callback.
        assertFalse(called.get());
        assertEquals(ActivationState.NOT_ACTIVATED, manager.getActivationState());
    }

    @Test
    public void unreachableServerActivatesNothing() throws Exception {
        // The server is stopped before the manager is built, so the request cannot connect.
        // activate is given a null callback here and must still return IO_ERROR.
        server.stop();
        ActivationManager manager = manager();
        assertEquals(ActivationStatus.IO_ERROR, manager.activate("user@example.com", "KEY-1", null));
        assertEquals(ActivationState.NOT_ACTIVATED, manager.getActivationState());
    }

    /**
     * 16 mask bytes, the masked JSON and a checksum byte, as an offline activation request is made.
     */
    private static byte[] response(String json) {
        // Example: a 2-byte payload gives 16 + 2 + 1 = 19 bytes.
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[16 + payload.length + 1];
        for (int i = 0; i < 16; ++i) {
            // The mask bytes are 7, 38, 69 and so on, each 31 more than the last, with only their
            // low 8 bits kept.
            result[i] = (byte) (31 * i + 7);
        }
        for (int i = 0; i < payload.length; ++i) {
            // Payload byte i is XORed with mask byte i % 16, so a payload longer than 16 bytes
            // reuses the mask from its start.
            result[16 + i] = (byte) (payload[i] ^ result[i % 16]);
        }
        int sum = 0;
        // The checksum covers every byte but the last, that is the mask and the masked payload,
        // each read as 0 to 255. Only the low 8 bits of the sum are kept, so a sum of 300 stores
        // 44.
        for (int i = 0; i < result.length - 1; ++i) {
            sum += result[i] & 0xff;
        }
        result[result.length - 1] = (byte) sum;
        return result;
    }
}
