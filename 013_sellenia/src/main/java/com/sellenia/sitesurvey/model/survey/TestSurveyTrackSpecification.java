/*
 * Specification accepting only tracks flagged as testing data, for filtering tracks through the
 * shared Specification interface.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.recording.Track;

public class TestSurveyTrackSpecification implements Specification<Track> {

    @Override
    public boolean matches(Track t) {
        return t.isTestingData();
    }
}
