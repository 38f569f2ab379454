/*
 * Keeps WallLayer's segment data and its point-to-segment index in step with the wall segment
 * repository. The base class stores each segment's data in the layer's per-map map. The overrides
 * here also record, per map, which segment IDs touch each end point.
 * SegmentPointRepositoryListener uses that index to find the segments to redraw when a point
 * moves. Changes are forwarded to the layer for node revalidation, and the end of the initial load
 * marks the layer initialized.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class WallSegmentRepositoryListener
    extends AbstractLayerObjectRepositoryListener<WallSegment, WallSegmentData> {

    final WallLayer layer;

    public WallSegmentRepositoryListener(WallLayer layer, UndoableBaseEntityRepository repository) {
        this.layer = layer;
        super(repository, layer.wallSegmentDatasByMapId, layer.getMapModel());
    }

    @Override
    protected void dataAdded(WallSegmentData wallSegment) {
        // Base bookkeeping runs first, then the index. A segment S between points A and B adds S
        // to both A's and B's sets, so moving either point finds S.
        super.dataAdded(wallSegment);
        Map<ID, Set<ID>> segmentIdsByPointId = layer.wallSegmentIdsByMapId.computeIfAbsent(wallSegment.getMapId(), mapId -> new HashMap<>());
        // If P1 and P2 are the same point, S is stored there once because the target is a set.
        Set<ID> p1Segments = segmentIdsByPointId.computeIfAbsent(wallSegment.getP1Id(), pointId -> new HashSet<>());
        p1Segments.add(wallSegment.getId());
        Set<ID> p2Segments = segmentIdsByPointId.computeIfAbsent(wallSegment.getP2Id(), pointId -> new HashSet<>());
        p2Segments.add(wallSegment.getId());
    }

    private void removeSegmentFromPointReferences(Map<ID, Set<ID>> segmentIdsByPointId,
            ID segmentId, ID pointId) {
        // A point with no entry is passed over, leaving the index unchanged.
        Set<ID> segmentsReferencingPoint = segmentIdsByPointId.get(pointId);
        if (segmentsReferencingPoint != null) {
            segmentsReferencingPoint.remove(segmentId);
            // Empty sets are dropped so a point with no segments left has no key: removing S from
            // A's set {S} deletes A's entry.
            if (segmentsReferencingPoint.isEmpty()) {
                segmentIdsByPointId.remove(pointId);
            }
        }
    }

    @Override
    protected void dataRemoved(WallSegmentData wallSegment) {
        super.dataRemoved(wallSegment);
        // computeIfAbsent means the calls below need no null check, at the cost of an empty
        // per-map entry for a map never indexed.
        Map<ID, Set<ID>> pointMap = layer.wallSegmentIdsByMapId.computeIfAbsent(wallSegment.getMapId(), mapId -> new HashMap<>());
        // Remove this wall segment reference from both end points:
        removeSegmentFromPointReferences(pointMap, wallSegment.getId(), wallSegment.getP1Id());
        removeSegmentFromPointReferences(pointMap, wallSegment.getId(), wallSegment.getP2Id());
    }

    @Override
    protected WallSegmentData createData(WallSegment wallSegment) {
        // Segment data is a snapshot taken from the entity each time the base class asks for it.
        return new WallSegmentData(wallSegment);
    }

    @Override
    public void revalidateObjects(Set<WallSegmentData> datasUpdated, Set<WallSegmentData> datasRemoved) {
        layer.revalidateObjects(datasUpdated, datasRemoved);
    }

    @Override
    public void repoInited() {
        layer.layerDataInitialized();
    }
}
