/*
 * Decides whether the surveys matching the current data context contain a spectrum measurement
 * session, optionally one whose frequency range reaches into a band named by the band option. The
 * constructor accepts null or an options map; tagSeg is used only to build its error and is not
 * kept.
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

public class DocxHasSpectrumConditional implements DocxConditional {

    public static final String TAG = "has-spectrum";
    public static final String TAG_BAND = "band";

    private final FrequencyBandFilter bandFilter;

    public DocxHasSpectrumConditional(DocxTagSegment tagSeg, Object value) {
        if (value != null) {
            if (value instanceof Map) {
                Map<String, String> map = (Map<String, String>) value;
                if (map.containsKey(TAG_BAND)) {
                    bandFilter = new FrequencyBandFilter(map.get(TAG_BAND));
                } else {
                    bandFilter = null;
                }
            } else {
                throw DocxException.createUnknownFieldValue(tagSeg, "if",
                        TAG, value.toString());
            }
        } else {
            bandFilter = null;
        }
    }

    @Override
    public boolean matches(DocxConditionalContext context) {
        Iterator<Survey> surveyIterator = context.getDataContext().getSurveysMatchingContext(null);
        while (surveyIterator.hasNext()) {
            Survey survey = surveyIterator.next();
            Iterator<SpectrumMeasurementSession> spectrumSessions = survey.getRecording().spectrumMeasurementSessionIterator();
            while (spectrumSessions.hasNext()) {
                // Without a band filter, the first existing session is enough, so the session is
                // never even fetched.
                if (bandFilter == null) {
                    return true;
                }
                SpectrumMeasurementSession spectrumSession = spectrumSessions.next();

                // A session qualifies for band TWO when its low end lies below TWO's highest
                // frequency, and for band FIVE when its high end lies above FIVE's lowest
                // frequency. A wide session that spans both bands is tested against the filter for
                // each of them, and no other band is considered.
                if (spectrumSession.getFrequencyInterval().low().isBelow(FrequencyBand.TWO.highestFrequency())) {
                    if (bandFilter.matches(FrequencyBand.TWO)) {
                        return true;
                    }
                }
                if (spectrumSession.getFrequencyInterval().high().isAbove(FrequencyBand.FIVE.lowestFrequency())) {
                    if (bandFilter.matches(FrequencyBand.FIVE)) {
                        return true;
                    }
                }
            }
        }
        // Reached when no survey has a qualifying session, including when there are no matching
        // surveys at all.
        return false;
    }
}
