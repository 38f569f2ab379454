/*
 * Fixed pairing of a survey with one of its tracks, with a shared placeholder instance built from
 * the null-object survey and track.
 */
package com.sellenia.sitesurvey.ui.survey.table;

import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.NullTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;

public class SurveyTrack {

    /**
     * Shared placeholder built from the NullSurvey and NullTrack instances, so a SurveyTrack is
     * available when no real pair is.
     */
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
