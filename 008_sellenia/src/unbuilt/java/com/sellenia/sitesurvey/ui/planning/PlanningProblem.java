/*
 * Problems that can be reported for a map before planning. Each carries a localized text telling
 * the user how to resolve it, looked up once when the enum is initialized.
 */
package com.sellenia.sitesurvey.ui.planning;

public enum PlanningProblem {
  SCALE_NOT_DEFINED(Messages.getString("PlanningProblem.DefineScaleResolutionText")),
  COVERAGE_AREA_MISSING(Messages.getString("PlanningProblem.DrawCoverageAreaResolutionText")),
  FLOOR_NOT_ALIGNED(Messages.getString("PlanningProblem.AlignFloorResolutionText"));

  private final String resolution;

  PlanningProblem(String resolution) {
    this.resolution = resolution;
  }

  public String getResolution() {
    return resolution;
  }
}
