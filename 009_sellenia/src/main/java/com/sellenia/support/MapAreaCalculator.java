/*
 * Contract for computing the area of one map or the total over a set of maps, with registration of
 * update listeners.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.model.map.Map;

import java.util.Set;

public interface MapAreaCalculator {

    public double getTotalArea(Set<Map> maps);

    public double getArea(Map map);

    public void addUpdateListener(UpdateListener listener);
}
