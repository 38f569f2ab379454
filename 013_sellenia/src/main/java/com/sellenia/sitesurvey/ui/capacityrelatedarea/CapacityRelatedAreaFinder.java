/*
 * Locates and lists capacity-related areas for interaction on the map. find takes the area that
 * owns the boundary segment nearest to a position. It accepts that area when the position is
 * inside it or within a fixed distance of the segment. The selection queries read the handle
 * system's selected handles and map each point handle back to its area.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.List;

public class CapacityRelatedAreaFinder {

    /**
     * Distance limit, in the units of the position's point, for picking an area from outside its
     * outline.
     */
    private static final double SELECTION_THRESHOLD = 20;

    private final CapacityRelatedAreaService service;

    private final HandleSystem handleSystem;

    public CapacityRelatedAreaFinder(CapacityRelatedAreaService pService, HandleSystem pHandleSystem) {
        service = pService;
        handleSystem = pHandleSystem;
    }

    /**
     * Only the area that owns the single nearest segment is tested. A position inside that area
     * selects it at any distance. Outside it, a position 15 units from the segment selects it and
     * one at 25 gives null. The result is also null when no segment is found.
     */
    public CapacityRelatedArea find(Position pPosition) {
        final Segment segment = findNearestSegment(pPosition);
        if (segment != null
                && segment.getIt() != null
                && ((CapacityRelatedArea) segment.getIt()).getArea() != null) {
            if (((CapacityRelatedArea) segment.getIt()).getArea().contains(pPosition)) {
                return (CapacityRelatedArea) segment.getIt();
            } else if (segment.isWithInDistance(pPosition.getPoint(), SELECTION_THRESHOLD)) {
                return (CapacityRelatedArea) segment.getIt();
            }
        }
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Segment<CapacityRelatedArea> findNearestSegment(Position pPosition) {
        return (Segment) CollectionUtils.gather(
                service.createAreaSegments(
                        service.listUserDefinedAreas(pPosition.getMap())
                ).iterator(), new SegmentNearestTo(pPosition));
    }

    /**
     * Compares ids, so a different instance of the same area still counts as selected; null is
     * never selected.
     */
    public boolean isSelected(CapacityRelatedArea pArea) {
        if (pArea == null) {
            return false;
        }
        return handleSystem.selectedHandles().anyMatch(handle -> {
            if (handle instanceof CapacityRelatedAreaPointHandle
                    && ((CapacityRelatedAreaPointHandle) handle).getCapacityRelatedArea().getId().equals(
                    pArea.getId())) {
                return true;
            }
            return false;
        });
    }

    /**
     * Keeps the order in which handles are reported and lists each area once. Duplicates are found
     * with List.contains, which uses equals, and areas of other types are left out.
     */
    public List<UserDefinedArea> findSelectedUserDefinedAreas() {
        final ArrayList<UserDefinedArea> areas = new ArrayList<>();
        handleSystem.selectedHandles().forEach(handle -> {
                    if (handle instanceof CapacityRelatedAreaPointHandle) {
                        final CapacityRelatedAreaPointHandle h =
                                (CapacityRelatedAreaPointHandle) handle;
                        if (!areas.contains(h.getCapacityRelatedArea())
                                && h.getCapacityRelatedArea() instanceof UserDefinedArea) {
                            areas.add((UserDefinedArea) h.getCapacityRelatedArea());
                        }
                    }
                }
        );
        return areas;
    }

    /**
     * Same as the method above but without the UserDefinedArea filter.
     */
    public List<CapacityRelatedArea> findSelectedCapacityRelatedAreas() {
        final ArrayList<CapacityRelatedArea> areas = new ArrayList<>();
        handleSystem.selectedHandles().forEach(handle -> {
                    if (handle instanceof CapacityRelatedAreaPointHandle) {
                        final CapacityRelatedAreaPointHandle h =
                                (CapacityRelatedAreaPointHandle) handle;
                        if (!areas.contains(h.getCapacityRelatedArea())) {
                            areas.add(h.getCapacityRelatedArea());
                        }
                    }
                }
        );
        return areas;
    }
}
