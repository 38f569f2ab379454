/*
 * Contract for mapping interferer UUIDs to a quantity ID set: initialize with the support, set the
 * UUIDs, then read the set.
 */
package com.sellenia.visualization.administration;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.x.InterfererQuantitySupport;

import java.util.Set;
import java.util.UUID;

public interface InterfererQuantityIDSetResolver {

  void initialize(InterfererQuantitySupport interfererQuantitySupport);

  void setInterfererUUIDs(Set<UUID> interferers);

  QuantityIDSet getQuantityIDSet();
}
