package com.sellenia.iperf;

import com.sellenia.iperf.common.IperfStatistics;

import java.util.List;

/**
 * Hears how one test goes: about once a second while it runs, then once at its end (completed or
 * failed). A cancelled test reports neither.
 */
public interface IperfTestListener {

    void testFailed(IperfFailReason reason, String testExitLog);

    void testOngoing(long sumBytes, long sumBytesPerSecond);

    void testCompleted(List<IperfStatistics> testSummary);
}
