/*
 * Carries one survey track's id, the id of the survey it belongs to, its name and its start and
 * end dates, all in final fields set once by the constructor.
 */
package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * One track of a survey, as the model sees it.
 */
public class Survey {

    private final UUID surveyTrackId;
    private final UUID surveyId;
    private final String name;
    /**
     * Both dates are stored and returned as the same Date objects, so a change made to a returned
     * Date also shows up in this survey.
     */
    private final Date startTime;
    private final Date endTime;

    public Survey(UUID surveyTrackId, UUID surveyId, String name, Date startTime, Date endTime) {
        this.surveyTrackId = surveyTrackId;
        this.surveyId = surveyId;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public UUID getSurveyTrackId() {
        return surveyTrackId;
    }

    public UUID getSurveyId() {
        return surveyId;
    }

    public String getName() {
        return name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
