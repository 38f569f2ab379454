package com.sellenia.modelservice.ping;

import com.sellenia.modelservice.throughput.ThroughputSession;

import java.util.Iterator;

/**
 * The active surveys of the model: ping sessions, throughput sessions and the intervals the
 * surveying device was associated to an access point.
 */
public interface ActiveSurveyService extends PingService {

    Iterator<ThroughputSession> allThroughputSessions();

    Iterator<AssociationInterval> allAssociationIntervals();
}
