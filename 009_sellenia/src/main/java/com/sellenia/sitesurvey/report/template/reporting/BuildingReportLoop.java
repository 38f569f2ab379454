/*
 * Supplies the buildings for a building loop in a DOCX report template. getIterator asks the
 * shared DataContext for buildings that match the tag segment and pass the tag's include and
 * exclude maps. sort orders them by name, and updateContext stores each item in the same
 * DataContext so that tags inside the loop read the current building.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A report loop over the {@link Building} objects matching the current
 * context, sorted by name.
 *
 */
public class BuildingReportLoop extends ReportLoop<Building> {

    public static final String TYPE = "building";
    
    /**
     * Keys that BuildingFilter reads from both the include map and the exclude map.
     */
    public static final String FILTER_NAME = "name";
    public static final String FILTER_HAS_FLOORS = "has-floors";
    
    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;
    
    public BuildingReportLoop(DocxTagSegment tagSeg, 
            DataContext dataContext, DocxFilter filter) {
        
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }
    
    @Override
    protected Iterator<Building> getIterator() {
        // A null DocxFilter gives both filters a null config. Include then defaults to true and
        // exclude to false, so every building in context is kept.
        final BuildingFilter includeFilter = new BuildingFilter(this, filter == null ? null : filter.getInclude(), true);
        final BuildingFilter excludeFilter = new BuildingFilter(this, filter == null ? null : filter.getExclude(), false);
        
        return dataContext.getBuildingsMatchingContext(tagSeg, 
                new Specification<Building>() {
            @Override
            public boolean matches(Building candidate) {
                // Exclusion is tested first and wins. For example, with include name set and
                // exclude has-floors set, a building whose name passes but which has maps is
                // dropped.
                if (excludeFilter.matches(candidate)) {
                    return false;
                }
                else {
                    return includeFilter.matches(candidate);
                }
            }
        });
    }
    
    @Override
    protected void sort(List<Building> loopItems) {
        Collections.sort(loopItems, new Comparator<Building>() {
            @Override
            public int compare(Building b1, Building b2) {
                // Names must be non-null. The order is case-sensitive String order, so "Zeta"
                // sorts before "alpha".
                return b1.getName().compareTo(b2.getName());
            }            
        });
    }
    
    @Override
    protected void updateContext(Building item) {
        // Called for each item, so that nested tags see this building as the current one.
        dataContext.setBuilding(item);
    }
}
