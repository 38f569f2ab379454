/*
 * Implements AnalyticsLogger with no effect: events are dropped, persistence reports success
 * without writing anything, and loading returns an empty list. Each getter call builds a fresh
 * no-op service or monitor, so returned instances are never shared.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.cloud.event.AnalyticsEvent;
import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class NoOpAnalyticsLogger implements AnalyticsLogger {
    @Override
    public void logEvent(AnalyticsEvent event) {
        // No-op
    }

    @Override
    public ReportingHooks getAnalyticsService() {
        return new NoOpAnalyticsService();
    }

    @Override
    public boolean persistAnalyticsData() {
        return true;
    }

    @Override
    public List<AnalyticsEvent> loadAnalyticsData(String persistenceDirectory) {
        return new ArrayList<>();
    }

    @Override
    public UserSessionMonitor getUserSessionMonitor() {
        return new NoOpUserSessionMonitor();
    }

}
