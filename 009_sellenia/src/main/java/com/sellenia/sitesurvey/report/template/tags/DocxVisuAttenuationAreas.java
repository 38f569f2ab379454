/*
 * Holds whether labels are shown for attenuation areas; the value comes from a tag's property map
 * or is set to true by the no-argument constructor.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;

import java.util.Map;

public class DocxVisuAttenuationAreas {
    
    public static final String TAG = "attenuation-areas";
    public static final String SHOW_LABEL_TAG = "show-label";
    
    private final boolean showLabel;
    
    public DocxVisuAttenuationAreas() {
        showLabel = true;
    }
    
    public DocxVisuAttenuationAreas(DocxTagSegment tagSeg, Map<String, Object> properties) {
        // Passes true, the same value the no-argument constructor sets.
        showLabel = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_LABEL_TAG, true);
    }
    
    public boolean isShowLabel() {
        return showLabel;
    }

}
