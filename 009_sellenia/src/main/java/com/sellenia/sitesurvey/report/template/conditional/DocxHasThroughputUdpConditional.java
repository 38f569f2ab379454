/*
 * Template condition that holds when any survey from the data context has a throughput session
 * whose protocol is UDP. It walks the surveys and, inside each, that survey's sessions in order,
 * and returns true at the first UDP session; no surveys or no UDP session give false.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;

import java.util.Iterator;

public class DocxHasThroughputUdpConditional implements DocxConditional {
    public static final String TAG = "has-throughput-udp";

    @Override
    public boolean matches(DocxConditionalContext conditionalContext) {
        Iterator<Survey> surveys = conditionalContext.getDataContext().getSurveysMatchingContext(null);
        while (surveys.hasNext()) {
            Survey survey = surveys.next();
            Iterator<ThroughputSession> sessions = survey.getRecording().throughputSessionIterator();
            while (sessions.hasNext()) {
                ThroughputSession session = sessions.next();
                // Enum constants are compared by identity, so == is an exact test here, and a
                // session with a null protocol simply fails it.
                if (session.getProtocol() == ActiveSurveyProtocol.UDP) {
                    return true;
                }
            }
        }
        return false;
    }

}
