/*
 * Selects and edits survey route points from map clicks. `selectRoutePoint` turns a screen point
 * into a map position, asks the edge finder for the nearest survey edge and records the route
 * indices of the points within the threshold; the results stay in `surveyRouteEdge` and
 * `selectedIndices`. The `is…Selected` checks gate `deactivateRoutePoint`, which disables points
 * through a recorded command, and `activeSurveyRoutePointHandle`, which puts a drag handle into
 * the shared SingleHandleSource and selects it in the HandleSystem. A listener on the HandleSystem
 * clears that handle once it drops out of the selection.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.SingleHandleSource;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SurveyRoutePointEditingLogic {
    /**
     * Measured in presentation distance; a point counts only when it lies strictly closer than
     * 5.0.
     */
    private static final double DEFAULT_SELECTION_THRESHOLD = 5.0D;

    private final CommandHistory commandExecutor;
    final SingleHandleSource handleSource;
    final HandleSystem handleSystem;
    private final MapPresentationModel mapPresentationModel;
    private final SurveyRouteEdgeFinder finder;
    private final double selectionThreshold;
    /**
     * Starts as a NullSurveyRouteEdge rather than null, so `selectedSurvey` can be called before
     * any selection has been made.
     */
    private SurveyRouteEdge surveyRouteEdge = new NullSurveyRouteEdge(0.0D);
    /**
     * Indices into the route of the selected survey. The set is cleared on each selection, and a
     * handle takes its own copy of it.
     */
    final Set<Integer> selectedIndices = new HashSet<Integer>();
    private final LockedSurveys lockedSurveys;

    public SurveyRoutePointEditingLogic(SurveyRepository surveyRepository, CommandHistory commandExecutor,
                                        SingleHandleSource handleSource, HandleSystem handleSystem,
                                        MapPresentationModel mapPresentationModel, LayerVisibilityState visibilityModel,
                                        LockedSurveys lockedSurveys) {
        this.commandExecutor = commandExecutor;
        this.handleSource = handleSource;
        this.handleSystem = handleSystem;
        this.mapPresentationModel = mapPresentationModel;
        this.lockedSurveys = lockedSurveys;
        // The listener is registered once in the constructor and stays attached to `handleSystem`.
        this.handleSystem.addUpdateListener(createListener());
        this.selectionThreshold = DEFAULT_SELECTION_THRESHOLD;
        // The finder's fallback edge carries the same threshold as this class.
        this.finder = new DefaultSurveyRouteEdgeFinder(
                surveyRepository, mapPresentationModel, new NullSurveyRouteEdge(this.selectionThreshold),
                visibilityModel);
    }

    private UpdateListener createListener() {
        return new UpdateListener() {

            // Snapshot of the previous selection. It starts empty, so the first update can never
            // report a removal.
            private List<Handle> previousHandleSelection = Collections.emptyList();

            @Override
            public void stateUpdated() {
                LinkedList<Handle> list = handleSystem
                        .selectedHandles()
                        .collect(Collectors.toCollection(LinkedList::new));
                // The handle counts as removed when it was selected on the last update and is not
                // selected now; only then is the shared source cleared.
                if (wasHandleRemoved(list)) {
                    handleSource.setHandle(null);
                }
                previousHandleSelection = list;
            }

            private boolean wasHandleRemoved(List<Handle> list) {
                return previousHandleSelection.contains(handleSource.getHandle()) && !list.contains(handleSource.getHandle());
            }
        };
    }

    public boolean isRoutePointWithinDistance(Position P_mouse, RoutePoint rp) {
        Position P_routePoint = rp.getPosition();
        double distance = this.mapPresentationModel.presentationDistance(P_mouse, P_routePoint);
        // Uses a strict comparison: a distance of exactly 5.0 does not select the point.
        return distance < this.selectionThreshold;
    }

    public void selectRoutePoint(Point<Double> position) {
        // Builds the position on the current map without applying a transform, then runs the same
        // search as the Position overload.
        Position pos = this.mapPresentationModel.createPositionWithoutTransform(
                position, this.mapPresentationModel.getMap());
        selectRoutePoint(pos);
    }


    private void selectRoutePoint(Position position) {
        // Clearing first means a click that is not near a route point leaves nothing selected.
        selectedIndices.clear();
        surveyRouteEdge = finder.findBy(position);

        if (selectedSurvey() != null) {
            RouteEdge edge = surveyRouteEdge.getEdge();
            RoutePoint nearestRoutePoint = surveyRouteEdge.nearestRoutePoint(position);
            if (isRoutePointWithinDistance(position, nearestRoutePoint)) {
                // Both coincident indices are selected because the handle relocates every index to
                // the same position, so the two points stay together while dragged.
                if (edge.startPosition().equals(edge.endPosition())) {
                    // The edge end points occupy the same location, so both are selected
                    selectedIndices.add(selectedSurvey().getRecording().getRoute().indexOf(edge.getBegin()));
                    selectedIndices.add(selectedSurvey().getRecording().getRoute().indexOf(edge.getEnd()));
                } else {
                    selectedIndices.add(selectedSurvey().getRecording().getRoute().indexOf(nearestRoutePoint));
                }
            }
        }
    }

    Survey selectedSurvey() {
        return surveyRouteEdge.getSurvey();
    }

    /**
     * A point is editable only with a selected survey, a non-empty selection and no locked
     * surveys.
     */
    public boolean isEditableRoutePointSelected() {
        return selectedSurvey() != null && !selectedIndices.isEmpty() &&
                !lockedSurveys.hasLockedSurveysAwt();
    }

    public boolean isDeletableRoutePointSelected() {
        if (selectedSurvey() != null) {
            // Counts the route points whose position is known; an AtomicInteger is used because
            // the lambda cannot change a local int.
            AtomicInteger count = new AtomicInteger(0);
            selectedSurvey().getRecording().getRoute().routePointIterator().forEachRemaining(routePoint -> {
                if (!routePoint.getPosition().isUnknown()) count.incrementAndGet();
            });
            // With exactly three known points, deletion is refused when both neighbours of the
            // first selected index are enabled. Example: if index 1 is selected and points 0 and 2
            // are enabled, the method returns false.
            if (count.get() == 3 && !selectedIndices.isEmpty()) {
                Integer current = selectedIndices.iterator().next();
                RoutePoint prev = selectedSurvey().getRecording().getRoute().getRoutePointAt(current - 1);
                RoutePoint next = selectedSurvey().getRecording().getRoute().getRoutePointAt(current + 1);
                if (prev.isEnabled() && next.isEnabled()) {
                    return false;
                }
            }

            // Otherwise deletion needs more than two known points, a non-empty selection and no
            // locked surveys.
            return count.get() > 2 && !selectedIndices.isEmpty() && !lockedSurveys.hasLockedSurveysAwt();
        }
        return false;
    }

    public void deactivateRoutePoint() {
        if (!isEditableRoutePointSelected()) {
            return;
        }

        try {
            // All selected indices are disabled inside one AtomicOperationCommand recorded in the
            // history; a CommandException is rethrown unchecked as ProgrammingError.
            commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> {
                for (Integer index : selectedIndices) {
                    selectedSurvey().getRecording().getRoute().disableRoutePoint(index);
                }
            }));
        } catch (CommandException ex) {
            throw new ProgrammingError(ex);
        }
    }

    public void activeSurveyRoutePointHandle() {
        if (!isEditableRoutePointSelected()) {
            return;
        }
        // The handle is set in the source before it is selected, so the selection listener sees it
        // in the new list and does not clear it.
        SurveyRoutePointHandle handle = createHandle();
        handleSource.setHandle(handle);
        handleSystem.select(handle);
    }

    private SurveyRoutePointHandle createHandle() {
        return new SurveyRoutePointHandle(selectedSurvey(), selectedIndices, commandExecutor) {
            @Override
            public void moveTo(Point<Double> point) {
                // After relocating the points, `update` is called on the handle source so the move
                // becomes visible.
                super.moveTo(point);
                handleSource.update();
            }

            @Override
            public void completeDragging() {
                // Ending a drag clears the source, so each handle lives for a single drag.
                handleSource.setHandle(null);
            }
        };
    }
}
