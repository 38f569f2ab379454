/*
 * Cuts the selected access points that have simulated radios. It copies them to the shared
 * EssClipboard and removes them from the domain's access point repository, as one undoable Command
 * run through the CommandHistory. The action is disabled when no selected access point has
 * simulated radios.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointAction;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.entity.BaseEntity;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class CutSelectedAccessPointsAction extends AccessPointAction {

    private final CommandHistory commandExecutor;
    final SiteSurveyDomain domain;

    public CutSelectedAccessPointsAction(SiteSurveyDomain domain, CommandHistory commandExecutor) {
        super(Messages.getString("CutAction.Name"));
        this.commandExecutor = commandExecutor;
        this.domain = domain;
    }


    @Override
    public void updateState() {
        setDisabled(accessPoints.stream().noneMatch(AccessPoint::hasSimulatedRadios));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> cut();
    }

    public void cut() {
        commandExecutor.executeQuietly(new Command() {

            // Snapshot taken once when the command is built, so undo and redo act on the same
            // points even if the selection changes later. The set drops duplicates.
            private final Collection<AccessPoint> elementsToCopy =
                accessPoints.stream().filter(AccessPoint::hasSimulatedRadios).collect(Collectors.toSet());

            @Override
            public void undo() {
                // Undo puts the points back and empties the clipboard, rather than restoring what
                // the clipboard held before the cut.
                elementsToCopy.forEach(addAccessPoint());
                EssClipboard.getInstance().clean();
            }

            @Override
            public void redo() {
                EssClipboard.getInstance().copy(elementsToCopy);
                elementsToCopy.forEach(removeAccessPoint(domain));
            }

            @Override
            public boolean isRedoable() {
                return true;
            }

            @Override
            public void execute() {
                // Same steps as redo: the clipboard's previous content is replaced by copies of
                // these points before they leave the repository.
                EssClipboard.getInstance().copy(elementsToCopy);
                elementsToCopy.forEach(removeAccessPoint(domain));
            }
        });
    }

    Consumer<BaseEntity> addAccessPoint() {
        return (entity) -> domain.getAccessPointRepository().add((AccessPoint)entity);
    }

    static Consumer<BaseEntity> removeAccessPoint(SiteSurveyDomain domain) {
        return (entity) -> domain.getAccessPointRepository().remove((AccessPoint)entity);
    }
}
