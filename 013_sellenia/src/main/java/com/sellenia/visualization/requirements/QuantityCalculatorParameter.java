/*
 * Immutable bundle of inputs for one requirement calculation, built by
 * RequirementValueAdapter.createParameter and read back by its value methods. It holds the
 * readings, two membership predicates over them, the adapter info, one chosen quantity id and an
 * average noise, where NaN means no noise is known.
 */
package com.sellenia.visualization.requirements;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.WlanQuantitySupport;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.x.SlotQuantityValue;

import java.util.Collection;
import java.util.function.Predicate;

public class QuantityCalculatorParameter {
  private final WlanQuantitySupport wlanQuantitySupport;
  /**
   * Stored by reference, so later changes the caller makes to this collection are seen by every
   * getter.
   */
  private final Collection<SlotQuantityValue<QuantityID>> data;
  private final WlanAdapterInfo wlanAdapter;
  /**
   * NaN marks the absence of noise; hasNoise and the noise-based values in RequirementValueAdapter
   * test for it.
   */
  private final double avgNoise;
  private final int quantityId;
  private final Predicate<SlotQuantityValue<QuantityID>> myApsQuantityManager;
  private final Predicate<SlotQuantityValue<QuantityID>> allApsQuantityManager;

  public QuantityCalculatorParameter(WlanQuantitySupport wlanQuantitySupport,
                                     Collection<SlotQuantityValue<QuantityID>> data,
                                     Predicate<SlotQuantityValue<QuantityID>> apsQuantityManager,
                                     Predicate<SlotQuantityValue<QuantityID>> allApsQuantityManager,
                                     WlanAdapterInfo wlanAdapter, int quantityId, double avgNoise) {
    this.wlanQuantitySupport = wlanQuantitySupport;
    this.data = data;
    // The constructor's apsQuantityManager argument becomes this own-access-point predicate.
    this.myApsQuantityManager = apsQuantityManager;
    this.allApsQuantityManager = allApsQuantityManager;
    this.wlanAdapter = wlanAdapter;
    this.quantityId = quantityId;
    this.avgNoise = avgNoise;
  }

  public boolean hasNoise() {
    return !Double.isNaN(avgNoise);
  }


  public Predicate<SlotQuantityValue<QuantityID>> getMyApsQuantityManager() {
    return myApsQuantityManager;
  }

  public Predicate<SlotQuantityValue<QuantityID>> getAllApsQuantityManager() {
    return allApsQuantityManager;
  }

  public WlanQuantitySupport getWlanQuantitySupport() {
    return wlanQuantitySupport;
  }

  public WlanAdapterInfo getWlanAdapterInfo() {
    return wlanAdapter;
  }

  public double getAvgNoise() {
    return avgNoise;
  }

  public int getQuantityId() {
    return quantityId;
  }

  /**
   * Returns the same object as getWlanAdapterInfo.
   */
  public WlanAdapterInfo getWlanAdapter() {
    return wlanAdapter;
  }

  public Collection<SlotQuantityValue<QuantityID>> getData() {
    return data;
  }
}
