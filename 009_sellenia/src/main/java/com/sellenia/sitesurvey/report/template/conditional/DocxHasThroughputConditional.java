/*
 * Template condition that holds when at least one survey returned by the data context has a
 * recording with a throughput session; it stops at the first such survey, and no surveys give
 * false.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.survey.Survey;

import java.util.Iterator;

public class DocxHasThroughputConditional implements DocxConditional {
    public static final String TAG = "has-throughput";

    @Override
    public boolean matches(DocxConditionalContext conditionalContext) {
        Iterator<Survey> iterator = conditionalContext.getDataContext().getSurveysMatchingContext(null);
        while (iterator.hasNext()) {
            if (iterator.next().getRecording().throughputSessionIterator().hasNext()) {
                return true;
            }
        }
        return false;
    }

}
