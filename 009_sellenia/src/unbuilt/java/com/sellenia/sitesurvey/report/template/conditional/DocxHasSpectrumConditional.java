/*
 * Condition that is true when a survey in context has a spectrum measurement session. With a band
 * filter, the session's frequency range must also reach a band the filter accepts. Only two bands
 * are tested. A session counts for TWO when its low end is below TWO's highest frequency, and for
 * FIVE when its high end is above FIVE's lowest frequency. The filter comes from the optional
 * "band" string and is fixed at construction.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.FrequencyBandFilter;
import com.sellenia.wifi.FrequencyBand;

import java.util.Iterator;
import java.util.Map;

/**
 * Returns true if any session has spectrum measurements.
 */
public class DocxHasSpectrumConditional implements DocxConditional {

    public static final String TAG = "has-spectrum";
    public static final String TAG_BAND = "band";

    /**
     * When null, any session counts, whatever frequencies it covers.
     */
    private final FrequencyBandFilter bandFilter;

    @SuppressWarnings("unchecked")
    public DocxHasSpectrumConditional(DocxTagSegment tagSeg, Object fieldValue) {
        // A null configuration or an object without "band" leaves the filter null; a value that is
        // not an object throws.
        if (fieldValue != null) {
            if (!(fieldValue instanceof Map)) throw DocxException.createUnknownFieldValue(tagSeg, "if", TAG, fieldValue.toString());
            Map<String, Object> map = (Map<String, Object>) fieldValue;
            if (map.containsKey(TAG_BAND)) {
                this.bandFilter = new FrequencyBandFilter((String) map.get(TAG_BAND));
            } else {
                this.bandFilter = null;
            }
        } else {
            this.bandFilter = null;
        }
    }

    @Override
    public boolean matches(DocxConditionalContext context) {
        for (Iterator<Survey> surveyIt = context.getDataContext().getSurveysMatchingContext(null); surveyIt.hasNext(); ) {
            Survey survey = surveyIt.next();
            Iterator<SpectrumMeasurementSession> sessions = survey.getRecording().spectrumMeasurementSessionIterator();
            while (sessions.hasNext()) {
                if (bandFilter == null) {
                    //no band filter so it shouldn't matter what measurements it has, it just has to exist
                    return true;
                }
                SpectrumMeasurementSession sms = sessions.next();

                //so we have a band filter, check what frequencies the spectrum measurements contain and compare with filter
                if (sms.getFrequencyInterval().low().isBelow(FrequencyBand.TWO.highestFrequency())
                        && bandFilter.matches(FrequencyBand.TWO)) {
                    return true;
                }
                if (sms.getFrequencyInterval().high().isAbove(FrequencyBand.FIVE.lowestFrequency())
                        && bandFilter.matches(FrequencyBand.FIVE)) {
                    return true;
                }
            }
        }
        // Also false when no survey in context has any session.
        return false;
    }

}
