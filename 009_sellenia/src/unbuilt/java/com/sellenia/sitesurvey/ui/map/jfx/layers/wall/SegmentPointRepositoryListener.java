/*
 * Tracks wall end points for WallLayer. Each changed point replaces its stored data in the layer's
 * per-map point map. When the point is on the map currently shown, the segments touching it are
 * found through the point-to-segment index and revalidated, so their nodes redraw with the new
 * position. Points have no nodes of their own, so revalidateObjects and repoInited do nothing. The
 * batch path does the same work as the single one, but collects segments from all points and
 * revalidates them in one call.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class SegmentPointRepositoryListener
    extends AbstractLayerObjectRepositoryListener<SegmentPoint, WallPointData> {

    final WallLayer layer;

    public SegmentPointRepositoryListener(WallLayer layer, UndoableBaseEntityRepository repository) {
        this.layer = layer;
        super(repository, layer.wallPointDatasByMapId, layer.getMapModel());
    }

    @Override
    protected WallPointData createData(SegmentPoint wallPoint) {
        return new WallPointData(wallPoint);
    }

    @Override
    public void elementUpdated(SegmentPoint wallPoint, String key) {
        // Builds fresh data from the entity and overwrites the stored entry, so WallLayer reads
        // the new position when it updates the segment's node.
        WallPointData data = createData(wallPoint);
        Map<ID, WallPointData> dataMap = layer.wallPointDatasByMapId.computeIfAbsent(data.getMapId(), mapId -> new HashMap<>());
        // Created on demand so the lookups below never run on a null map.
        Map<ID, WallSegmentData> segmentDataMap = layer.wallSegmentDatasByMapId.computeIfAbsent(data.getMapId(), mapId -> new HashMap<>());
        // getOrDefault with an empty map avoids adding index entries for a map that has no
        // segments.
        Map<ID, Set<ID>> segmentIdsByPointId = layer.wallSegmentIdsByMapId.getOrDefault(data.getMapId(), Collections.emptyMap());
        dataMap.put(data.getId(), data);
        // Only points on the map currently shown cause a redraw. Points on other maps are just
        // stored.
        if (data.getMapId().equals(layer.getMapModel().mapIdProperty().get())){
            // Point has changed => reQuery its wallSegments:
            Set<ID> segmentIds = segmentIdsByPointId.getOrDefault(data.getId(), Collections.emptySet());
            // Each segment ID is resolved to its current data. For example, point A shared by
            // segments S1 and S2 yields the data of both S1 and S2.
            Set<WallSegmentData> wallSegmentDatas = segmentIds.stream().map(segmentDataMap::get).collect(Collectors.toSet());
            layer.revalidateObjects(wallSegmentDatas, Collections.emptySet());
        }
    }

    @Override
    public void elementsUpdated(List<SegmentPoint> elements, String key) {
        // All points are converted before the loop, so every stored entry comes from this batch.
        Set<WallPointData> datas = elements.stream().map(this::createData).collect(Collectors.toSet());
        // Gathered across the whole batch so a segment is revalidated once. Moving both A and B of
        // segment S adds S twice, but the set holds it once.
        Set<WallSegmentData> affectedSegments = new HashSet<>();
        for (WallPointData data : datas) {
            Map<ID, WallPointData> dataMap = layer.wallPointDatasByMapId.computeIfAbsent(data.getMapId(), mapId -> new HashMap<>());
            Map<ID, WallSegmentData> segmentDataMap = layer.wallSegmentDatasByMapId.computeIfAbsent(data.getMapId(), mapId -> new HashMap<>());
            Map<ID, Set<ID>> segmentIdsByPointId = layer.wallSegmentIdsByMapId.getOrDefault(data.getMapId(), Collections.emptyMap());
            dataMap.put(data.getId(), data);
            if (data.getMapId().equals(layer.getMapModel().mapIdProperty().get())){
                // Point has changed => reQuery its wallSegments:
                Set<ID> segmentIds = segmentIdsByPointId.getOrDefault(data.getId(), Collections.emptySet());
                Set<WallSegmentData> wallSegmentDatas = segmentIds.stream().map(segmentDataMap::get).collect(Collectors.toSet());
                affectedSegments.addAll(wallSegmentDatas);
            }
        }
        // One revalidation for the batch, made even when no point was on the map shown.
        layer.revalidateObjects(affectedSegments, Collections.emptySet());
    }

    @Override
    public void revalidateObjects(Set<WallPointData> datasUpdated, Set<WallPointData> datasRemoved) {
        // Points have no nodes of their own; affected segments are revalidated on update.
    }

    @Override
    public void repoInited() {

    }
}
