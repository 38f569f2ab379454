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
            // Every association interval of each recording is examined. A survey counts if any
            // of its intervals is known.
            Iterator<AssociationInterval> associations = survey.getRecording().associationIntervalIterator();
            while (associations.hasNext()) {
                if (associations.next().isKnown()) {
                    return true;
                }
            }
        }
        return false;
    }

}
