/*
 * Minimal QuantityIdManager that answers every access-point query with one package-visible
 * quantityIDSet field, whatever radio technology is asked for, and returns QuantityIDSet.EMPTY for
 * interferers. Its setup, selection and update methods do nothing, so calling them in any order
 * leaves the state unchanged.
 */
package com.sellenia.visualization.requirements;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.SignalStrengthQuantitySupport;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.administration.QuantityIdManager;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.x.InterfererQuantitySupport;

import java.util.Map;
import java.util.Set;

public class TemporaryQuantityIdManager implements QuantityIdManager {
  /**
   * Package-private, not assigned in this class and null until set; my, other, selected and
   * serviceable access points all return this same reference.
   */
  QuantityIDSet quantityIDSet;

  @Override
  public void setUseDiffAps(boolean b) {

  }

  public QuantityIDSet getMyAccessPoints() {
    return quantityIDSet;
  }

  public QuantityIDSet getOtherAccessPoints() {
    return quantityIDSet;
  }

  @Override
  public QuantityIDSet getSelectedAccessPoints(RadioTechnology radioTechnology) {
    return quantityIDSet;
  }

  public QuantityIDSet getServiceableAccessPoints() {
    return quantityIDSet;
  }


  @Override
  public void applyModules(Map<String, Object> configurationSectionNamesToModules) {

  }

  public void initializeMyAccessPointsSelection(Set<Long> set) {

  }

  public void initializeSelectedAccessPoints(Set<Long> set) {

  }

  @Override
  public void switchValueUpdated(VisualizationVariableDefinition visualizationVariableDefinition) {

  }

  @Override
  public void initialize(SignalStrengthQuantitySupport signalStrengthQuantitySupport,
                         InterfererQuantitySupport quantityCategoryOptions,
                         Map<VisualizationVariableDefinition, VisualizationVariableValue> from) {

  }


  @Override
  public QuantityIDSet getInterfererQuantityIDSet() {
    // A fixed empty set, independent of quantityIDSet and of initialize.
    return QuantityIDSet.EMPTY;
  }
}
