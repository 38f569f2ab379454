/*
 * Mirrors a point repository into the wall layer's per-map point cache and redraws the wall
 * segments that touch a changed point. Each change is first turned into a WallPointData snapshot
 * on the calling thread, and the rest of the work is then posted to the JavaFX thread. There the
 * snapshot replaces any earlier one under its map id and point id. If the point lies on the map
 * currently shown, the segment ids indexed under that point are resolved to segment data and
 * passed to the layer's revalidateObjects.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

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

    public SegmentPointRepositoryListener(WallLayer layer,
            UndoableBaseEntityRepository repository) {
        super(repository, layer.wallPointDatasByMapId, layer.getMapModel());
        this.layer = layer;
    }

    @Override
    protected WallPointData createData(SegmentPoint element) {
        return new WallPointData(element);
    }

    @Override
    public void revalidateObjects(Set<WallPointData> added, Set<WallPointData> removed) {
        // nothing to do here; affected wall segments are revalidated in elementUpdated(s)

    }

    @Override
    public void elementUpdated(SegmentPoint value, String propertyName) {
        // The snapshot is built before the hop to the JavaFX thread, so the posted task works only
        // on this captured data.
        WallPointData data = createData(value);

        JavaFXUtil.runLaterInJfxThread(() -> {
            Map<ID, WallPointData> wallPointDatasById = layer.wallPointDatasByMapId
                    .computeIfAbsent(data.getMapId(), $ -> new HashMap<>());
            Map<ID, WallSegmentData> wallSegmentDatasById = layer.wallSegmentDatasByMapId
                    .computeIfAbsent(data.getMapId(), $ -> new HashMap<>());
            // This uses getOrDefault rather than computeIfAbsent. A map that has no
            // point-to-segment index yet gives no segments to redraw and gets no empty entry.
            Map<ID, Set<ID>> wallSegmentsIdsById = layer.wallSegmentIdsByMapId
                    .getOrDefault(data.getMapId(), Collections.emptyMap());
            
            wallPointDatasById.put(data.getId(), data);
            // A point on a map other than the one shown is only cached. Its segments are not
            // redrawn until that map is displayed.
            if (data.getMapId().equals(layer.getMapModel().mapIdProperty().get())) {
                Set<WallSegmentData> wallSegmentIdsToRevalidate = wallSegmentsIdsById
                        .getOrDefault(data.getId(), Collections.emptySet()).stream()
                        .map(wallSegmentDatasById::get).collect(Collectors.toSet());
                // For example, a corner point shared by two segments makes both of them
                // revalidate. The removed set is always empty here.
                layer.revalidateObjects(wallSegmentIdsToRevalidate, Collections.emptySet());
            }

        });

    }

    @Override
    public void elementsUpdated(List<SegmentPoint> values, String propertyName) {
        // All snapshots are built on the calling thread before any work is posted.
        Set<WallPointData> datas = values.stream().map(this::createData).collect(Collectors.toSet());
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Segments are collected across all points. A segment whose two endpoints both changed
            // is added once, and the layer is called only once for the whole batch.
            Set<WallSegmentData> toRevalidate = new HashSet<>();
            for (WallPointData data : datas) {
                Map<ID, WallPointData> wallPointDatasById = layer.wallPointDatasByMapId
                        .computeIfAbsent(data.getMapId(), $ -> new HashMap<>());
                Map<ID, WallSegmentData> wallSegmentDatasById = layer.wallSegmentDatasByMapId
                        .computeIfAbsent(data.getMapId(), $ -> new HashMap<>());
                Map<ID, Set<ID>> wallSegmentsIdsById = layer.wallSegmentIdsByMapId
                        .getOrDefault(data.getMapId(), Collections.emptyMap());
                
                wallPointDatasById.put(data.getId(), data);
                if (data.getMapId().equals(layer.getMapModel().mapIdProperty().get())) {
                    Set<WallSegmentData> wallSegmentIdsToRevalidate = wallSegmentsIdsById
                            .getOrDefault(data.getId(), Collections.emptySet()).stream()
                            .map(wallSegmentDatasById::get).collect(Collectors.toSet());
                    toRevalidate.addAll(wallSegmentIdsToRevalidate);
                }
            }
            layer.revalidateObjects(toRevalidate, Collections.emptySet());

        });

    }

    @Override
    public void repoInited() {
    }
}
