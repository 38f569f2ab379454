/*
 * Shared editing support for capacity-related areas. It adds, removes and marks areas through the
 * service's repository and drives handle selection for their vertices. Subclasses supply validate,
 * which add runs before storing an area. Moving a vertex goes through a PointContainer, which
 * first marks the area incomplete and reports the update to the repository.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.function.Predicate;

public abstract class CapacityRelatedAreaBehaviorSupport<A extends CapacityRelatedArea>
        implements AreaBehaviorSupport<A> {

    protected final CapacityRelatedAreaService service;
    protected final MapPresentationModel presentationModel;
    protected final AreaSelection areaSelection;
    protected final HandleSystem handleSystem;

    public CapacityRelatedAreaBehaviorSupport(
            CapacityRelatedAreaService pService,
            MapPresentationModel pPresentationModel,
            AreaSelection pSelection,
            HandleSystem pHandleSystem) {
        service = pService;
        presentationModel = pPresentationModel;
        areaSelection = pSelection;
        handleSystem = pHandleSystem;
    }

    protected abstract void validate(CapacityRelatedArea pArea);

    @SuppressWarnings("unchecked")
    @Override
    public void add(CapacityRelatedArea pArea) {
        // Validation runs before the repository add, so whatever validate does to reject an area
        // takes effect before the area is stored.
        validate(pArea);
        service.getCapacityRelatedAreaRepository().add(pArea);
    }

    @Override
    public Area getAreaFrom(CapacityRelatedArea pArea) {
        return pArea.getArea();
    }

    /**
     * Marks the area incomplete and notifies the repository once, before any move. Later
     * setLocation calls only change the AreaPoint and notify nothing.
     */
    @Override
    public PointContainer<A> areaPointContainerFrom(final A pArea, final AreaPoint pPoint) {
        pArea.setCompleted(false);
        service.getCapacityRelatedAreaRepository().entityUpdated(pArea);

        return new PointContainer<A>() {
            @Override
            public void setLocation(Point pPoint1) {
                pPoint.setPoint(pPoint1);
            }

            @Override
            public A getIt() {
                return pArea;
            }
        };
    }

    /**
     * First drops the completed-area selection when it equals this area, so the selection does not
     * keep a removed area.
     */
    @Override
    public void remove(CapacityRelatedArea pArea) {
        if (areaSelection.getCompletedArea() != null
                && areaSelection.getCompletedArea().equals(pArea)) {
            areaSelection.setCompletedArea(null);
        }
        service.getCapacityRelatedAreaRepository().remove(pArea);
    }

    @Override
    public void areaUpdated(CapacityRelatedArea pArea) {
    }

    @Override
    public boolean isAreaValid(CapacityRelatedArea pArea) {
        return !(service.isAreaPlaceableOnMap(pArea, pArea.getMap(), true));
    }

    /**
     * Replaces the handle selection with this area's vertex handles. Each vertex becomes a
     * Position on the active map selection's object, and only point handles of this area are added
     * there, so other handles at the same spot stay unselected.
     */
    @Override
    public void selectHandles(CapacityRelatedArea pArea) {
        handleSystem.getHandleSelection().clear();
        for (Point point : pArea.getArea().listPoints()) {
            Position position =
                    presentationModel.getActiveMapSelection().getSelectedObject().createPosition(
                            point);
            Predicate<Handle> specification = createHandleSpecification(pArea);
            handleSystem.addToSelectionByPositionAndPredicate(position, specification);
        }
    }

    @Override
    public void clearHandles() {
        handleSystem.getHandleSelection().clear();
    }

    /**
     * Matches a handle only if it is a CapacityRelatedAreaPointHandle whose area equals pArea.
     */
    private Predicate<Handle> createHandleSpecification(CapacityRelatedArea pArea) {
        return new Predicate<Handle>() {
            @Override
            public boolean test(Handle t) {
                if (t instanceof CapacityRelatedAreaPointHandle
                        && ((CapacityRelatedAreaPointHandle) t).getCapacityRelatedArea().equals(
                        pArea)) {
                    return true;
                }
                return false;
            }
        };
    }

}
