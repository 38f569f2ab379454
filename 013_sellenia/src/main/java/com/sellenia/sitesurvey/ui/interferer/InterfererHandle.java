/*
 * Wraps one placed interferer as a map handle that cannot be moved or snapped. Its position comes
 * from the candidate that created it. A click opens the survey inspector, and delete builds a
 * command that removes the interferer through the selection manager. Equality and hashing follow
 * the wrapped interferer, so handles rebuilt for the same interferer and manager compare equal.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.sitesurvey.ui.inspection.InspectorTool;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.map.Position;

public class InterfererHandle extends AbstractHandle {

    final InterfererSelectionManager interfererService;
    final Interferer interferer;
    private final InterfererHandleCandidate interfererHandleCandidate;
    private final SurveyInspector surveyInspector;

    public InterfererHandle(InterfererSelectionManager interfererService, Interferer interferer, InterfererHandleCandidate interfererHandleCandidate, SurveyInspector surveyInspector) {

        this.interfererService = interfererService;
        this.interferer = interferer;
        this.interfererHandleCandidate = interfererHandleCandidate;
        this.surveyInspector = surveyInspector;
    }


    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public Position getPosition() {
        // The position is looked up through the candidate on each call, which reads it from the
        // interferer, so this handle stores no position of its own.
        return interfererHandleCandidate.getPosition();
    }

    @Override
    public boolean isSnappable() {
        return false;
    }

    /**
     * Does nothing, which matches isMovable returning false.
     */
    @Override
    public void moveTo(Point<Double> point) {
    }

    public Interferer getInterferer() {
        return interferer;
    }

    /**
     * Only the interferer is hashed, and equals also requires equal interferers, so equal handles
     * always share a hash code.
     */
    @Override
    public int hashCode() {
        return interferer.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so an instance of a subclass is never equal to a plain
        // handle.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        final InterfererHandle other = (InterfererHandle) obj;
        // Both the selection manager and the interferer must be equal for two handles to match.
        return other.interfererService.equals(this.interfererService) && other.interferer.equals(this.interferer);
    }

    @Override
    public Command delete() {
        // Creating the command changes nothing by itself; the interferer is removed only when a
        // caller executes it.
        return new AbstractCommand() {
            @Override
            public void execute() {
                interfererService.removeInterferer(interferer);
            }

            @Override
            public void undo() {
            }

            @Override
            public void redo() {
            }
        };
    }

    @Override
    public void itemClicked() {
        InspectorTool.openSurveyInspector(this, surveyInspector);
    }

}
