/*
 * Opens editors for the action's access point. The button handler and showNotesEdit each build a
 * fresh AccessPointEditView from the injected services plus the inherited accessPoint and parent.
 * The view then shows either the main access point editor or the notes editor.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EditAccessPointAction extends AccessPointAction {

    /**
     * These dependencies are held only to be forwarded to each new AccessPointEditView.
     */
    private final CommandHistory commandExecutor;
    private final AntennaTypeRepository antennaTypeRepository;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final SystemSettings settings;
    private final NoteImageHandler noteImageHandler;
    private final ProjectService projectService;
    private final AccessPointEditor accessPointService;
    private final ReportingHooks analyticsService;
    /**
     * createView replaces this on every show, so it holds only the most recent editor.
     */
    private AccessPointEditView view;

    public EditAccessPointAction(CommandHistory commandExecutor,
                                 AntennaTypeRepository antennaTypeRepository,
                                 LengthUnitSetting lengthUnitSelection,
                                 PowerUnitSetting txPowerUnitSelection,
                                 RegulatoryDomainSelection regulatoryDomainSelection,
                                 SystemSettings settings,
                                 NoteImageHandler noteImageHandler,
                                 ProjectService projectService,
                                 AccessPointEditor accessPointService,
                                 ReportingHooks analyticsService) {
        super(Messages.getString("DefaultPlanningView.EditButtonText"));
        this.commandExecutor = commandExecutor;
        this.antennaTypeRepository = antennaTypeRepository;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.settings = settings;
        this.noteImageHandler = noteImageHandler;
        this.projectService = projectService;
        this.accessPointService = accessPointService;
        this.analyticsService = analyticsService;
    }

    /**
     * accessPoint and parent are read when this method runs, so the view uses whichever access
     * point the action holds at that moment, not at construction.
     */
    private void createView() {
        view = new AccessPointEditView(this.accessPoint,
            commandExecutor,
            antennaTypeRepository,
            lengthUnitSelection,
            txPowerUnitSelection,
            regulatoryDomainSelection,
            settings,
            noteImageHandler,
            projectService,
            accessPointService,
            analyticsService,
            parent);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            showEdit();
        };
    }

    /**
     * createView must come first; otherwise view is null on first use, or it still belongs to an
     * earlier access point.
     */
    private void showEdit() {
        createView();
        view.showApEdit();
    }

    /**
     * Opens the notes editor directly, building a new view in the same way the button handler
     * does.
     */
    public void showNotesEdit() {
        createView();
        view.showNotesEdit();
    }
}
