/*
 * Decides which map mouse events the area-drawing tool accepts, based on the area still being
 * drawn (the first area in the repository that is not completed). A left click is rejected when
 * the service's point check passes or the current area's placement is allowed. A right click is
 * rejected when a completed copy of the current area, minus its last point, may be placed. Any
 * other event is accepted. The event point is converted to model coordinates before either check.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.tool.EventFilter;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CapacityRelatedAreaMapPositionEventFilter implements EventFilter {

    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final MapPresentationModel mapPresentationModel;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public CapacityRelatedAreaMapPositionEventFilter(
        CapacityRelatedAreaRepository capacityRelatedAreaRepository,
        MapPresentationModel mapPresentationModel, 
        CapacityRelatedAreaService capacityRelatedAreaService) {
    
      this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
      this.mapPresentationModel = mapPresentationModel;
      this.capacityRelatedAreaService = capacityRelatedAreaService;
    }
    
    /**
     * The current area is the first not-completed area in listAll order; empty when every area is
     * completed.
     */
    private Optional<CapacityRelatedArea> getCurrentArea() {
        List<CapacityRelatedArea> viewAreas = capacityRelatedAreaRepository.listAll().stream()
            .filter(w -> !w.isCompleted()).collect(Collectors.toList());
    
        if (viewAreas.isEmpty()) {
            return Optional.empty();
        }
    
        return Optional.of(viewAreas.get(0));
    }

    /**
     * Returns true when there is no current area or when, after the last point is dropped, two or
     * fewer points remain. Only a candidate area with three or more points reaches the placement
     * check.
     */
    private boolean acceptsCompletion() {
        Optional<CapacityRelatedArea> optionalCurrentArea = getCurrentArea();
    
        if (!optionalCurrentArea.isPresent()) {
            return true;
        }
    
        CapacityRelatedArea currentArea = optionalCurrentArea.get();
        List<Point<Double>> areaPoints = currentArea.getArea().listPoints();
    
        if (areaPoints.isEmpty()) {
            return true;
        }
    
        // The candidate is built from every point except the last. With 4 points, 3 remain and the
        // check continues; with 3 points, 2 remain and true is returned at once.
        areaPoints.remove(areaPoints.size() - 1);
    
        if (areaPoints.size() <= 2) {
            return true;
        }
    
        Area newArea = new Area(currentArea.getMap());
    
        for (Point<Double> point: areaPoints) {
            newArea.addPoint(point);
        }

        // Rebuilds the same subtype with the same id and name, the shortened area and true flags.
        // A UserDefinedArea also keeps its note id, items, requirement and color.
        CapacityRelatedArea updatedCapacityRelatedArea = currentArea.visit(new CapacityRelatedArea.Visitor<CapacityRelatedArea>() {

            @Override
            public CapacityRelatedArea accept(ExclusionArea exclusionArea) {
                return new ExclusionArea(currentArea.getId(),  newArea, exclusionArea.getName(), true);
            }

            @Override
            public CapacityRelatedArea accept(UserDefinedArea userDefinedArea) {
                return new UserDefinedArea(currentArea.getId(), userDefinedArea.getUserDefinedAreaNote().getId(),  newArea, 
                userDefinedArea.getName(), userDefinedArea.listUserDefinedAreaItems(), userDefinedArea.getRequirement(), true, true, userDefinedArea.getColor());
            }
            
        });
        // Neither constructor takes the legacy id, so it is copied separately onto the rebuilt
        // area.
        updatedCapacityRelatedArea.setLegacyId(currentArea.getLegacyId());
        Map map = mapPresentationModel.getMap();
        // Passes true as the third argument here, while the left-click check passes false for the
        // unchanged current area.
        boolean isAreaPlacementAllowed = capacityRelatedAreaService.isPlacementAllowedOnMap(updatedCapacityRelatedArea, map, true);

        // An allowed placement makes the filter reject the right click.
        if (isAreaPlacementAllowed) {
            return false;
        }

        return true;
    }
    

    /**
     * The point check runs first and can reject the click even when no area is being drawn. Only
     * after that is the current area's placement tested, and an allowed placement also rejects the
     * click.
     */
    private boolean acceptsLeftClick(Point<Double> position) {
        if (isPointInsideExclusionArea(position)) {
            return false;
        }

        Optional<CapacityRelatedArea> optionalCurrentArea = getCurrentArea();
    
        if (!optionalCurrentArea.isPresent()) {
            return true;
        }
        
        Map map = mapPresentationModel.getMap();
        CapacityRelatedArea currentArea = optionalCurrentArea.get();
        boolean isAreaPlacementAllowed = capacityRelatedAreaService.isPlacementAllowedOnMap(currentArea, map, false);

        if (isAreaPlacementAllowed) {
            return false;
        }

        return true;
    }

    private boolean isPointInsideExclusionArea(Point<Double> position) {
        Map map = mapPresentationModel.getMap();
        Optional<CapacityRelatedArea> optionalCurrentArea = getCurrentArea();

        // The service result is returned as is; true makes acceptsLeftClick return false.
        boolean result = capacityRelatedAreaService.isPointAllowed(position, map, optionalCurrentArea);

        return result;
    }

    @Override
    public boolean accepts(MouseEvent e) {
        // Uses the event's own screen point, which the overload converts to model coordinates.
        return accepts(e, e.getPoint());
    }

    /**
     * Both checks receive the converted model point; an event that is neither a left nor a right
     * button press stays true.
     */
    public boolean accepts(MouseEvent e, Point<Double> position) {
        final Point<Double> modelPoint = mapPresentationModel.convertToModel(position);
        boolean result = true;
        if (e.isLeftMouseButton()) {
          result = acceptsLeftClick(modelPoint);
        } else if (e.isRightMouseButton()) {
          result = acceptsCompletion();
        }
        return result;
    }
}
