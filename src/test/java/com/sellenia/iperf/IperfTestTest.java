/*
 * Runs IperfTest against the local iperf3 server class and checks the fail reason that reaches the
 * listener. A busy server gives SERVER_REFUSED and a closed port gives CONNECTION_FAILED.
 */
package com.sellenia.iperf;

import static org.junit.Assert.assertEquals;

import com.sellenia.iperf.common.IperfSettings;
import com.sellenia.iperf.common.IperfStatistics;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IperfTestTest {

    @Test
    public void busyServerFailsTheTest() throws Exception {
        try (Iperf3StandInServer server = new Iperf3StandInServer(true)) {
            assertEquals(IperfFailReason.SERVER_REFUSED, run(server.getPort()).get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void unreachableServerFailsTheTest() throws Exception {
        Iperf3StandInServer server = new Iperf3StandInServer(true);
        // Closing frees the port before the client tries it, so nothing listens there.
        server.close();
        assertEquals(IperfFailReason.CONNECTION_FAILED, run(server.getPort()).get(10, TimeUnit.SECONDS));
    }

    private static CompletableFuture<IperfFailReason> run(int port) {
        IperfSettings settings = new IperfSettings();
        settings.setHost("localhost");
        settings.setPort(port);
        settings.setTimeLimitMillis(1000);
        // The future completes with the fail reason, or fails with an AssertionError if the test
        // completes instead. Progress reports are ignored. The get with a 10 second limit throws
        // if neither callback arrives.
        CompletableFuture<IperfFailReason> failed = new CompletableFuture<>();
        new IperfTest(settings, new IperfTestListener() {
            @Override
            public void testFailed(IperfFailReason reason, String testExitLog) {
                failed.complete(reason);
            }

            @Override
            public void testOngoing(long sumBytes, long sumBytesPerSecond) {
            }

            @Override
            public void testCompleted(List<IperfStatistics> testSummary) {
                failed.completeExceptionally(new AssertionError("completed"));
            }
        }).runTest();
        return failed;
    }
}
