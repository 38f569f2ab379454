/*
 * Callback for throughput measurements: it receives a batch of Throughput values, plus two long
 * counts of bytes sent and received whose parameters are named as deltas.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;

import java.util.List;

public interface ThroughputListener {
    void onThroughputs(List<Throughput> throughputs);

    void onByteCounts(long deltaBytesSent, long deltaBytesRecv);

}
