/*
 * Implements every ActiveSurveyListener callback as an empty method, so a listener can extend it
 * and override only the events it needs.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;

import java.util.List;

/**
 * Not abstract, so it can also be instantiated directly as a listener that ignores every event.
 */
public class ActiveSurveyAdapter implements ActiveSurveyListener {

	@Override
	public void activeSurveyConfigurationChanged(ActiveSurveySettings config) {
	}

	@Override
	public void pingStarting() {
	}

	@Override
	public void activeSurveyPingResult(RemoteHost host, Association association, Ping pingResult) {
	}

	@Override
	public void pingStopping() {
	}

	@Override
	public void throughputStarting() {
	}

	@Override
	public void throughputTestStatusReport(long timeMs, long amountOfData) {
	}

	@Override
	public void activeSurveyThroughputResult(Association association, List<Throughput> throughputResults) {
	}

	@Override
	public void throughputStopping() {
	}

}
