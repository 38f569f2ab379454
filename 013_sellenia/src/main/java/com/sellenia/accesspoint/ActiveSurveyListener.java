/*
 * Callback contract for active-survey events, grouped as a configuration change, a ping phase
 * (start, one call per host result with its association, stop) and a throughput phase (start,
 * status reports with time and data amount, results per association, stop).
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;

import java.util.List;

public interface ActiveSurveyListener {
	public void activeSurveyConfigurationChanged(ActiveSurveySettings config);
	
	public void pingStarting();
	public void activeSurveyPingResult(RemoteHost host, Association association, Ping ping);
	public void pingStopping();

	public void throughputStarting();
	public void throughputTestStatusReport(long timeMs, long bytes);
	public void activeSurveyThroughputResult(Association association, List<Throughput> throughputResults);
	public void throughputStopping();
}
