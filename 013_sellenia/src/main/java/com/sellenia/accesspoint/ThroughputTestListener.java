/*
 * Turns iperf test events into Throughput records for the runner's result listeners and releases a
 * latch when a test ends. On failure it publishes one unsuccessful record, pauses five seconds,
 * then counts down. On completion it counts down first, then publishes one record per statistics
 * entry. Ongoing byte counts are forwarded unchanged.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.iperf.IperfFailReason;
import com.sellenia.iperf.IperfTestListener;
import com.sellenia.iperf.common.IperfConnectionType;
import com.sellenia.iperf.common.IperfSettings;
import com.sellenia.iperf.common.IperfStatistics;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ThroughputTestListener implements IperfTestListener {

  final ThroughputRunner owner;

  final TimePoint startTime;
  final CountDownLatch latch;
  final IperfSettings settings;

  ThroughputTestListener(ThroughputRunner owner, TimePoint startTime, CountDownLatch latch, IperfSettings settings) {
    this.owner = owner;
    this.startTime = startTime;
    this.latch = latch;
    this.settings = settings;
  }

  @Override
  public void testFailed(IperfFailReason reason, String testExitLog) {
    try {
      // The failure record spans from the test start to now, with index 0, success false, -1 for
      // every amount and count, and a jitter of 0.0.
      Throughput throughput = new Throughput(startTime, TimePoint.from(System.currentTimeMillis()), 0, false, -1, -1, -1, -1, -1, 0.0);
      for (ThroughputListener resultListener : owner.resultListeners) {
        resultListener.onThroughputs(Collections.singletonList(throughput));
      }
      //Pause for a while before releasing the latch
      try {
        // The latch is released only after this pause, so a thread awaiting it resumes about five
        // seconds after the failure; an interruption just ends the pause early.
        TimeUnit.SECONDS.sleep(5);
      } catch (InterruptedException e) {
        //ignored
      }
    } finally {
      // The count-down happens even if a listener throws.
      latch.countDown();
    }
  }

  @Override
  public void testOngoing(long sumBytes, long sumBytesPerSecond) {
    for (ThroughputListener resultListener : owner.resultListeners) {
      resultListener.onByteCounts(sumBytes, sumBytesPerSecond);
    }
  }

  @Override
  public void testCompleted(List<IperfStatistics> testSummary) {
    // The count-down comes before the results are built and published, so a waiting thread may
    // resume while listeners are still being notified.
    latch.countDown();
    List<Throughput> results = new ArrayList<>(testSummary.size());
    int index = 0;
    for (IperfStatistics statistics : testSummary) {
      // Records are numbered 0, 1, 2 and so on in summary order. For TCP, the error, out-of-order
      // and datagram counts are -1 and jitter is NaN. For other connection types these values come
      // from the statistics.
      results.add(new Throughput(startTime, TimePoint.from(System.currentTimeMillis()), index++, true, statistics.getTotalData(), statistics.getDuration(),
                        settings.getConnectionType() == IperfConnectionType.TCP ? -1 : statistics.getCountError(),
                        settings.getConnectionType() == IperfConnectionType.TCP ? -1 : statistics.getCountOutOfOrder(),
                        settings.getConnectionType() == IperfConnectionType.TCP ? -1 : statistics.getCountDatagrams(),
                        settings.getConnectionType() == IperfConnectionType.TCP ? Double.NaN : statistics.getJitter()));
    }
    for (ThroughputListener resultListener : owner.resultListeners) {
      resultListener.onThroughputs(results);
    }
  }
}
