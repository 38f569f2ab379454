/*
 * Parses a heatmap tag into a required type, an optional filter and a free set of remaining
 * parameters. The constructor removes type and filter from the caller's map before copying what is
 * left into parameters, so those two keys never reach it. Radio and band selection both build
 * include and exclude RadioFilter objects from the stored filter and the caller's type. Radios are
 * filtered in a loop here rather than through the data context. Bands are derived from the band
 * parts of the two filters.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.reporting.DataContext;
import com.sellenia.sitesurvey.report.template.reporting.FrequencyBandFilter;
import com.sellenia.sitesurvey.report.template.reporting.RadioFilter;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocxVisuHeatmap {

    public static final String TAG = "heatmap";
    public static final String TYPE_TAG = "type";
    public static final String REQUIREMENT_GREY_OUT_TAG = "requirement-grey-out";
    public static final String FILTER_TAG = "filter";

    private final DocxTagSegment tagSeg;
    private final String type;
    private final DocxFilter filter;
    /**
     * Filled only by the constructor and returned directly by getParameters, so callers share this
     * map and can modify it.
     */
    private final Map<String, String> parameters = new HashMap<>();

    public DocxVisuHeatmap(DocxTagSegment tagSeg, Map<String, Object> properties) {
        this.tagSeg = tagSeg;
        if (properties.containsKey(TYPE_TAG)) {
            // A key that is present with a null value yields a null type; a value that is not a
            // string throws ClassCastException.
            type = (String) properties.remove(TYPE_TAG);
        } else {
            throw DocxException.createRequiredFieldMissing(tagSeg, TAG, TYPE_TAG);
        }
        if (properties.containsKey(FILTER_TAG)) {
            filter = new DocxFilter((Map<String, Object>) properties.remove(FILTER_TAG));
        } else {
            filter = null;
        }
        // This must run after the removals above, or type and filter would be copied into
        // parameters as well.
        DocxTag.copy(properties, parameters);
    }

    public String getType() {
        return type;
    }

    /**
     * Uses the type argument, not the stored type field. Exclusion is tested first, so a radio
     * matched by both filters is dropped. The result keeps the order of the input list.
     */
    public Iterator<Radio> getIncludedRadios(DataContext context, List<Radio> spectrumRadios, String type) {
        RadioFilter includeFilter = new RadioFilter(
                context, filter == null ? null : filter.getInclude(), true, type);
        RadioFilter excludeFilter = new RadioFilter(
                context, filter == null ? null : filter.getExclude(), false, type);
        List<Radio> filteredRadios = new LinkedList<>();
        for (Radio radio : spectrumRadios) {
            // Exclude filter has higher priority than include filter
            if (excludeFilter.matches(radio)) {
                continue;
            }
            if (includeFilter.matches(radio)) {
                filteredRadios.add(radio);
            }
        }
        return filteredRadios.iterator();
    }
    
    public Set<FrequencyBand> getFilteredBands(DataContext context, String type) {
        RadioFilter includeFilter = new RadioFilter(
                    context, filter == null ? null : filter.getInclude(), true, type);
        RadioFilter excludeFilter = new RadioFilter(
                    context, filter == null ? null : filter.getExclude(), false, type);
        FrequencyBandFilter includeFrequencyBandFilter = includeFilter.getBandFilter();
        FrequencyBandFilter excludeFrequencyBandFilter = excludeFilter.getBandFilter();
        
        Set<FrequencyBand> filteredBands = new HashSet<>();
        // The raw Set cast only retypes KNOWN_VALUES for iteration; no elements are converted.
        Set<FrequencyBand> knownFrequencyBands = (Set<FrequencyBand>) (Set) FrequencyBand.KNOWN_VALUES;
        for (FrequencyBand band : knownFrequencyBands) {
            // With no include band filter, every known band starts in the set. Example: an include
            // filter matching bands A and B plus an exclude filter matching B leaves only A.
            if (includeFrequencyBandFilter != null) {
                if (includeFrequencyBandFilter.matches(band)) {
                    filteredBands.add(band);
                }
            } else {
                filteredBands.add(band);
            }
            // Removal follows the add for the same band, so exclusion wins over inclusion.
            if (excludeFrequencyBandFilter != null) {
                if (excludeFrequencyBandFilter.matches(band)) {
                    filteredBands.remove(band);
                }
            }
        }
        // A new HashSet is returned on each call, with no defined order.
        return filteredBands;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
