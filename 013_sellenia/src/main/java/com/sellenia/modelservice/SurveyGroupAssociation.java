/*
 * Links one survey track, by UUID, to one survey group, by its long id. A track that sits in
 * several groups needs one association per group.
 */
package com.sellenia.modelservice;

import java.util.UUID;

/**
 * A survey track belongs to a survey group.
 */
public class SurveyGroupAssociation {

    private final UUID surveyTrackId;
    private final long surveyGroupId;

    public SurveyGroupAssociation(UUID surveyTrackId, long surveyGroupId) {
        this.surveyTrackId = surveyTrackId;
        this.surveyGroupId = surveyGroupId;
    }

    public UUID getSurveyTrackId() {
        return surveyTrackId;
    }

    public long getSurveyGroupId() {
        return surveyGroupId;
    }
}
