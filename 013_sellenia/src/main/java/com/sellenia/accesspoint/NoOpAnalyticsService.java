/*
 * Analytics handler whose only override returns a fresh no-op logger on every call.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;

public class NoOpAnalyticsService implements AnalyticsHandler {

	@Override
	public AnalyticsLogger getAnalyticsLogger() {
		return new NoOpAnalyticsLogger();
	}
	
}
