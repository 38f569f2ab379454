package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.function.Predicate;

/**
 * Generic input behaviour support for capacity related areas
 *
 * @param <A> Type of the area
 */
public abstract class CapacityRelatedAreaBehaviorSupport<A extends CapacityRelatedArea> implements AreaBehaviorSupport<A> {

    /**
     * The CapacityRelatedAreaService
     */
    protected final CapacityRelatedAreaService service;

    /**
     * The MapPresentationModel
     */
    protected final MapPresentationModel presentationModel;

    /**
     * The HandleSystem
     */
    protected final HandleSystem handleSystem;

    /**
     * The AreaSelectionService
     */
    protected final UserDefinedAreaSelectionService areaSelectionService;

    /**
     * Constructor
     *
     * @param service               the CapacityRelatedAreaService
     * @param presentationModel     the MapPresentationModel
     * @param areaSelectionService  the UserDefinedAreaSelectionService
     * @param handleSystem          the HandleSystem
     */
    public CapacityRelatedAreaBehaviorSupport(CapacityRelatedAreaService service, MapPresentationModel presentationModel, UserDefinedAreaSelectionService areaSelectionService, HandleSystem handleSystem) {
        this.service = service;
        this.presentationModel = presentationModel;
        this.areaSelectionService = areaSelectionService;
        this.handleSystem = handleSystem;
    }

    /**
     * Validates an area and adds it to the repository
     *
     * @param area the area to add
     */
    @Override
    public void add(CapacityRelatedArea area) {
        // Validation runs before the repository add, so a subclass that throws keeps the area out
        // of the repository.
        this.validate(area);
        service.getCapacityRelatedAreaRepository().add(area);
    }

    /**
     * Returns the 'Area' of a CapacityRelatedArea
     *
     * @param area the CapacityRelatedArea
     * @return the 'Area'
     */
    @Override
    public Area getAreaFrom(CapacityRelatedArea area) {
        return area.getArea();
    }

    /**
     * Marks the area as not completed and returns a PointContainer which moves the given area point
     *
     * @param area      the Capacity related area for which to return a PointContainer
     * @param areaPoint the area point to modify
     */
    @Override
    public PointContainer<A> areaPointContainerFrom(A area, AreaPoint areaPoint) {
        // Marking the area incomplete and publishing the update rebuilds its layer data.
        // Invalid-boundary flags are computed only for dragged or incomplete areas, and incomplete
        // areas are never drawn as selected.
        area.setCompleted(false);
        service.getCapacityRelatedAreaRepository().entityUpdated(area);

        return new PointContainer<A>() {
            @Override
            public void setLocation(Point newLocation) {
                // Moves the point in place. This container does not notify the repository.
                areaPoint.setPoint(newLocation);
            }

            @Override
            public A getIt() {
                return area;
            }
        };
    }

    /**
     * Removes a CapacityRelatedArea from the repository
     *
     * @param area the area to remove
     */
    @Override
    public void remove(CapacityRelatedArea area) {
        service.getCapacityRelatedAreaRepository().remove(area);
    }

    /**
     * Does nothing.
     */
    @Override
    public void areaUpdated(CapacityRelatedArea area) {
    }

    /**
     * Validates an area against its map using the service's placement check
     */
    @Override
    public boolean isAreaValid(CapacityRelatedArea area) {
        return !service.isPlacementAllowedOnMap(area, area.getMap(), true);
    }

    /**
     * Selects the handles of an area
     */
    @Override
    public void selectHandles(CapacityRelatedArea area) {
        // The existing selection is cleared first so that only this area's handles end up
        // selected.
        handleSystem.getHandleSelection().clear();
        // One lookup per area point. The predicate stops handles of other areas that lie at the
        // same position from being selected.
        for (Point point : (List<Point>) (List) area.getArea().listPoints()) {
            Position position = presentationModel.getActiveMapSelection().getSelectedObject().createPosition(point);
            Predicate<Handle> predicate = createHandleSpecification(area);
            handleSystem.addToSelectionByPositionAndPredicate(position, predicate);
        }
    }

    /**
     * Clear the handle selection
     */
    @Override
    public void clearHandles() {
        handleSystem.getHandleSelection().clear();
    }

    /**
     * Creates a predicate used to limit the selection of handles
     *
     * @param area the CapacityRelatedArea for which to create the predicate
     * @return the predicate
     */
    private Predicate<Handle> createHandleSpecification(CapacityRelatedArea area) {
        return (handle) -> {
            // Matches only point handles whose area equals this area. Every other handle type is
            // rejected.
            if (handle instanceof CapacityRelatedAreaPointHandle craPointHandle) {
                CapacityRelatedArea otherArea = craPointHandle.getCapacityRelatedArea();
                return otherArea.equals(area);
            }

            return false;
        };
    }

    /**
     * Validates whether an area is allowed to be placed. To be implemented by subclass.
     *
     * @param area the CapacityRelatedArea to validate
     */
    protected abstract void validate(CapacityRelatedArea area);
}
