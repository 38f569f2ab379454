/*
 * A draggable handle over one or more route points of a survey. Moving it relocates every stored
 * index to the same position, and its reported position is that of whichever index the set yields
 * first. It can never be deleted: delete returns a no-op command. Batch-change counting is
 * forwarded to the survey's context, and equality and hashing use the survey, the indices and the
 * command history.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.NoOpCommand;
import com.sellenia.survey.model.map.Position;
import com.sellenia.support.CommandHistory;

import java.util.HashSet;
import java.util.Set;

public class SurveyRoutePointHandle extends AbstractHandle {
    
    private final Survey survey;
    /**
     * The constructor copies the caller's set into this one, so later changes to that set, such as
     * the selection being cleared on the next click, do not alter this handle.
     */
    private final Set<Integer> routePointIndices = new HashSet<>();
    private final CommandHistory commandExecutor;

    public SurveyRoutePointHandle(Survey survey, Set<Integer> routePointIndices, CommandHistory commandExecutor) {
        if (survey == null) {
            throw new IllegalArgumentException("survey == null");
        }
        if (commandExecutor == null) {
            throw new IllegalArgumentException("commandExecutor == null");
        }
        this.commandExecutor = commandExecutor;
        this.routePointIndices.addAll(routePointIndices);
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
        // The target is built on the same map as the current position. Every index is then moved
        // to it, so several points end up stacked at one spot.
        Position position = getPosition().createPositionOnSameMap(point);
        Route route = survey.getRecording().getRoute();
        for (Integer integer : routePointIndices) {
            route.relocateRoutePoint(integer, position);
        }
    }

    @Override
    public Position getPosition() {
        // Uses the first element the HashSet iterator yields. An empty index set makes next()
        // throw NoSuchElementException.
        return survey.getRecording().getRoute().getRoutePointAt(routePointIndices.iterator().next()).getPosition();
    }
    
    public Survey getSurvey() {
        return survey;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((commandExecutor == null) ? 0 : commandExecutor.hashCode());
        result = prime * result + ((routePointIndices == null) ? 0 : routePointIndices.hashCode());
        result = prime * result + ((survey == null) ? 0 : survey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an anonymous subclass, such as the one made in
        // createHandle, never equals a plain SurveyRoutePointHandle that has the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SurveyRoutePointHandle other = (SurveyRoutePointHandle)obj;
        if (commandExecutor == null) {
            if (other.commandExecutor != null) {
                return false;
            }
        }
        else if (!commandExecutor.equals(other.commandExecutor)) {
            return false;
        }
        if (routePointIndices == null) {
            if (other.routePointIndices != null) {
                return false;
            }
        }
        else if (!routePointIndices.equals(other.routePointIndices)) {
            return false;
        }
        if (survey == null) {
            if (other.survey != null) {
                return false;
            }
        }
        else if (!survey.equals(other.survey)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Indices {3, 4} produce "<SurveyRoutePointHandle: 3, 4>", in the set's iteration order.
        for (Integer integer : routePointIndices) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(integer.toString());
        }
        return "<SurveyRoutePointHandle: " + builder.toString() + ">";
    }

    @Override
    public void incrementBatchChange() {
        // Batch counting goes to the survey's context, so nesting depends on increments and
        // decrements being matched.
        survey.getContext().incrementBatchChange();
    }
    
    @Override
    public void decrementBatchChange() {
        survey.getContext().decrementBatchChange();
    }
    
}
