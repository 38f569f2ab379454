/*
 * Lets a user pick a recorded route point near a click, then disable it or drag it through a
 * handle. selectRoutePoint asks the edge finder for the closest survey route edge and stores it,
 * along with the index of its nearer endpoint when that endpoint is within the selection
 * threshold. The other public methods act on that stored selection, so selectRoutePoint must run
 * first. Disabling runs as one command on the executor; dragging installs a SurveyRoutePointHandle
 * in the shared handle source and selects it in the handle system. A listener on the handle system
 * clears the handle source once its handle drops out of the selection.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.graphics.route.SurveyVisibilityModel;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.SingleHandleSource;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SurveyRoutePointEditingLogic {

    /**
     * Largest distance, as measured by presentationDistance, between a click and a route point for
     * the point to be selectable.
     */
    private static final double DEFAULT_SELECTION_THRESHOLD = 5.0;

    private final CommandExecutor commandExecutor;
    private final SingleHandleSource handleSource;
    private final HandleSystem handleSystem;
    private final MapPresentationModel mapPresentationModel;

    private final SurveyRouteEdgeFinder finder;
    private final double selectionThreshold;
    /**
     * Last edge found by selectRoutePoint. It starts as a NullSurveyRouteEdge so that
     * selectedSurvey can be called before any selection.
     */
    private SurveyRouteEdge surveyRouteEdge = new NullSurveyRouteEdge(0.0d);
    /**
     * Position of the selected point in its survey's route, or -1 when the nearest endpoint was
     * too far. Read only together with selectedSurvey().
     */
    private int index;

    public SurveyRoutePointEditingLogic(SurveyRepository surveyRepository,
            CommandExecutor commandExecutor,
            SingleHandleSource handleSource,
            HandleSystem handleSystem,
            MapPresentationModel mapPresentationModel,
            SurveyVisibilityModel surveyVisibilityModel) {
        this.commandExecutor = commandExecutor;
        this.handleSource = handleSource;
        this.handleSystem = handleSystem;
        this.mapPresentationModel = mapPresentationModel;
        // Registered in the constructor, so the listener sees every selection change from creation
        // on.
        this.handleSystem.addUpdateListener(createListener());

        this.selectionThreshold = DEFAULT_SELECTION_THRESHOLD;
        // The finder gets its own null edge carrying the selection threshold, separate from the
        // 0.0 one used as the field's initial value.
        this.finder = new DefaultSurveyRouteEdgeFinder(surveyRepository,
                mapPresentationModel, new NullSurveyRouteEdge(selectionThreshold), surveyVisibilityModel);
    }

    private UpdateListener createListener() {
        return new UpdateListener() {
            // Starts empty, so the first update cannot report a removal.
            private List<Handle> previousHandleSelection = Collections.emptyList();

            @Override
            public void stateUpdated() {
                LinkedList<Handle> currentSelection = CollectionUtils.linkedListFrom(handleSystem.selectedHandles());
                // Clears the source only on a transition: the held handle was selected at the last
                // update and is not now. A handle that was never selected triggers nothing.
                if (wasHandleRemoved(currentSelection)) {
                    handleSource.setHandle(null);
                }
                previousHandleSelection = currentSelection;
            }

            private boolean wasHandleRemoved(List<Handle> currentSelection) {
                boolean previousSelectionContainsHandle = previousHandleSelection.contains(handleSource.getHandle());
                boolean currentSelectionContainsHandle = currentSelection.contains(handleSource.getHandle());
                return previousSelectionContainsHandle && !currentSelectionContainsHandle;
            }
        };
    }

    public boolean isRoutePointWithinDistance(Position position,
            RoutePoint routePoint) {
        // Strict comparison: with the default threshold, a point exactly 5.0 away is not within
        // distance.
        return this.mapPresentationModel.presentationDistance(position,
                routePoint.getPosition()) < selectionThreshold;
    }

    public void selectRoutePoint(Point<Double> point) {
        selectRoutePoint(this.mapPresentationModel.createPosition(point));
    }

    private void selectRoutePoint(Position position) {
        surveyRouteEdge = finder.findBy(position);
        // If the found edge has no survey, index keeps its old value, but
        // isEditableRoutePointSelected still returns false because it checks the survey first.
        if (selectedSurvey() != null) {
            final RoutePoint routePoint = surveyRouteEdge.nearestRoutePoint(position);
            if (isRoutePointWithinDistance(position, routePoint)) {
                // A nearer endpoint 3.0 away passes the 5.0 threshold, and its position in the
                // route becomes the index.
                index = selectedSurvey().getRecording().getRoute().indexOf(routePoint);
            }
            else {
                index = -1;
            }
        }
    }

    private Survey selectedSurvey() {
        return surveyRouteEdge.getSurvey();
    }

    public boolean isEditableRoutePointSelected() {
        return selectedSurvey() != null && index >= 0;
    }

    public void deactivateRoutePoint() {
        if (!isEditableRoutePointSelected()) {
            return;
        }

        try {
            // The runnable reads selectedSurvey() and index when the executor runs it, not when it
            // is created.
            commandExecutor.execute(new AtomicOperationCommand(new Runnable() {
                @Override
                public void run() {
                    selectedSurvey().getRecording().getRoute().disableRoutePoint(index);
                }
            }));
        } catch (CommandException ex) {
            // This should not happen...
            throw new ProgrammingError(ex);
        }
    }

    public void activeSurveyRoutePointHandle() {
        if (!isEditableRoutePointSelected()) {
            return;
        }

        // A new handle is made on each call and installed in the source before it is selected, so
        // the selection listener sees the handle the source already holds.
        final SurveyRoutePointHandle handle = createHandle();
        handleSource.setHandle(handle);
        handleSystem.select(handle);
    }

    private SurveyRoutePointHandle createHandle() {
        return new SurveyRoutePointHandle(selectedSurvey(), index,
                commandExecutor) {

            @Override
            public void moveTo(Point<Double> point) {
                // After the base move, the source is told to update, so the moved position is
                // refreshed on every step of the drag.
                super.moveTo(point);
                handleSource.update();
            }

            @Override
            public void completeMoving() {
                // Ending a drag only clears the handle from the source; the base completeMoving is
                // not called.
                handleSource.setHandle(null);
            }
        };
    }
}
