package com.sellenia.visualization;

import com.sellenia.positioning.quantity.QuantityIDSet;

import java.util.TreeSet;

/**
 * Told when the region of interest or the quantities to visualize change.
 */
public interface InterestRegionListener extends ActiveQuantitiesListener {

    void interestRegionUpdated(InterestRegion interestRegion);

    void activeQuantitiesUpdated(TreeSet<Integer> quantityIds);

    @Override
    void activeQuantitiesUpdated(QuantityIDSet quantityIds);
}
