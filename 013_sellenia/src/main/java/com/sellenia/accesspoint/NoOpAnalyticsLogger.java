/*
 * Analytics logger that discards events and loads nothing; persistAnalyticsData reports true, and
 * each getter returns a new no-op service or tracker, so instances are not shared between calls.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.cloud.event.AnalyticsEvent;
import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class NoOpAnalyticsLogger implements AnalyticsLogger {

	@Override
	public void logEvent(AnalyticsEvent event) {
	}

	@Override
	public AnalyticsHandler getAnalyticsService() {
		return new NoOpAnalyticsService();
	}

	@Override
	public boolean persistAnalyticsData() {
		return true;
	}

	@Override
	public List<AnalyticsEvent> loadAnalyticsData(String filePath) {
		return new ArrayList<>();
	}

	@Override
	public SessionTracker getUserSessionMonitor() {
		return new NoOpUserSessionMonitor();
	}

}
