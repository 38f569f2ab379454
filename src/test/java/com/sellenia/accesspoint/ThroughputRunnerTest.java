/*
 * Runs one one-second TCP upload through ThroughputRunner against a local iperf3 server and checks
 * the single Throughput that is reported. The association source is an empty stub. The runner is
 * configured with setters before start. The first onThroughputs call completes a future that the
 * test waits on for up to ten seconds. The runner is stopped in a finally block whether or not a
 * result came.
 */
package com.sellenia.accesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.iperf.Iperf3StandInServer;
import com.sellenia.iperf.common.IperfVersion;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.wifi.MACAddress;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThroughputRunnerTest {

    @Test
    public void tcpUploadToALocalIperfServerIsRecorded() throws Exception {
        try (Iperf3StandInServer server = new Iperf3StandInServer(false)) {
            // The stub has no listeners, associations or active association, so the run does not
            // depend on any Wi-Fi link.
            ThroughputRunner runner = new ThroughputRunner(new AssociationSource() {
                @Override
                public void addListener(AssociationListener listener) {
                }

                @Override
                public void removeListener(AssociationListener listener) {
                }

                @Override
                public Map<MACAddress, Association> getAssociations() {
                    return Collections.emptyMap();
                }

                @Override
                public Association getActiveAssociation() {
                    return null;
                }
            });
            runner.setVersion(IperfVersion.IPERF3, false);
            runner.setHost("localhost", false);
            runner.setPort(server.getPort(), false);
            runner.setProtocol(ActiveSurveyProtocol.TCP, false);
            runner.setDirection(ActiveSurveyDirection.OUTBOUND, false);
            // The one-second limit keeps the run short, and it is also why the stream duration
            // asserted below must be at least 1000 ms.
            runner.setTimeLimitSeconds(1, false);
            // The future is completed from the listener on the runner's thread. Only the first
            // list counts, because CompletableFuture ignores any later complete call.
            CompletableFuture<List<Throughput>> results = new CompletableFuture<>();
            runner.addResultListener(new ThroughputListener() {
                @Override
                public void onThroughputs(List<Throughput> throughputs) {
                    results.complete(throughputs);
                }

                @Override
                public void onByteCounts(long deltaBytesSent, long deltaBytesRecv) {
                }
            });

            runner.start();
            List<Throughput> throughputs;
            try {
                throughputs = results.get(10, TimeUnit.SECONDS);
            } finally {
                // stop runs even when get times out, so the runner's work does not outlive the
                // test.
                runner.stop();
            }

            assertEquals(1, throughputs.size());
            Throughput throughput = throughputs.get(0);
            assertTrue(throughput.isSuccess());
            assertTrue(throughput.getData() > 0);
            // The amount the runner counted must equal, to the byte, what the server says it
            // received.
            assertEquals(server.getBytesReceived(), throughput.getData());
            assertTrue(throughput.getStreamDurationMillis() >= 1000);
            assertEquals(-1, throughput.getErrors());
            // The server kept the parameters the client sent, and they must request TCP.
            assertTrue(server.getClientParameters().get().contains("\"tcp\":true"));
        }
    }
}
