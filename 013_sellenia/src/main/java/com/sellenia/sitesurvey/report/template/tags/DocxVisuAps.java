/*
 * Holds the access point overlay options of an "aps" template tag: four display flags, a scale and
 * an optional include/exclude filter, all read from the config map when the object is built.
 * getIncludedAccessPoints turns the filter into two access point filters bound to a data context.
 * It then asks that context for the access points of this tag's segment that pass them.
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

    public static final String TAG              = "aps";
    public static final String SHOW_NAME_TAG    = "show-name";
    public static final String SHOW_NUMBER_TAG  = "show-number";
    public static final String SHOW_RADIOS_TAG  = "show-radios";
    public static final String SHOW_ANTENNAS_TAG= "show-antennas";
    public static final String SCALE_TAG        = "scale";
    public static final String FILTER_TAG       = "filter";
    
    private final DocxTagSegment tagSeg;
    private final boolean showName;
    private final boolean showNumbers;
    private final boolean showRadios;
    private final boolean showAntennas;
    private final double scale;
    private final DocxFilter filter;
    
    public DocxVisuAps(DocxTagSegment tagSeg, Map<String, Object> cfg) {
        this.tagSeg = tagSeg;
        showName = DocxTag.parseBoolean(tagSeg, cfg, TAG, SHOW_NAME_TAG, false);
        showNumbers = DocxTag.parseBoolean(tagSeg, cfg, TAG, SHOW_NUMBER_TAG, false);
        showRadios = DocxTag.parseBoolean(tagSeg, cfg, TAG, SHOW_RADIOS_TAG, false);
        showAntennas = DocxTag.parseBoolean(tagSeg, cfg, TAG, SHOW_ANTENNAS_TAG, false);
        scale = DocxTag.parsePercentage(tagSeg, cfg, TAG, SCALE_TAG, 1.0d);
        // The filter entry is removed from cfg. Without it the field stays null, and both sides of
        // the filter later receive a null config.
        if (cfg.containsKey(FILTER_TAG)) {
            filter = new DocxFilter((Map<String, String>)cfg.remove(FILTER_TAG));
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

    public double getScale() {
        return scale;
    }

    /**
     * Builds fresh filters on every call, so they use the data context passed in here, not one
     * captured at construction.
     */
    public Iterator<AccessPoint> getIncludedAccessPoints(DataContext dataContext) {
        AccessPointFilter includeFilter = new AccessPointFilter(
                dataContext, 
                filter == null ? null : filter.getInclude(), 
                        true);
        AccessPointFilter excludeFilter = new AccessPointFilter(
                dataContext, 
                filter == null ? null : filter.getExclude(), 
                        false);
        
        // Exclusion is checked first and wins: an access point matched by both filters is left
        // out. Only an access point that escapes exclusion is then tested for inclusion.
        return dataContext.getAccessPointsMatchingContext(tagSeg, new Specification<AccessPoint>() {    
            @Override 
            public boolean matches(AccessPoint ap) { 
                if (excludeFilter.matches(ap)) {
                    return false;
                }
                return includeFilter.matches(ap);
            }
        });
        
    }
}
