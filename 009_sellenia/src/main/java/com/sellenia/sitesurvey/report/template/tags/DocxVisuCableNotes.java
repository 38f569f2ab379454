/*
 * Parses a cable-notes tag into display flags, a length unit and an optional filter, then selects
 * the cables to list. The constructor reads and removes each option from the caller's property map
 * in turn. The length unit accepts only two exact words and falls back to meters when its key is
 * absent. getIncludedCableNotes wraps the filter's include and exclude parts in CableNoteFilter
 * objects and passes them, with the tag segment, to the data context.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.CableNoteFilter;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.InclusionExclusionFilterSpecification;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.Iterator;
import java.util.Map;

public class DocxVisuCableNotes {

    public static final String TAG = "cable-notes";
    public static final String SHOW_DESCRIPTION_TAG = "show-description";
    public static final String SHOW_NUMBER_TAG = "show-number";
    public static final String SHOW_LENGTH_IN_UNITS_TAG = "show-length-in-unit";
    public static final String SHOW_IN_METERS = "meters";
    public static final String SHOW_IN_FEET = "feet";
    public static final String FILTER_TAG = "filter";

    /**
     * Kept only for getIncludedCableNotes, which passes it to the data context.
     */
    private final DocxTagSegment tagSeg;
    private final boolean showDescription;
    private final boolean showNumbers;
    private final LengthUnit lengthUnit;
    private final DocxFilter filter;

    public DocxVisuCableNotes(DocxTagSegment tagSeg, Map<String, Object> properties) {
        this.tagSeg = tagSeg;
        showDescription = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_DESCRIPTION_TAG, false);
        showNumbers = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_NUMBER_TAG, false);
        lengthUnit = parseLengthUnit(tagSeg, properties);
        if (properties.containsKey(FILTER_TAG)) {
            filter = new DocxFilter((Map<String, Object>) properties.remove(FILTER_TAG));
        } else {
            filter = null;
        }
    }

    /**
     * An absent key gives METERS. Matching is exact and case-sensitive: "feet" gives FEET, while
     * "Feet" or "ft" throws an unknown-value error that names the given text.
     */
    private LengthUnit parseLengthUnit(DocxTagSegment tagSeg, Map<String, Object> properties) {
        if (properties.containsKey(SHOW_LENGTH_IN_UNITS_TAG)) {
            String lengthUnitString = parseString(tagSeg, properties, TAG, SHOW_LENGTH_IN_UNITS_TAG);
            if (lengthUnitString.equals(SHOW_IN_METERS)) {
                return LengthUnit.METERS;
            }
            if (lengthUnitString.equals(SHOW_IN_FEET)) {
                return LengthUnit.FEET;
            }
            throw  DocxException.createUnknownFieldValue(tagSeg, TAG, SHOW_LENGTH_IN_UNITS_TAG, lengthUnitString);
        }
        return LengthUnit.METERS;
    }

    private String parseString(DocxTagSegment tagSeg, Map<String, Object> properties, String tagName, String propertyName) {
        // The key is removed before the type check, so even a rejected value is consumed from the
        // map. A null or non-string value, such as a nested map, throws with the placeholder {...}
        // in place of the value itself.
        Object rawValue = properties.remove(propertyName);
        if(!(rawValue instanceof String)) {
            throw DocxException.createUnknownFieldValue(tagSeg, tagName, propertyName, "{...}");
        }
        return rawValue.toString();
    }

    public boolean isShowDescription() {
        return showDescription;
    }

    public boolean isShowNumbers() {
        return showNumbers;
    }

    public LengthUnit getLengthUnit() {
        return lengthUnit;
    }

    public Iterator<Cable> getIncludedCableNotes(DataContext context) {
        // With no filter, both CableNoteFilter objects get null criteria; true goes with the
        // include side and false with the exclude side.
        return context.getCablesMatchingContext(tagSeg, new InclusionExclusionFilterSpecification<Cable>(
                new CableNoteFilter(context, filter == null ? null : filter.getInclude(), true),
                new CableNoteFilter(context, filter == null ? null : filter.getExclude(), false)));
    }
}
