/*
 * Parses an aps tag into six display flags, a scale and an optional filter, then asks the data
 * context for the access points to draw. The constructor reads and removes each option from the
 * caller's map. Selection wraps the filter's include and exclude parts in AccessPointFilter
 * objects and combines them in an anonymous rule where exclusion wins. The data context applies
 * that rule together with the tag segment.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.AccessPointFilter;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;

import java.util.Iterator;
import java.util.Map;

public class DocxVisuAps {

    public static final String TAG = "aps";
    public static final String SHOW_NAME_TAG = "show-name";
    public static final String SHOW_NUMBER_TAG = "show-number";
    public static final String SHOW_RADIOS_TAG = "show-radios";
    public static final String SHOW_ANTENNAS_TAG = "show-antennas";
    public static final String SHOW_CUSTOM_COLORS_TAG =  "show-custom-colors";
    public static final String SHOW_WIDE_CHANNELS_TAG = "show-wide-channels";
    public static final String SCALE_TAG = "scale";
    public static final String FILTER_TAG = "filter";

    private final DocxTagSegment tagSeg;
    private final boolean showName;
    private final boolean showNumbers;
    private final boolean showRadios;
    private final boolean showAntennas;
    private final boolean showCustomColors;
    private final boolean showWideChannels;
    private final double scale;
    private final DocxFilter filter;

    public DocxVisuAps(DocxTagSegment tagSeg, Map<String, Object> properties) {
        this.tagSeg = tagSeg;
        showName = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_NAME_TAG, false);
        showNumbers = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_NUMBER_TAG, false);
        showRadios = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_RADIOS_TAG, false);
        showAntennas = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_ANTENNAS_TAG, false);
        // Unlike the other five flags, custom colours are read with true rather than false as the
        // last argument.
        showCustomColors = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_CUSTOM_COLORS_TAG, true);
        showWideChannels = DocxTag.parseBoolean(tagSeg, properties, TAG, SHOW_WIDE_CHANNELS_TAG, false);
        // Scale is read as a percentage with 1.0 passed as the last argument;
        // DocxTag.parsePercentage decides how the written text becomes this double.
        scale = DocxTag.parsePercentage(tagSeg, properties, TAG, SCALE_TAG, 1.0);
        if (properties.containsKey(FILTER_TAG)) {
            // This removes the filter from the caller's map; a value that is not a map throws
            // ClassCastException.
            filter = new DocxFilter((Map<String, Object>) properties.remove(FILTER_TAG));
        } else {
            filter = null;
        }
    }

    public boolean isShowName() {
        return showName;
    }

    public boolean isShowNumbers() {
        return showNumbers;
    }

    public boolean isShowRadios() {
        return showRadios;
    }
    
    public boolean isShowAntennas() {
        return showAntennas;
    }
    
    public boolean isShowCustomColors() {
        return showCustomColors;
    }
    
    public boolean isShowWideChannels() {
        return showWideChannels;
    }
    
    public double getScale() {
        return scale;
    }

    public Iterator<AccessPoint> getIncludedAccessPoints(DataContext context) {
        // With no filter, both AccessPointFilter objects are built with null criteria; true goes
        // with the include side and false with the exclude side.
        final AccessPointFilter includeFilter = new AccessPointFilter(
                context, filter == null ? null : filter.getInclude(), true);
        final AccessPointFilter excludeFilter = new AccessPointFilter(
                context, filter == null ? null : filter.getExclude(), false);

        return context.getAccessPointsMatchingContext(
                tagSeg, new Specification<AccessPoint>() {

            @Override
            public boolean matches(AccessPoint accessPoint) {
                // An access point matched by both filters is rejected, because exclusion is
                // checked first.
                if (excludeFilter.matches(accessPoint)) {
                    return false;
                }
                return includeFilter.matches(accessPoint);
            }
        });
    }
}
