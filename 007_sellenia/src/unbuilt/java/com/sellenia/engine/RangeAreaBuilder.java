package com.sellenia.engine;

import com.sellenia.math.series.Average;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.visualization.MapArea;
import com.sellenia.visualization.Range;

import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Colours whole regions, not points. Each region gets the average value of the train vectors
 * inside it, and that average picks its range.
 */
class RangeAreaBuilder implements OverlapCalculator {
    final RegionAreaModel context;
    private MapGeometryCache areaCache;

    public RangeAreaBuilder(RegionAreaModel owner) {
        context = owner;
    }
    @Override
    public List[] calculate(long areaId, long modelId, Range[] ranges, SignalValues values, boolean greaterThan, RangeClassifier classifier) {
        // With no ranges there is nothing to classify, so the result is null rather than an empty
        // array.
        if (ranges == null) {
            return null;
        }
        short slotIndex = context.slotIndices.getSlot(modelId).getIndex();
        Area areas[] = new Area[ranges.length];
        for (int i = 0; i < areas.length; i++) {
            areas[i] = new Area();
        }
        Map regionAverages = new HashMap();
        // A train vector counts once for each region it lists, each time with weight 1. For
        // example, values -60 and -70 in region 5 give an average of -65.
        for (int i = 0; i < context.trainVectors.getCount(slotIndex); i++) {
            MapObjectRef trainVector=context.trainVectors.get(slotIndex, i);
            double trainValue=values.getValue(trainVector.getPosition());
            if (!Double.isNaN(trainValue)) {
                long[] regionIds=trainVector.getRegionIds();
                if (regionIds == null || regionIds.length == 0) {
                    continue;
                }
                // A negative first id drops the whole vector, including any later ids.
                if (regionIds[0] < 0) {
                    continue;
                }
                for (int k = 0; k < regionIds.length; k++) {
                    long regionId=regionIds[k];
                    Average average = (Average)regionAverages.get(regionId);
                    if (average == null) {
                        average = new Average();
                        regionAverages.put(regionId, average);
                    }
                    average.update(trainValue, 1);
                }
            }
        }
        Iterator regionAverageIterator = regionAverages.entrySet().iterator();
        while (regionAverageIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) regionAverageIterator.next();

            long regionId = ((Long) entry.getKey()).longValue();
            double average = ((Average) entry.getValue()).getAverage();

            // Minus one means the average fits no range, so the region is left out.
            int classIndex = classifier.classify(average, ranges);
            if (classIndex == -1) {
                continue;
            }

            MapPolygonRegion polygonRegion = (MapPolygonRegion)context.regionsByContext.get(regionId);
            // areaCache comes from setParameters and must be set before any region reaches here. A
            // region with no geometry for this area is skipped.
            Area polygonRegionArea = areaCache.getRegionArea(polygonRegion, areaId);
            if (polygonRegionArea == null) {
                continue;
            }

            areas[classIndex].add(polygonRegionArea);
        }
        // There is always one list per range, each holding one MapArea, even when that area stayed
        // empty.
        List[] areaCollections = new List[areas.length];
        for (int i = 0; i < areaCollections.length; i++) {
            areaCollections[i] = new LinkedList();
            areaCollections[i].add(new MapArea(areaId, areas[i]));
        }
        return areaCollections;
    }
    @Override
    public void setParameters(Map parameters) {
       areaCache=(MapGeometryCache)parameters.get("awtAreaCache");
    }
    @Override
    public void setThreshold(double threshold) {}
}
