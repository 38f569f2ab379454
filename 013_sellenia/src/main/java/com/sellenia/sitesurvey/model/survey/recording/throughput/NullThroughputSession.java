/*
 * One shared empty session with mode NONE, reached through getInstance, so callers can hold a
 * session object rather than null.
 */
package com.sellenia.sitesurvey.model.survey.recording.throughput;

import java.util.Collections;

/**
 * Stands for "no throughput test running": mode NONE and no results.
 */
public final class NullThroughputSession extends DefaultThroughputSession {

    private static final NullThroughputSession INSTANCE = new NullThroughputSession();

    private NullThroughputSession() {
        // OUTBOUND and TCP are set even though nothing runs, so read the mode before relying on
        // any other setting.
        super(ActiveSurveyMode.NONE, "", -1, -1, -1, 0, ActiveSurveyDirection.OUTBOUND, ActiveSurveyProtocol.TCP, 0,
                Collections.emptyList());
    }

    public static ThroughputSession getInstance() {
        return INSTANCE;
    }
}
