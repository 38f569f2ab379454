/*
 * Contract for tracking which access points and interferers are selected for visualization,
 * updated through SwitchListener. Default methods turn a technology's current selection into
 * filter predicates.
 */
package com.sellenia.visualization.administration;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.SignalStrengthQuantitySupport;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.SwitchListener;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.x.SlotQuantityValue;
import com.sellenia.x.InterfererQuantitySupport;

import java.util.Map;
import java.util.function.Predicate;

public interface QuantityIdManager extends SwitchListener {

  public static final String NAME = "QuantityIDManager";

  void applyModules(Map<String, Object> modules);

  void initialize(SignalStrengthQuantitySupport signalStrengthQuantitySupport,
          InterfererQuantitySupport interfererQuantitySupport, Map<VisualizationVariableDefinition, VisualizationVariableValue> switchValues);

  public void setUseDiffAps(boolean diff);
  
  QuantityIDSet getSelectedAccessPoints(RadioTechnology radioTechnology);

  public QuantityIDSet getInterfererQuantityIDSet();
  
  default Predicate<SlotQuantityValue<QuantityID>> toSelectedDataPredicate(RadioTechnology radioTechnology) {
    
    QuantityIDSet set = getSelectedAccessPoints(radioTechnology);
    
    // The selection is read once, when the predicate is built, and the lambda captures it. A null
    // selection gives a predicate that accepts every value. Otherwise the test checks the value's
    // a() component.
    return set == null ? q -> true : q -> set.contains(q.a());
  }

  default Predicate<QuantityID> toSelectedQuantityPredicate(RadioTechnology radioTechnology) {

    QuantityIDSet set = getSelectedAccessPoints(radioTechnology);

    // Same capture rule as above, but tests the quantity ID itself.
    return set == null ? q -> true : q -> set.contains(q);
  }
}
