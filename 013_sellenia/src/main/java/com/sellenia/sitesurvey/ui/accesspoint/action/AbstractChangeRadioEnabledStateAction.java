/*
 * Base for actions that switch the selected radios on or off as one undoable command. The
 * constructor subscribes to changes in the selected-radio set and to access point updates in the
 * repository. Each of those events re-runs updateEnabledState, which asks the subclass's
 * shouldActionBeEnabled whether the current selection qualifies. Firing the action asks the
 * subclass for an AtomicOperationCommand and hands it to the CommandHistory, which runs and
 * records it.
 */
package com.sellenia.sitesurvey.ui.accesspoint.action;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ErrorReporter;

import java.util.List;

import org.controlsfx.control.action.Action;

public abstract class AbstractChangeRadioEnabledStateAction extends Action {

    protected final AccessPointService accessPointService;
    private final CommandHistory commandExecutor;

    public AbstractChangeRadioEnabledStateAction(String name, AccessPointService accessPointService, CommandHistory commandExecutor) {
        super(name);

        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;

        // Selection changes and repository updates both trigger the same recomputation, so the
        // action's availability follows edits to radios as well as changes of selection.
        final UpdateListener selectedMembersUpdateListener = createUpdateListener();
        this.accessPointService.getSelectedRadios().addUpdateListener(selectedMembersUpdateListener);

        this.accessPointService.getAccessPointRepository().addListener(new BaseRepositoryListener<AccessPoint>() {
            @Override
            public void elementUpdated(AccessPoint previous, String property) {
                updateEnabledState();
            }
        });

        // Routes the ControlsFX event to actionPerformed, so firing the action and calling
        // actionPerformed directly take the same path.
        setEventHandler((event)-> actionPerformed());

        // Initial evaluation, so the disabled state matches the selection present at construction.
        // This calls the subclass override from the superclass constructor, before subclass fields
        // are set, so overrides must not rely on them.
        updateEnabledState();
    }

    private UpdateListener createUpdateListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateEnabledState();
            }
        };
    }

    protected abstract boolean shouldActionBeEnabled(List<Radio> radios);

    protected abstract AtomicOperationCommand createAtomicCombineCommand();
    
    /**
     * Reads the live selection on every call rather than caching it, so the result reflects
     * whichever change triggered it.
     */
    void updateEnabledState() {
        List<Radio> selectedRadios = accessPointService.getSelectedRadios().listMembers();
        boolean actionEnabled = shouldActionBeEnabled(selectedRadios);
        
        setDisabled(!actionEnabled);
    }

    /**
     * Both creating and executing the command happen inside the runnable passed to runInAwtThread.
     */
    public void actionPerformed() {
        SwingUtilitiesSellenia.runInAwtThread(()-> {
            try {
                AtomicOperationCommand combineCommand = createAtomicCombineCommand();
                commandExecutor.executeAndRecord(combineCommand);
            } catch (Exception ex) {
                ErrorReporter.INSTANCE.report(ex);
            }
        });
    }
}
