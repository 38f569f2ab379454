/*
 * Holds one throughput test result together with the session that ran it and the survey it belongs
 * to, so a selection can pass the three around as a single item. All three references are fixed at
 * construction and may be null. Equality and hashing cover all three fields, so two instances
 * built from equal parts match, which lets them serve as keys or set members.
 */
package com.sellenia.sitesurvey.ui.througput;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;

public class SurveyThroughput 
{
    private final Survey survey;
    private final ThroughputSession throughputSession;
    private final Throughput throughput;

    public SurveyThroughput(Survey survey,
            ThroughputSession throughputSession,
            Throughput throughput)
    {
        this.survey = survey;
        this.throughputSession = throughputSession;
        this.throughput = throughput;
    }

    public Survey getSurvey() {
        return survey;
    }

    public ThroughputSession getThroughputSession() {
        return throughputSession;
    }

    public Throughput getThroughput() {
        return throughput;
    }
    
    /**
     * Combines the three field hashes with the usual multiply-by-31 scheme, using 0 for a null
     * field, so a null part still yields a stable hash consistent with equals.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((survey == null) ? 0 : survey.hashCode());
        result = prime * result + ((throughput == null) ? 0 : throughput.hashCode());
        result = prime * result + ((throughputSession == null) ? 0 : throughputSession.hashCode());
        return result;
    }

    /**
     * Requires the exact same runtime class, then compares each field pairwise, treating two nulls
     * as equal and a null against a non-null as unequal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SurveyThroughput other = (SurveyThroughput) obj;
        if (survey == null) {
            if (other.survey != null)
                return false;
        }
        else if (!survey.equals(other.survey))
            return false;
        if (throughput == null) {
            if (other.throughput != null)
                return false;
        }
        else if (!throughput.equals(other.throughput))
            return false;
        if (throughputSession == null) {
            if (other.throughputSession != null)
                return false;
        }
        else if (!throughputSession.equals(other.throughputSession))
            return false;
        return true;
    }
}
