/*
 * Declares an analytics sink that accepts events, persists them, reloads them from a file path,
 * and exposes its handler and session tracker.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.SessionTracker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public interface AnalyticsLogger {
    public void logEvent(AnalyticsEvent analyticsEvent);
    
    public AnalyticsHandler getAnalyticsService();
    
    public boolean persistAnalyticsData();
    
    public List<AnalyticsEvent> loadAnalyticsData(String filePath) throws FileNotFoundException, IOException, ClassNotFoundException;
    
    public SessionTracker getUserSessionMonitor();
}
