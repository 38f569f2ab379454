/*
 * Cuts the access points that own the selected simulated radios. Inside a recorded command it
 * copies them to the shared clipboard and removes them from the domain's access point repository.
 * The action is disabled whenever no simulated radio is selected. Undo adds the same access point
 * objects back and empties the clipboard, while redo copies and removes them again.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.BaseEntity;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.controlsfx.control.action.Action;

public class CutSelectedAccessPointsAction extends Action {
    private static final long serialVersionUID = -4128390226417431342L;
    final AccessPointService accessPointService;
    private final CommandHistory commandExecutor;
    final SiteSurveyDomain domain;

    public CutSelectedAccessPointsAction(AccessPointService accessPointService,
            SiteSurveyDomain domain, CommandHistory commandExecutor) {
        super(Messages.getString("CutSelectedAccessPointsAction.Name"));
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
        this.domain = domain;
        setDisabled(!accessPointService.hasSimulatedSelected());

        // Re-evaluated on each radio selection change so the action follows the selection.
        accessPointService.getSelectedRadios()
                .addUpdateListener(() -> {
                    setDisabled(!accessPointService.hasSimulatedSelected());
                });
        setEventHandler(actionEvent -> actionPerformed());
    }

    public void actionPerformed() {
        // The command, and with it the snapshot of the selection, is built only when the deferred
        // task runs on the Swing event thread, not at the moment the action fires.
        SwingUtilities.invokeLater(() -> {
            commandExecutor.executeAndRecordQuietly(new Command() {

                // A raw Collection holding each owner once. Every element is later cast to
                // AccessPoint, so an element of any other type throws ClassCastException.
                private final Collection elementsToCopy = accessPointService.getSelectedRadios()
                        .members()
                        .filter(Radio::isSimulated)
                        .map(Radio::getOwner)
                        .collect(Collectors.toSet());

                @Override
                public void undo() {
                    // Re-adds the original objects that execute removed, while the clipboard holds
                    // the results of their copy() calls; clean then empties the clipboard.
                    elementsToCopy.forEach(addAccessPoint());
                    EssClipboard.getInstance().clean();
                }

                @Override
                public void redo() {
                    EssClipboard.getInstance().copy(elementsToCopy);
                    // Copies before removing, in the same order as execute.
                    elementsToCopy.forEach(removeAccessPoint(domain));
                }

                @Override
                public boolean isRedoable() {
                    return true;
                }

                @Override
                public void execute() throws CommandException {
                    EssClipboard.getInstance().copy(elementsToCopy);
                    elementsToCopy.forEach(removeAccessPoint(domain));
                }
            });
        });
    }

    /**
     * An instance method because it reads the domain field, whereas removeAccessPoint is static
     * and takes the domain as an argument.
     */
    Consumer<BaseEntity> addAccessPoint() {
        return baseEntity -> domain.getAccessPointRepository().add((AccessPoint) baseEntity);
    }

    static Consumer<BaseEntity> removeAccessPoint(SiteSurveyDomain domain) {
        return baseEntity -> {
            final AccessPoint accessPoint = (AccessPoint) baseEntity;
            domain.getAccessPointRepository().remove(accessPoint);
        };
    }
}
