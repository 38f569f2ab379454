/*
 * Tracks which access points and interferers are selected for visualization, as quantity ID sets,
 * and keeps them in step with switch variables. It owns a base and a diff signal-strength resolver
 * plus an interferer resolver. initialize or applyModules stores the switch-value map and passes
 * the quantity supports to all three. switchValueUpdated reads the changed variable's value from
 * that map and pushes its UUIDs into the matching resolver. getSelectedAccessPoints then answers
 * from the diff or the base resolver, depending on the flag set by setUseDiffAps.
 */
package com.sellenia.visualization.administration;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.quantity.service.SignalStrengthQuantitySupport;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.LssidSetType;
import com.sellenia.visualization.options.UuidSetType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.x.InterfererQuantitySupport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DefaultQuantityIdManager implements QuantityIdManager {

  public static final Logger logger = Logger.getLogger("com.sellenia.visualization.administration");

  private QuantityIDSetResolver baseResolver = new DefaultQuantityIDSetResolver();
  private QuantityIDSetResolver diffResolver = new DefaultQuantityIDSetResolver();
  private InterfererQuantityIDSetResolver interfererResolver =
      new InterfererQuantityIDSetResolverImp();

  /**
   * initialize and applyModules replace this with the map they are given, storing the reference,
   * so switchValueUpdated reads whatever that map holds at call time.
   */
  private Map<VisualizationVariableDefinition, VisualizationVariableValue> switchValues =
      new HashMap<>();

  /**
   * Starts false, so selections come from the base resolver until setUseDiffAps(true) is called.
   */
  private boolean useDiffAps = false;

  public DefaultQuantityIdManager() {
  }

  @Override
  public void initialize(SignalStrengthQuantitySupport signalStrengthQuantitySupport,
      InterfererQuantitySupport interfererQuantitySupport,
      Map<VisualizationVariableDefinition, VisualizationVariableValue> switchValues) {

    this.switchValues = switchValues;

    baseResolver.initialize(signalStrengthQuantitySupport);
    diffResolver.initialize(signalStrengthQuantitySupport);
    interfererResolver.initialize(interfererQuantitySupport);

  }

  @Override
  public void applyModules(Map<String, Object> modules) {
    // Expects the switch values under "visualizationSwitchVariables" and a QuantityService under
    // "QuantityService". Both the signal-strength and the interferer support are taken from that
    // one service.
    switchValues =
        (Map<VisualizationVariableDefinition, VisualizationVariableValue>) modules
            .get("visualizationSwitchVariables");

    SignalStrengthQuantitySupport signalStrengthQuantitySupport =
        ((QuantityService) modules.get("QuantityService")).getSignalStrengthQuantitySupport();

    baseResolver.initialize(signalStrengthQuantitySupport);
    diffResolver.initialize(signalStrengthQuantitySupport);

    InterfererQuantitySupport interfererQuantitySupport =
        ((QuantityService) modules.get("QuantityService")).getInterfererQuantitySupport();

    interfererResolver.initialize(interfererQuantitySupport);
  }

  @Override
  public void setUseDiffAps(boolean useDiffAps) {
    this.useDiffAps = useDiffAps;
  }

  @Override
  public QuantityIDSet getSelectedAccessPoints(RadioTechnology radioTechnology) {
    QuantityIDSet quantityIDSet =
        useDiffAps ? diffResolver.getQuantityIDSet(radioTechnology)
          : baseResolver.getQuantityIDSet(radioTechnology);

    return quantityIDSet;
  }

  @Override
  public synchronized void switchValueUpdated(VisualizationVariableDefinition switchVariable) {
    if (switchVariable.equals(VisualizationVariables.BASE_ACTIVE_ACCESS_POINTS_INTERNAL)) {
      LssidSetType.LssidSetValue lssidSetValue = (LssidSetType.LssidSetValue) switchValues
          .get(VisualizationVariables.BASE_ACTIVE_ACCESS_POINTS_INTERNAL);

      // A missing switch value becomes null, which the resolver stores as an empty selection for
      // that technology.
      Set<UUID> ssids = lssidSetValue != null ? lssidSetValue.get() : null;
      baseResolver.setLSSIDs(RadioTechnology.IEEE802_11, ssids);

    } else if (switchVariable
        .equals(VisualizationVariables.DIFF_ACTIVE_ACCESS_POINTS_INTERNAL)) {
      LssidSetType.LssidSetValue lssidSetValue = (LssidSetType.LssidSetValue) switchValues
          .get(VisualizationVariables.DIFF_ACTIVE_ACCESS_POINTS_INTERNAL);

      Set<UUID> ssids = lssidSetValue != null ? lssidSetValue.get() : null;
      diffResolver.setLSSIDs(RadioTechnology.IEEE802_11, ssids);
    } else 
      if (switchVariable.equals(VisualizationVariables.INTERFERER_SELECTION)) {
      
      UuidSetType.UuidSetValue interfererSetValue = (UuidSetType.UuidSetValue) switchValues
          .get(VisualizationVariables.INTERFERER_SELECTION);

      Set<UUID> interferers = interfererSetValue != null ? interfererSetValue.get() : null;
      interfererResolver.setInterfererUUIDs(interferers);
    } else 
      if (switchVariable.equals(VisualizationVariables.BASE_ACTIVE_BLE_INTERNAL)) {      
      
      LssidSetType.LssidSetValue bleSetValue = (LssidSetType.LssidSetValue) switchValues
          .get(VisualizationVariables.BASE_ACTIVE_BLE_INTERNAL);
      
      Set<UUID> ids = bleSetValue != null ? bleSetValue.get() : null;

      baseResolver.setLSSIDs(RadioTechnology.BLUETOOTH, ids);
      
    }
  }

  @Override
  public QuantityIDSet getInterfererQuantityIDSet() {
    return interfererResolver.getQuantityIDSet();
  }

}
