/*
 * Supplies a report loop with wall types taken from the shared data context. The types are ordered
 * by display name, and updateContext makes each element the context's current wall type. The
 * constructor also stores a segment and a filter next to the context.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WallTypeReportLoop extends ReportLoop<WallType> {

	public static final String TYPE 						= "wall-types";

	private final DataContext dataContext;
	private final DocxTagSegment tagSeg;
	private final DocxFilter filter;

	public WallTypeReportLoop(DocxTagSegment tagSeg, DataContext dataContext, DocxFilter filter) {
		this.tagSeg = tagSeg;
		this.dataContext = dataContext;
		this.filter = filter;
	}

	@Override
	protected Iterator<WallType> getIterator() {
		return dataContext.getWallTypesMatchingContext(null);
	}

	@Override
	protected void sort(List<WallType> list) {
		Collections.sort(list, new Comparator<WallType>() {

			@Override
			public int compare(WallType o1, WallType o2) {
				// Sorts ascending by display name in case-sensitive String order, so "Brick" comes
				// before "brick"; every name must be non-null.
				return o1.getName().getDisplayName().compareTo(o2.getName().getDisplayName());
			}
		});
	}

	@Override
	protected void updateContext(WallType f) {
		dataContext.setWallType(f);
	}

}
