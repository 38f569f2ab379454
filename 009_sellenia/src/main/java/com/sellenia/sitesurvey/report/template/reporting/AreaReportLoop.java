/*
 * Supplies the user-defined areas a report loop walks over. getIterator asks the shared
 * DataContext for areas passing an include and an exclude AreaFilter built from the tag's
 * DocxFilter, sort orders them by name, and updateContext records the current area in that
 * DataContext.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AreaReportLoop extends ReportLoop<UserDefinedArea> {

    public static final String TYPE = "areas";

    private final DocxTagSegment tagSeg;
    private final DataContext dataContext;
    private final DocxFilter filter;

    public AreaReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
        this.tagSeg = tagSeg;
        this.dataContext = dataContext;
        this.filter = filter;
    }

    @Override
    protected Iterator<UserDefinedArea> getIterator() {
        // Unlike the access point loop, the tag segment is not passed to the DataContext here.
        // With no DocxFilter both AreaFilters get null maps, so the include filter matches every
        // area and the exclude filter matches none.
        return dataContext
            .getAreasMatchingContext(new InclusionExclusionFilterSpecification<>(
                new AreaFilter(dataContext, filter == null
                    ? null
                    : filter.getInclude(), true), new AreaFilter(dataContext, filter == null
                        ? null
                        : filter.getExclude(), false)));
    }

    @Override
    protected void sort(final List<UserDefinedArea> areaList) {
        Collections.sort(areaList, new Comparator<UserDefinedArea>() {

            @Override
            public int compare(UserDefinedArea a1, UserDefinedArea a2) {
                // The list is sorted in place by the natural compareTo ordering of the area names.
                return a1.getName()
                    .compareTo(a2.getName());
            }
        });
    }

    @Override
    protected void updateContext(UserDefinedArea dataObject) {
        dataContext.setArea(dataObject);
    }
}
