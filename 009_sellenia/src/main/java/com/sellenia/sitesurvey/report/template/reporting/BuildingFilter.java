/*
 * Decides whether a building passes one side of a building loop's include/exclude filter, using a
 * config map read with the loop's name and has-floors keys. A building must pass each criterion
 * that is configured. When neither criterion is configured, the result is matchByDefault.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Building;

import java.util.Map;

class BuildingFilter implements Specification<Building> {

    private final StringFilter nameFilter;
    private final BooleanFilter hasFloorsFilter;
    /**
     * Returned when the config sets neither key. An absent or null include map therefore matches
     * every building, and an absent or null exclude map matches none.
     */
    private final boolean matchByDefault;
    
    public BuildingFilter(BuildingReportLoop reportLoop, Map<String, String> config, boolean matchByDefault) {
        this.matchByDefault = matchByDefault;
        
        String filter = config == null ? null : 
                config.get(BuildingReportLoop.FILTER_NAME);
        
        nameFilter = filter != null ? new StringFilter(filter) : null;
        
        filter = config == null ? null :
                config.get(BuildingReportLoop.FILTER_HAS_FLOORS);
                
        hasFloorsFilter = filter != null ? new BooleanFilter(filter) : null;
    }
    
    @Override
    public boolean matches(Building candidate) {
        boolean hasFilter = false;
        
        if (nameFilter != null) {
            hasFilter = true;
            if (!nameFilter.matches(candidate.getName())) {
                return false;
            }
        }
        
        if (hasFloorsFilter != null) {
            hasFilter = true;
            // A building counts as having floors when getAllMaps() is non-empty, so the boolean
            // handed to the filter is true for one or more maps.
            if (!hasFloorsFilter.matches(!candidate.getAllMaps().isEmpty())) {
                return false;
            }
        }
        
        return hasFilter ? true : matchByDefault;
    }
}
