/*
 * Turns a click on the map into a selection of route points in one survey, which can then be
 * disabled or dragged through a handle. A click position goes to the edge finder, which returns
 * the nearest survey route edge. If the nearest route point on that edge lies within the selection
 * threshold, its route index is stored in selectedIndices; when both ends of the edge share a
 * position, both of their indices are stored. The edit methods read that shared selection and
 * check for locked surveys before acting. A listener on the handle system clears the handle source
 * when the handle it holds drops out of the selected handles.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.SingleHandleSource;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.TrackLayerState;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SurveyRoutePointEditingLogic {

    final SingleHandleSource handleSource;
    final HandleSystem handleSystem;
    /**
     * Route indices of the current selection. Each click clears and refills it, and
     * deactivateRoutePoint and isDeletableRoutePointSelected read it. createHandle passes it to
     * the handle, which keeps its own copy.
     */
    final Set<Integer> selectedIndices = new HashSet<Integer>();

    private static final double DEFAULT_SELECTION_THRESHOLD = 5.0;
    private final CommandHistory commandExecutor;
    private final MapPresentationModel mapPresentationModel;
    private final SurveyRouteEdgeFinder finder;
    private final double selectionThreshold;
    /**
     * Starts as a null edge built with a threshold of 0.0, so selectedSurvey has an edge to read
     * before the first click. Each call to finder.findBy replaces it.
     */
    private SurveyRouteEdge surveyRouteEdge = new NullSurveyRouteEdge(0.0);
    private final LockedSurveys lockedSurveys;

    public SurveyRoutePointEditingLogic(EntityRepository<Survey> repository, CommandHistory commandExecutor, SingleHandleSource handleSource, HandleSystem handleSystem, MapPresentationModel mapPresentationModel,
            TrackLayerState trackLayerState, LockedSurveys lockedSurveys) {
        super();
        this.commandExecutor = commandExecutor;
        this.handleSource = handleSource;
        this.handleSystem = handleSystem;
        this.mapPresentationModel = mapPresentationModel;
        this.lockedSurveys = lockedSurveys;
        this.handleSystem.addUpdateListener(createListener());
        this.selectionThreshold = DEFAULT_SELECTION_THRESHOLD;
        // The finder gets its own null edge, built with the real selection threshold, separate
        // from the 0.0 one held in surveyRouteEdge.
        this.finder = new DefaultSurveyRouteEdgeFinder(repository, mapPresentationModel, new NullSurveyRouteEdge(selectionThreshold),
                trackLayerState);
    }

    private UpdateListener createListener() {
        return new UpdateListener() {

            // Handles that were selected at the previous update. It starts empty, so the first
            // update can never report a removal.
            private List<Handle> previousHandleSelection = Collections.emptyList();

            @Override
            public void stateUpdated() {
                LinkedList<Handle> list = handleSystem
                        .selectedHandles()
                        .collect(Collectors.toCollection(LinkedList::new));
                // Clears the source only on a transition, when the held handle was selected last
                // time and is not now. Previous [h] and current [] clears it; previous [] and
                // current [] does nothing.
                if (wasHandleRemoved(list)) {
                    handleSource.setHandle(null);
                }
                previousHandleSelection = list;
            }

            private boolean wasHandleRemoved(List<Handle> list) {
                boolean contains = previousHandleSelection.contains(handleSource.getHandle());
                boolean contains1 = list.contains(handleSource.getHandle());
                return contains && !contains1;
            }
        };
    }

    public boolean isRoutePointWithinDistance(Position position, RoutePoint point) {
        // The comparison is strict, so a point exactly 5.0 presentation units away is not
        // selectable.
        return mapPresentationModel.presentationDistance(position, point.getPosition()) < selectionThreshold;
    }

    public void selectRoutePoint(Point<Double> point) {
        // Converts the screen point into a Position on the current map without applying the
        // presentation transform.
        selectRoutePoint(mapPresentationModel.createPositionWithoutTransform(point, mapPresentationModel.getMap()));
    }

    private void selectRoutePoint(Position position) {
        // Cleared first, so a click that hits nothing, or lands too far from any point, leaves the
        // selection empty.
        selectedIndices.clear();

        surveyRouteEdge = finder.findBy(position);

        if (selectedSurvey() != null) {
            RouteEdge edge = surveyRouteEdge.getEdge();
            RoutePoint point = surveyRouteEdge.nearestRoutePoint(position);
            if (isRoutePointWithinDistance(position, point)) {
                // On a zero-length edge, both ends are selected so that they move or are disabled
                // together. On any other edge, only the nearest point is selected.
                if (edge.startPosition().equals(edge.endPosition())) {
                    selectedIndices.add(selectedSurvey().getRecording().getRoute().indexOf(edge.getBegin()));
                    selectedIndices.add(selectedSurvey().getRecording().getRoute().indexOf(edge.getEnd()));
                } else {
                    selectedIndices.add(selectedSurvey().getRecording().getRoute().indexOf(point));
                }
            }
        }
    }

    Survey selectedSurvey() {
        return surveyRouteEdge.getSurvey();
    }

    public boolean isEditableRoutePointSelected() {
        // Editing needs a survey, at least one selected index, and no locked surveys.
        return selectedSurvey() != null && !selectedIndices.isEmpty()
                && !lockedSurveys.hasLockedSurveysAwt();
    }

    public boolean isDeletableRoutePointSelected() {
        if (selectedSurvey() != null) {
            // An AtomicInteger serves as a counter that the lambda can change, since a lambda
            // cannot assign a local variable.
            AtomicInteger integer = new AtomicInteger(0);
            selectedSurvey().getRecording().getRoute().routePointIterator().forEachRemaining(point -> {if (!point.getPosition().isUnknown()) {
                integer.incrementAndGet();
            };});
            // With exactly 3 points of known position, deletion is refused when the neighbours on
            // both sides of the first index the set yields are enabled. Otherwise deletion needs
            // more than 2 known points, a selection and no locks.
            if (integer.get() == 3 && !selectedIndices.isEmpty()) {
                Integer integer1 = selectedIndices.iterator().next();
                RoutePoint routePointAt = selectedSurvey().getRecording().getRoute().getRoutePointAt(integer1 - 1);
                RoutePoint routePointAt1 = selectedSurvey().getRecording().getRoute().getRoutePointAt(integer1 + 1);
                if (routePointAt.isEnabled() && routePointAt1.isEnabled()) {
                    return false;
                }
            }
            return integer.get() > 2 && !selectedIndices.isEmpty()
                    && !lockedSurveys.hasLockedSurveysAwt();
        }
        return false;
    }

    public void deactivateRoutePoint() {
        if (!isEditableRoutePointSelected()) {
            return;
        }
        try {
            // All selected indices are disabled inside one AtomicOperationCommand, so the command
            // history records them as a single step.
            commandExecutor.executeAndRecord(new AtomicOperationCommand(new Runnable() {
                @Override
                public void run() {
                    for (Integer integer : selectedIndices) {
                        selectedSurvey().getRecording().getRoute().disableRoutePoint(integer);
                    }
                }
            }));
        } catch (CommandException e) {
            // CommandException is checked, so it is rethrown as the unchecked ProgrammingError.
            throw new ProgrammingError(e);
        }
    }

    public void activeSurveyRoutePointHandle() {
        if (!isEditableRoutePointSelected()) {
            return;
        }
        SurveyRoutePointHandle handle = createHandle();
        // setHandle runs before select. The listener clears the held handle only when it leaves
        // the selection, so selecting the new handle afterwards does not clear it.
        handleSource.setHandle(handle);
        handleSystem.select(handle);
    }

    private SurveyRoutePointHandle createHandle() {
        // The handle copies the selected indices when it is created. Its moveTo refreshes the
        // handle source after relocating the points, and completeDragging removes the handle from
        // the source.
        return new SurveyRoutePointHandle(selectedSurvey(), selectedIndices, commandExecutor) {
            @Override
            public void moveTo(Point<Double> point) {
                super.moveTo(point);
                handleSource.update();
            }

            @Override
            public void completeDragging() {
                handleSource.setHandle(null);
            }
        };
    }

}
