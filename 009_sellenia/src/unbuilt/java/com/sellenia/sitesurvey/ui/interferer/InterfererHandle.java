/*
 * A map handle for one interferer: it can't be moved or snapped, takes its position from the
 * candidate that created it, opens the survey inspector when clicked and yields a command that
 * removes the interferer from the service. Equality combines the service and the interferer, while
 * the hash uses the interferer alone.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.sitesurvey.ui.inspection.MarkerTool;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.InterfererService;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class InterfererHandle extends AbstractHandle {

    final Interferer interferer;
    final InterfererService interfererService;
    private final InterfererHandleCandidate interfererHandleCandidate;
    private final SurveyInspector surveyInspector;

    public InterfererHandle(InterfererService interfererService,
                            Interferer interferer, InterfererHandleCandidate interfererHandleCandidate,
                            SurveyInspector surveyInspector) {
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
    public boolean isSnappable() {
        return false;
    }

    @Override
    public Position getPosition() {
        return interfererHandleCandidate.getPosition();
    }

    /**
     * Does nothing, matching isMovable returning false.
     */
    @Override
    public void moveTo(Point<Double> targetPosition) {

    }

    public Interferer getInterferer() {
        return interferer;
    }

    /**
     * Consistent with equals, since equal handles always share an equal interferer.
     */
    @Override
    public int hashCode() {
        return interferer.hashCode();
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals an InterfererHandle.
        if (!otherObj.getClass().equals(getClass())) {
            return false;
        }
        InterfererHandle other = (InterfererHandle) otherObj;
        return other.interfererService.equals(this.interfererService)
                && other.interferer.equals(this.interferer);
    }

    @Override
    public void itemClicked() {
        // Passes this handle to MarkerTool together with the inspector given at construction.
        MarkerTool.openSurveyInspector(this, surveyInspector);
    }

    @Override
    public Command delete() {
        // The service is only called when the command is executed, not when delete is called, so a
        // collector such as InterfererDeletion can gather commands without removing anything yet.
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                interfererService.remove(interferer);
            }

            @Override
            public void undo() {
            }

            @Override
            public void redo() {
            }

        };
    }

}
