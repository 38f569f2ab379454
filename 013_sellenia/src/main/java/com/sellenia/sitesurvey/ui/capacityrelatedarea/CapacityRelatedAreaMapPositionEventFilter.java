/*
 * Decides whether a mouse event on the map may go on to the area-drawing tool: a left click adds a
 * point and a right click completes the area being drawn. Both checks work on the first
 * not-yet-completed area in the repository and ask CapacityRelatedAreaService about it against the
 * map held by the presentation model. Other buttons are always accepted. No state is kept between
 * calls, so each event re-reads the repository and the map.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.tool.EventFilter;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CapacityRelatedAreaMapPositionEventFilter implements EventFilter {
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final MapPresentationModel mapPresentationModel;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    
    public CapacityRelatedAreaMapPositionEventFilter(CapacityRelatedAreaRepository capacityRelatedAreaRepository, MapPresentationModel mapPresentationModel, CapacityRelatedAreaService capacityRelatedAreaService) {
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        this.mapPresentationModel = mapPresentationModel;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    /**
     * Takes the first area, in repository listing order, that is not completed; empty when every
     * area is completed or there are none.
     */
    private Optional<CapacityRelatedArea> getCurrentArea() {
        List<CapacityRelatedArea> currentAreas = this.capacityRelatedAreaRepository.listAll().stream()
                .filter(area -> !area.isCompleted())
                .collect(Collectors.toList());
        if (!currentAreas.isEmpty()) {
            return Optional.of(currentAreas.get(0));
        }
        return Optional.empty();
    }
    
    /**
     * With no area in progress, or too few points to form a polygon, completion is accepted.
     * Otherwise the last listed point is dropped and the rest become a completed copy of the area.
     * The copy keeps the same id and legacy id. Completion is rejected when the service reports
     * that copy as placeable with its third argument set to true. Example: 5 listed points leave
     * 4, so a candidate is built; 3 listed points leave 2, so completion is accepted.
     */
    private boolean acceptsCompletion() {
        Optional<CapacityRelatedArea> currentArea = getCurrentArea();
        if (!currentArea.isPresent()) {
            return true;
        }
        CapacityRelatedArea area = currentArea.get();
        List<Point<Double>> coords = area.getArea().listPoints();
        if (coords.isEmpty()) {
            return true;
        }
        coords.remove(coords.size() - 1);
        if (coords.size() <= 2) {
            return true;
        }
        Area pointArea = new Area(area.getMap());
        for (Point point : coords) {
            pointArea.addPoint(point);
        }
        // Rebuilds the area as its own concrete kind, with the trimmed outline and the completed
        // flag set. A user-defined area also keeps its note id, items, requirement and color.
        CapacityRelatedArea area2 = area.visit(new CapacityRelatedArea.Visitor<CapacityRelatedArea>() {

            @Override
            public CapacityRelatedArea accept(ExclusionArea exclusionArea) {
                return new ExclusionArea(area.getId(), pointArea, exclusionArea.getName(), true);
            }

            @Override
            public CapacityRelatedArea accept(UserDefinedArea userDefinedArea) {
                return new UserDefinedArea(area.getId(), userDefinedArea.getUserDefinedAreaNote().getId(), pointArea, userDefinedArea.getName(), userDefinedArea.listUserDefinedAreaItems(), userDefinedArea.getRequirement(), true, true, userDefinedArea.getColor());
            }
        });
        area2.setLegacyId(area.getLegacyId());
        Map map = this.mapPresentationModel.getMap();
        if(capacityRelatedAreaService.isAreaPlaceableOnMap(area2, map, true)) {
            return false;
        }
        return true;
    }

    /**
     * The point check runs first, so a rejected point stops the click even when no area is in
     * progress.
     */
    private boolean acceptsLeftClick(Point<Double> point) {
        if (isPointInsideExclusionArea(point)) {
            return false;
        }
        Optional<CapacityRelatedArea> currentArea = getCurrentArea();
        if (!currentArea.isPresent()) {
            return true;
        }
        CapacityRelatedArea area = currentArea.get();
        Map map = this.mapPresentationModel.getMap();
        if (capacityRelatedAreaService.isAreaPlaceableOnMap(area, map, false)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the service's isPointClear result for the model-space point against the current map
     * and the area in progress, which may be empty.
     */
    private boolean isPointInsideExclusionArea(Point<Double> point) {
        Map map = this.mapPresentationModel.getMap();
        Optional<CapacityRelatedArea> currentArea = getCurrentArea();
        return capacityRelatedAreaService.isPointClear(point, map, currentArea);
    }
    
    @Override
    public boolean accepts(MouseEvent mouseEvent) {
        return accepts(mouseEvent, mouseEvent.getPoint());
    }
    
    /**
     * The screen point is converted to model coordinates before either check. The event's own
     * point is used unless a caller passes a different screen point.
     */
    public boolean accepts(MouseEvent mouseEvent, Point<Double> screenPoint) {
        Point modelPoint = mapPresentationModel.convertToModel(screenPoint);
        boolean accepts = true;
        if (mouseEvent.isLeftMouseButton()) {
            accepts = acceptsLeftClick(modelPoint);
        }
        else if (mouseEvent.isRightMouseButton()) {
            accepts = acceptsCompletion();
        }
        return accepts;
    }
    
}
