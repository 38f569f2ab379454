/*
 * Immutable pairing of a survey with one track. NULL_INSTANCE is built from the null-object survey
 * and track singletons for use where no real pair exists.
 */
package com.sellenia.sitesurvey.ui.survey.list;

import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.NullTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;

public class SurveyTrack {
    public static final SurveyTrack NULL_INSTANCE = new SurveyTrack(NullSurvey.getInstance(), NullTrack.getInstance());

    private final Survey survey;
    private final Track track;

    public SurveyTrack(Survey survey, Track track) {
        this.survey = survey;
        this.track = track;
    }

    public Survey getSurvey() {
        return survey;
    }

    public Track getTrack() {
        return track;
    }

}
