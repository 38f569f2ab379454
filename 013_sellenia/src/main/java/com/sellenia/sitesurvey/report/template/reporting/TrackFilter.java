/*
 * Decides whether a survey track passes one side of a report filter by testing the optional "type"
 * entry of a string config against the track's testing-data flag. A missing config or a missing
 * entry leaves the decision to the default result given at construction.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.ui.survey.table.SurveyTrack;

import java.util.Map;

class TrackFilter implements Specification<SurveyTrack> {

    private final BooleanFilter isTestingFilter;
    private final boolean matchByDefault;
    final TrackReportLoop loop;
    
    public TrackFilter(TrackReportLoop loop, Map<String, String> cfg, boolean matchByDefault) {
        this.loop = loop;
        this.matchByDefault = matchByDefault;
        
        String isTestingStr = cfg == null ? null : cfg.get(TrackReportLoop.FILTER_TYPE);
        if (isTestingStr == null) {
            this.isTestingFilter = null;
        } else {
            this.isTestingFilter = new BooleanFilter(isTestingStr, "testing", "calibration");
        }
    }

    /**
     * With no type filter this returns matchByDefault. With one, it returns true only when the
     * track's testing flag satisfies the filter, and the default is then ignored.
     */
    @Override 
    public boolean matches(SurveyTrack track) { 
        boolean matched = false;
        if (isTestingFilter != null) {    
            matched = true;
            if (!isTestingFilter.matches(Boolean.valueOf(track.getTrack().isTestingData()))) {
                return false;
            }
        }
        return matched ? true : matchByDefault;
    }
}
