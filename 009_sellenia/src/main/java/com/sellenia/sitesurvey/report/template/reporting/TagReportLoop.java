/*
 * Drives a report loop over entity tags: it asks the data context for tags tied to the template
 * segment that pass the filter's include and exclude settings, sorts them with EntityTag's
 * comparator, and sets each visited tag as the current tag.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagReportLoop extends ReportLoop<EntityTag<?>> {

  public static final String TYPE="tags";

  private final DocxTagSegment tagSeg;
  private final DataContext dataContext;
  private final DocxFilter filter;

  public TagReportLoop(DocxTagSegment tagSeg,
                       DataContext dataContext,
                       DocxFilter filter) {
    this.tagSeg=tagSeg;
    this.dataContext=dataContext;
    this.filter=filter;
  }

  @Override
  protected Iterator<EntityTag<?>> getIterator() {
    Map<String, String> include = filter == null ? null : filter.getInclude();
    Map<String, String> exclude = filter == null ? null : filter.getExclude();
    // The include TagFilter defaults to true and the exclude one to false, so a null filter, or
    // one without tag-key or tag-value entries, leaves every tag matching the include side and
    // none matching the exclude side.
    return dataContext.getTagsMatchingContext(tagSeg, new InclusionExclusionFilterSpecification<>(
        new TagFilter(dataContext, include, true),
        new TagFilter(dataContext, exclude, false)));
  }

  @Override
  protected void sort(List<EntityTag<?>> list) {
    Collections.sort(list, EntityTag.COMPARATOR);
  }

  @Override
  protected void updateContext(EntityTag<?> value) {
    dataContext.setTag(value);
  }
}
