/*
 * Reporting hooks whose one override returns a new no-op logger on every call.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;

public class NoOpAnalyticsService implements ReportingHooks {
    @Override
    public AnalyticsLogger getAnalyticsLogger() {
        return new NoOpAnalyticsLogger();
    }
}
