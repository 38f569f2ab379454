package com.sellenia.visualization.detailed;

import com.sellenia.modelservice.ping.Association;
import com.sellenia.modelservice.throughput.Throughput;

/**
 * A measured throughput with the access point association it was measured through.
 */
public interface ThroughputWithAssociation {

    Throughput getThroughput();

    Association getAssociation();
}
