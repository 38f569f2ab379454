package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;

import java.util.Iterator;

/**
 * Returns true if any session has a ping that is not null.
 */
public class DocxHasPingConditional implements DocxConditional {

    public static final String TAG = "has-ping";

    @Override
    public boolean matches(DocxConditionalContext context) {
        for (Iterator<Survey> it = context.getDataContext().getSurveysMatchingContext(null); it.hasNext(); ) {
            Survey survey = it.next();
            // Every ping session of each recording is checked. One counts when it is not a
            // null session and holds at least one ping.
            Iterator<PingSession> pings = survey.getRecording().pingSessionIterator();
            while (pings.hasNext()) {
                PingSession ping = pings.next();
                if (!ping.isNull() && ping.getPings().hasNext()) {
                    return true;
                }
            }
        }
        return false;
    }

}
