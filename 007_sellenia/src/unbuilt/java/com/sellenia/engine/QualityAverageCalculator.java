/*
 * Averages the quality levels of position hypotheses through an Average series, registered with
 * the base class under the name "QualityAverage".
 */
package com.sellenia.engine;

import com.sellenia.math.series.Average;
import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.Map;

public class QualityAverageCalculator extends AbstractRangeVisualization {
  ConfigurableVisualizationBase config2;

  public QualityAverageCalculator(ConfigurableVisualizationBase config) {
    super("QualityAverage", new Average(), config);
    // Keeps the configuration in a field of its own as well as handing it to the base class.
    config2 = config;
  }
  
  @Override
  protected double computeHypothesisValue(MapObjectRef objectRef,
      PositionHypothesis hypothesis) {
    // Scales the percentage-like level by 1/100, e.g. a level of 75 becomes 0.75.
    double quality = hypothesis.getQualityLevel() / 100.;
    return quality;
  }
  
  @Override
  public void applyModules(Map modules) {
    // Applies only the inherited module handling.
    super.applyModules(modules);
  }

}
