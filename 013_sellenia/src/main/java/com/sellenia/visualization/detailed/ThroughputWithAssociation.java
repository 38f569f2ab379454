package com.sellenia.visualization.detailed;

import com.sellenia.modelservice.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;

/**
 * A measured throughput with the access point association it was measured through.
 */
public interface ThroughputWithAssociation {

    Throughput getThroughput();

    Association getAssociation();
}
