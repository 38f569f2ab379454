/*
 * Contract for planners that fill a result map from sites and points.
 */
package com.sellenia.engine;

import java.util.HashMap;

public interface DistributionCalculator {

  void plan(HashMap sites, MapPointSource points, ModelService2 modelService, HashMap result, double coverage);

  PlanningResult getResult();

}
