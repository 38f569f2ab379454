/*
 * A drag handle over one or more route points of a survey recording that share a position.
 * `moveTo` relocates every stored index to one new position on the same map as the current
 * position. `getPosition` reads the point at the first index in set iteration order. The handle
 * cannot be deleted, and batch-change counting is delegated to the survey context. Equality
 * compares the command executor, the index set and the survey.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.NoOpCommand;
import com.sellenia.survey.model.map.Position;

import java.util.HashSet;
import java.util.Set;

public class SurveyRoutePointHandle
        extends AbstractHandle {

    private final Survey survey;
    /**
     * A private copy of the indices, so clearing the caller's set later (as the editing logic does
     * on each new selection) does not change this handle.
     */
    private final Set<Integer> routePointIndices = new HashSet<Integer>();
    private final CommandHistory commandExecutor;

    public SurveyRoutePointHandle(Survey survey, Set<Integer> routePointIndexSet, CommandHistory commandExecutor) {
        // Survey and executor must be non-null. The index set must also be non-null for `addAll`,
        // and non-empty for `getPosition`.
        if (survey == null) {
            throw new IllegalArgumentException("survey == null");
        }
        if (commandExecutor == null) {
            throw new IllegalArgumentException("commandExecutor == null");
        }
        this.commandExecutor = commandExecutor;
        this.routePointIndices.addAll(routePointIndexSet);
        this.survey = survey;
    }

    @Override
    public Command delete() {
        return new NoOpCommand();
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public void moveTo(Point<Double> point) {
        // The new position is built on the map of the current position, and every index gets the
        // same one, so coincident points stay coincident.
        Position p = getPosition().createPositionOnSameMap(point);
        Route route = this.survey.getRecording().getRoute();
        for (Integer index : this.routePointIndices) {
            route.relocateRoutePoint(index, p);
        }
    }


    @Override
    public Position getPosition() {
        // Takes the first index the set yields, which relies on all stored points sharing one
        // position.
        return this.survey.getRecording().getRoute().getRoutePointAt(this.routePointIndices.iterator().next()).getPosition();
    }


    public Survey getSurvey() {
        return this.survey;
    }


    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Combines the same three fields that `equals` compares, each step multiplying by 31.
        result = 31 * result + ((this.commandExecutor == null) ? 0 : this.commandExecutor.hashCode());
        result = 31 * result + ((this.routePointIndices == null) ? 0 : this.routePointIndices.hashCode());
        result = 31 * result + ((this.survey == null) ? 0 : this.survey.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of the anonymous subclass created by the editing
        // logic never equals a plain SurveyRoutePointHandle.
        if (getClass() != obj.getClass())
            return false;
        SurveyRoutePointHandle other = (SurveyRoutePointHandle) obj;
        if (this.commandExecutor == null) {
            if (other.commandExecutor != null)
                return false;
        } else if (!this.commandExecutor.equals(other.commandExecutor))
            return false;
        if (this.routePointIndices == null) {
            if (other.routePointIndices != null)
                return false;
        } else if (!this.routePointIndices.equals(other.routePointIndices))
            return false;
        if (this.survey == null) {
            if (other.survey != null)
                return false;
        } else if (!this.survey.equals(other.survey))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // For example, indices {3, 4} give "<SurveyRoutePointHandle: 3, 4>", in HashSet iteration
        // order.
        StringBuilder sb = new StringBuilder();
        for (Integer index : this.routePointIndices) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(index.toString());
        }
        return "<SurveyRoutePointHandle: " + sb.toString() + ">";
    }

    @Override
    public void incrementBatchChange() {
        // Batch-change counting is forwarded to the context of the survey this handle edits.
        this.survey.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        this.survey.getContext().decrementBatchChange();
    }

}
