/*
 * Resolves interferer UUIDs into a sorted set of their quantity ID numbers and keeps the latest
 * result for getQuantityIDSet. Without a prior initialize, or when given null, it stores a shared
 * empty set instead.
 */
package com.sellenia.visualization.administration;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.imp.QuantityIDSetImp;
import com.sellenia.x.InterfererQuantitySupport;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class InterfererQuantityIDSetResolverImp implements InterfererQuantityIDSetResolver {

  private static QuantityIDSet empty = new QuantityIDSetImp(new TreeSet<Integer>());

  private InterfererQuantitySupport interfererQuantitySupport = null;
  /**
   * Starts as the empty set, so a read before any setInterfererUUIDs call gives an empty selection
   * rather than null.
   */
  private QuantityIDSet quantityIDSet = empty;

  public InterfererQuantityIDSetResolverImp() {
  }

  @Override
  public void initialize(InterfererQuantitySupport interfererQuantitySupport) {
    this.interfererQuantitySupport = interfererQuantitySupport;
  }

  @Override
  public void setInterfererUUIDs(Set<UUID> interferers) {

    if (interferers == null || interfererQuantitySupport == null) {
      quantityIDSet = empty;
      return;
    } else {
      TreeSet<Integer> selecteds = new TreeSet<>();
      selecteds.clear();

      if (interfererQuantitySupport == null) {
        quantityIDSet = empty;
        return;
      }

      // Interferers unknown to the support return null and are skipped. Each call replaces the
      // stored result; it does not add to the previous one.
      for (UUID ssid : interferers) {
        QuantityID quantityID = interfererQuantitySupport.getQuantityID(ssid);
        if (quantityID == null) {
          continue;
        }
        selecteds.add(quantityID.getIdNumber());
      }
      quantityIDSet = new QuantityIDSetImp(selecteds);
    }
  }

  @Override
  public QuantityIDSet getQuantityIDSet() {
    return quantityIDSet;
  }

}
