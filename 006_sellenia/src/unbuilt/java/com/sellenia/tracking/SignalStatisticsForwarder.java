/*
 * Passes each signal statistic to its StatisticsSource's listener, reading that field on every
 * call, so a replaced listener receives later statistics.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.util.SignalStatisticsListener;

class SignalStatisticsForwarder implements SignalStatisticsListener {

    final StatisticsSource source;

    SignalStatisticsForwarder(StatisticsSource source) {
        this.source=source;
    }

    @Override
    public void handleSignalStatistics(SignalStatistics ss) {
        source.listener.handleSignalStatistics(ss);
    }
}
