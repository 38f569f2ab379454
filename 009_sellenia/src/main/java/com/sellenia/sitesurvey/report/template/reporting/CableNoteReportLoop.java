/*
 * Supplies cables for a cable-notes loop. getIterator asks the DataContext for cables matching the
 * tag segment, passing an InclusionExclusionFilterSpecification built from two CableNoteFilters.
 * sort orders the cables by the x coordinate of their first point, and updateContext sets each one
 * as the context's current cable.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CableNoteReportLoop extends ReportLoop<Cable> {
    public static final String TYPE = "cable-notes";
    
    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;
    
    public CableNoteReportLoop(DocxTagSegment tagSeg, 
            DataContext dataContext, DocxFilter filter) {
        
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<Cable> getIterator() {
        // The first CableNoteFilter defaults to matching and the second to not matching when its
        // map is null or has no description key.
        return dataContext.getCablesMatchingContext(tagSeg, 
                new InclusionExclusionFilterSpecification<Cable>(
                        new CableNoteFilter(dataContext, filter == null ? null : filter.getInclude(), true),
                        new CableNoteFilter(dataContext, filter == null ? null : filter.getExclude(), false)));
    }

    @Override
    protected void sort(List<Cable> loopItems) {
        Collections.sort(loopItems, new Comparator<Cable>() {
            @Override
            public int compare(Cable o1, Cable o2) {
                // Ordering uses only the first point's x. Cables with equal x keep their relative
                // order, because Collections.sort is stable.
                return o1.getFirstPointPosition().getPoint().getX().compareTo(o2.getFirstPointPosition().getPoint().getX());
            }
        });
    }

    @Override
    protected void updateContext(Cable item) {
        this.dataContext.setCable(item);
    }
}
