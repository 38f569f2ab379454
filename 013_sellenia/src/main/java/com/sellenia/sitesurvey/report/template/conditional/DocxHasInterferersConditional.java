/*
 * Decides whether any interferer in the current data context has a known position and, when a band
 * option is given, lies in a matching frequency band. The constructor accepts either a null value
 * or an options map; any other value raises an unknown-field-value error.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.FrequencyBandFilter;

import java.util.Iterator;
import java.util.Map;

public class DocxHasInterferersConditional implements DocxConditional {
    public static final String TAG = "has-interferers";

    public static final String TAG_BAND = "band";

    private final DocxTagSegment tagSeg;
    private final FrequencyBandFilter bandFilter;

    /**
     * A null value and a map without a band key both leave bandFilter null, so the condition then
     * holds for any interferer with a known position.
     */
    public DocxHasInterferersConditional(DocxTagSegment tagSeg, Object value) {
        this.tagSeg = tagSeg;
        if (value != null) {
            if (value instanceof Map) {
                Map map = (Map) value;
                if (map.containsKey(TAG_BAND)) {
                    bandFilter = new FrequencyBandFilter((String) map.get(TAG_BAND));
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
        Iterator<Interferer> iterator = context.getDataContext().getInterferersMatchingContext(tagSeg, null);
        while (iterator.hasNext()) {
            Interferer interferer = iterator.next();
            // Interferers with an unknown position never count, even when their band matches.
            if (interferer.getPosition().isUnknown()) {
                continue;
            }
            // Returns on the first qualifying interferer; false comes only after the iterator is
            // exhausted.
            if (bandFilter != null) {
                if (bandFilter.matches(interferer.getBand())) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }
}
