/*
 * Stand-in for the visualization engine's propagation/obstacle model
 * (com.sellenia.accesspoint.SignalSourceGrouper, in no part; the engine's obfuscated classes are its internals).
 * Groups the surveys' signal sources (by access point). Not rebuilt: no groups are found.
 */
package com.sellenia.accesspoint;

import com.sellenia.positioning.model.survey.SurveyModelService;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class SignalSourceGrouper {

    private final SurveyModelService surveyModelService;

    public SignalSourceGrouper(SurveyModelService surveyModelService, boolean byAccessPoint, boolean byBand,
            boolean bySsid) {
        this.surveyModelService = surveyModelService;
    }

    /**
     * Groups the signal sources of the given surveys (all when null).
     */
    public void group(Collection<UUID> surveyTrackIds, Optional<?> filter) {
    }

    public Map<UUID, Collection<UUID>> getGroups() {
        return Collections.emptyMap();
    }
}
