/*
 * Groups the map areas of one time slot's points by value range. For every point of the slot it
 * reads the point's value from cells, lets the classifier pick a range index, and adds the point's
 * cached area to that range's list. setParameters must supply the area cache under "awtAreaCache"
 * before calculate runs. Points with NaN values, a negative range index or no cached area are
 * skipped, and the returned array has one list per range, in the same order as ranges.
 */
package com.sellenia.engine;

import com.sellenia.visualization.MapArea;
import com.sellenia.visualization.Range;

import java.awt.geom.Area;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class AreaRangeClassifier implements OverlapCalculator {

  private MapGeometryCache areaCache;
  final ServiceBoundTaskFactory taskFactory;

  public AreaRangeClassifier(ServiceBoundTaskFactory util) {
    this.taskFactory = util;
  }

  public List[] calculate(long time, long slot, Range[] ranges, SignalValues cells, boolean floorFilter, RangeClassifier classifier) {
    short slotk = taskFactory.slotResolver.getSlot(slot).getIndex();
    LinkedList list[] = new LinkedList[ranges.length];
    for (int i = 0; i < list.length; i++) {
      list[i] = new LinkedList();
    }
    for (int i = 0; i < taskFactory.topology.getPointCount(slotk); i++) {
      MapObjectRef ref = taskFactory.topology.getPoint(slotk, i);
      double value = cells.getValue(ref.getId());
      if (Double.isNaN(value) == false) {
        int range = classifier.classify(value, ranges);
        if (range < 0) {
          continue;
        }
        Area area = areaCache.getArea(ref, time);
        if (area != null) {
          list[range].add(new MapArea(time, area));
        }
      }

    }
    return list;
  }

  public void setThreshold(double threshold) {
  }

  public void setParameters(Map config) {
    this.areaCache = (MapGeometryCache) config.get("awtAreaCache");
  }

}
