package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;

import java.util.Iterator;

/**
 * Returns true if any session has a valid association interval.
 */
public class DocxHasAssociationConditional implements DocxConditional {

    public static final String TAG = "has-association";

    @Override
    public boolean matches(DocxConditionalContext context) {
        for (Iterator<Survey> it = context.getDataContext().getSurveysMatchingContext(null); it.hasNext(); ) {
            Survey survey = it.next();
            // Only the first association interval of each recording is examined. A survey whose
            // first interval is unknown does not count, even if later intervals are known.
            Iterator<AssociationInterval> associations = survey.getRecording().associationIntervalIterator();
            if (associations.hasNext() && associations.next().isKnown()) {
                return true;
            }
        }
        return false;
    }

}
