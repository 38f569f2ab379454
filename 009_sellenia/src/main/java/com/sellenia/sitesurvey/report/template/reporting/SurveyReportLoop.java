/*
 * Supplies the surveys a report loop walks over: it selects surveys from the data context by the
 * filter's include and exclude type settings, orders them by survey note name, and stores each
 * visited survey in the data context. The filter may be null, which leaves every survey at its
 * default.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SurveyReportLoop extends ReportLoop<Survey> {

  public static final String TYPE="surveys";
  public static final String FILTER_TYPE="type";

  private final DocxTagSegment tagSeg;
  private final DataContext dataContext;
  private final DocxFilter filter;

  public SurveyReportLoop(DocxTagSegment tagSeg,
                          DataContext dataContext,
                          DocxFilter filter) {
    this.tagSeg=tagSeg;
    this.dataContext=dataContext;
    this.filter=filter;
  }

  @Override
  protected Iterator<Survey> getIterator() {
    // The filter's type is "testing" or "calibration": a survey is of that type when it holds
    // such a track.
    return dataContext.getSurveysMatchingContext(new InclusionExclusionFilterSpecification<Survey>(
        survey -> isOfType(survey, filter == null ? null : filter.getInclude(), true),
        survey -> isOfType(survey, filter == null ? null : filter.getExclude(), false)));
  }

  /**
   * Returns matchByDefault when the config is null or its type is neither value; the comparison is
   * case-sensitive, so "Testing" falls back to the default. With a null filter the include check
   * is true and the exclude check false for every survey.
   */
  private static boolean isOfType(Survey survey, Map<String, String> cfg, boolean matchByDefault) {
    String type = cfg == null ? null : cfg.get(FILTER_TYPE);
    if ("testing".equals(type)) {
      return survey.containsTestingTracks();
    } else if ("calibration".equals(type)) {
      return survey.containsCalibrationTracks();
    }
    return matchByDefault;
  }

  @Override
  protected void sort(List<Survey> list) {
    Collections.sort(list, new Comparator<Survey>() {
      @Override
      public int compare(Survey o1, Survey o2) {
        // Every survey needs a non-null note and note name here, or the sort throws
        // NullPointerException.
        return o1.getSurveyNote().getName().compareTo(o2.getSurveyNote().getName());
      }
    });
  }

  @Override
  protected void updateContext(Survey value) {
    dataContext.setSurvey(value);
  }
}
