/*
 * Maps a map position or the current handle selection to capacity-related areas. find takes the
 * nearest segment of the user-defined areas on the position's map. It returns that segment's area
 * if the position lies inside the area or close enough to the segment. The other methods read the
 * handle system's selected handles and reduce them to distinct areas.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.model.map.Position;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.ArrayList;
import java.util.List;

public class CapacityRelatedAreaFinder {

    /**
     * Greatest distance from the nearest segment at which a position outside an area still picks
     * it; passed to isWithInDistance.
     */
    private static final double SELECTION_THRESHOLD = 20.0;

    private final CapacityRelatedAreaService service;
    private final HandleSystem handleSystem;

    public CapacityRelatedAreaFinder(CapacityRelatedAreaService service, HandleSystem handleSystem) {
        this.service = service;
        this.handleSystem = handleSystem;
    }

    public CapacityRelatedArea find(Position position) {
        Segment<CapacityRelatedArea> segment = findNearestSegment(position);
        // Returns null when no segment was found or the segment carries no area or geometry.
        if (segment == null || segment.getIt() == null || segment.getIt().getArea() == null) {
            return null;
        }
    
        // Containment is tested first, so a position deep inside an area, far from every edge,
        // still selects it.
        if (segment.getIt().getArea().contains(position)) {
            return segment.getIt();
        } else if (segment.isWithInDistance(position.getPoint(), SELECTION_THRESHOLD)) {
            return segment.getIt();
        } else {
            return null;
        }
    }

    /**
     * Segments are built only from the user-defined areas listed for the position's map.
     * CollectionUtils.gather, given a SegmentNearestTo for the position, produces the returned
     * segment.
     */
    public Segment<CapacityRelatedArea> findNearestSegment(Position position) {
        return CollectionUtils.gather(
            service.createAreaSegments(service.listUserDefinedAreasOnMap(position.getMap())).iterator(),
            new SegmentNearestTo(position)
        );
    }

    public boolean isSelected(CapacityRelatedArea area) {
        if (area == null) {
            return false;
        }

        // Compares ids rather than instances, so a different object for the same area still counts
        // as selected.
        return handleSystem.selectedHandles().anyMatch((handle) -> {
            if (handle instanceof CapacityRelatedAreaPointHandle capacityRelatedAreaPointHandle) {
                return capacityRelatedAreaPointHandle.getCapacityRelatedArea().getId().equals(area.getId());
            }
            return false;
        });
    }

    public List<UserDefinedArea> findSelectedUserDefinedAreas() {
        final List<UserDefinedArea> result = new ArrayList<>();
        handleSystem.selectedHandles().forEach((handle) -> {
            // Keeps only UserDefinedArea instances and skips areas already listed (by equals), so
            // several selected points of one area yield one entry.
            if (handle instanceof CapacityRelatedAreaPointHandle capacityRelatedAreaPointHandle
                && !result.contains(capacityRelatedAreaPointHandle.getCapacityRelatedArea())
                && capacityRelatedAreaPointHandle.getCapacityRelatedArea() instanceof UserDefinedArea){
                result.add((UserDefinedArea) capacityRelatedAreaPointHandle.getCapacityRelatedArea());
            }
        });
        return result;
    }

    public List<CapacityRelatedArea> findSelectedCapacityRelatedAreas() {
      List<CapacityRelatedArea> result = new ArrayList<>();
      handleSystem.selectedHandles().forEach((handle) -> {
          // Same as above for every area type; result order follows the first selected handle of
          // each area.
          if (handle instanceof CapacityRelatedAreaPointHandle capacityRelatedAreaPointHandle 
          && !result.contains(capacityRelatedAreaPointHandle.getCapacityRelatedArea())) {
              result.add(capacityRelatedAreaPointHandle.getCapacityRelatedArea());
          }
      });
      return result;
  }
}
