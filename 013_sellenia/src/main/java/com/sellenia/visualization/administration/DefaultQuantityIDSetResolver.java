/*
 * Maps each radio technology to the sorted set of quantity ID numbers for a chosen set of logical
 * signal source UUIDs. initialize must supply the signal-strength support before setLSSIDs can
 * resolve anything. Until then, or when the UUID set is null, the technology is mapped to a shared
 * empty set. getQuantityIDSet reads the map and returns that same empty set for technologies never
 * set.
 */
package com.sellenia.visualization.administration;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.imp.QuantityIDSetImp;
import com.sellenia.positioning.quantity.service.SignalStrengthQuantitySupport;
import com.sellenia.visualization.RadioTechnology;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class DefaultQuantityIDSetResolver implements QuantityIDSetResolver {

  /**
   * A single static instance, handed out for every technology that is unset or could not be
   * resolved.
   */
  private static QuantityIDSet empty = new QuantityIDSetImp(new TreeSet<Integer>());

  private SignalStrengthQuantitySupport signalStrengthQuantitySupport = null;

  private Map<RadioTechnology, QuantityIDSet> quantityIdSets = new HashMap<>();

  public DefaultQuantityIDSetResolver() {
  }

  @Override
  public void initialize(SignalStrengthQuantitySupport signalStrengthQuantitySupport) {
    this.signalStrengthQuantitySupport = signalStrengthQuantitySupport;
  }

  @Override
  public void setLSSIDs(RadioTechnology radioTechnology, Set<UUID> ssids) {
    if (ssids == null || signalStrengthQuantitySupport == null) {
      quantityIdSets.put(radioTechnology, empty);
      return;
    }

    TreeSet<Integer> selecteds = new TreeSet<>();

    if (signalStrengthQuantitySupport == null) {
      quantityIdSets.put(radioTechnology, empty);
      return;
    }

    // UUIDs the support cannot map return null and are dropped, so the result can be smaller than
    // the input. The TreeSet keeps ID numbers in ascending order and merges duplicates.
    for (UUID ssid : ssids) {
      QuantityID quantityID =
          signalStrengthQuantitySupport.getQuantityByLogicalSignalSourceId(radioTechnology, ssid);
      if (quantityID == null) {
        continue;
      }
      selecteds.add(quantityID.getIdNumber());
    }

    quantityIdSets.put(radioTechnology, new QuantityIDSetImp(selecteds));
    return;
  }

  @Override
  public QuantityIDSet getQuantityIDSet(RadioTechnology radioTechnology) {
    QuantityIDSet quantityIdSet = quantityIdSets.get(radioTechnology);
    return quantityIdSet != null ? quantityIdSet : empty;
  }

}
