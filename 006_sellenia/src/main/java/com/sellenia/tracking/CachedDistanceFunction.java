/*
 * Memoizes the transition cost of each ordered (from, to) channel pair: the subclass's
 * computeDistance runs once per pair, and later requests are answered from a private map that
 * nothing clears.
 */
package com.sellenia.tracking;

import com.sellenia.util.collections.ObjectPair;

import java.util.HashMap;

public abstract class CachedDistanceFunction implements PathCostModel {

    private HashMap cache;

    public CachedDistanceFunction() {
        cache = new HashMap();
    }
    
    @Override
    public synchronized double getTransitionCost(WlanChannel from, WlanChannel to) {
        ObjectPair channelPair = new ObjectPair(from, to);
        Double cachedDistance = (Double)cache.get(channelPair);
        if (cachedDistance == null) {
            double distance = computeDistance(from, to);
            cache.put(channelPair, new Double(distance));
            return distance;
        } else {
            return cachedDistance.doubleValue();
        }
    }

    protected abstract double computeDistance(WlanChannel from, WlanChannel to);
}
