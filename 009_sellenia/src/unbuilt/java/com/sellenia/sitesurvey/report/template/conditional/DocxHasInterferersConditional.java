/*
 * Condition that is true when the data context yields at least one interferer with a known
 * position, optionally only in a given frequency band. The band filter is read once in the
 * constructor, and matches returns at the first interferer that passes.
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

    private final FrequencyBandFilter bandFilter;
    private final DocxTagSegment tagSeg;

    @SuppressWarnings("unchecked")
    public DocxHasInterferersConditional(DocxTagSegment tagSeg, Object fieldValue) {
        this.tagSeg = tagSeg;
        // A null configuration or an object without "band" means any band counts; a value that is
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
        Iterator<Interferer> it = context.getDataContext().getInterferersMatchingContext(tagSeg, null);
        while (it.hasNext()) {
            Interferer interferer = it.next();
            // Interferers with an unknown position are skipped even when no band filter is set.
            if (interferer.getPosition().isUnknown()) continue;
            if (bandFilter != null) {
                if (bandFilter.matches(interferer.getBand())) return true;
            } else {
                return true;
            }
        }
        return false;
    }

}
