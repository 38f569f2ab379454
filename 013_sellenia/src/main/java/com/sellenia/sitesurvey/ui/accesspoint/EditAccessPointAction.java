/*
 * Wraps the single access point edit dialog as a menu action. The constructor only stores the
 * access point together with every service and setting the dialog needs. Each time the action
 * fires, it builds a fresh AccessPointEditView from those stored references and shows it. Because
 * no work happens until the event handler runs, the action can be created cheaply while a menu is
 * being assembled.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EditAccessPointAction extends BaseAction {

    private final AccessPoint accessPoint;
    private final CommandHistory commandExecutor;
    private final AntennaTypeRepository antennaTypeRepository;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final SystemSettings settings;
    private final NoteImageHandler noteImageHandler;
    private final ProjectService projectService;
    private final AccessPointService accessPointService;
    private final VisualizationControl visualizationControl;
    private final WindowContext parent;
    /**
     * Holds only the most recently opened view. Each trigger replaces it, so earlier dialogs are
     * not tracked here.
     */
    private AccessPointEditView accessPointEditView;


    public EditAccessPointAction(AccessPoint accessPoint, CommandHistory commandExecutor,
                                 AntennaTypeRepository antennaTypeRepository,
                                 LengthUnitSetting lengthUnitSelection,
                                 PowerUnitSetting txPowerUnitSelection,
                                 RegulatoryDomainSelection regulatoryDomainSelection,
                                 SystemSettings settings,
                                 NoteImageHandler noteImageHandler,
                                 ProjectService projectService,
                                 AccessPointService accessPointService,
                                 VisualizationControl visualizationControl,
                                 WindowContext parent) {
        // The menu text is looked up by key in the localized messages once, when the action is
        // constructed.
        super(Messages.getString("AccessPointBox.EditAp"));
        this.accessPoint = accessPoint;
        this.commandExecutor = commandExecutor;
        this.antennaTypeRepository = antennaTypeRepository;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.settings = settings;
        this.noteImageHandler = noteImageHandler;
        this.projectService = projectService;
        this.accessPointService = accessPointService;
        this.visualizationControl = visualizationControl;
        this.parent = parent;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // The ActionEvent itself is ignored. Every trigger, including a repeated one, opens a new
        // dialog instead of reusing the previous one.
        return (x) -> createViewAndShow();
    }

    private void createViewAndShow() {
        // All twelve stored references are handed over as they are. The view therefore works with
        // the same access point, service and setting objects that the menu holds.
        accessPointEditView = new AccessPointEditView(accessPoint, commandExecutor, antennaTypeRepository,
            lengthUnitSelection, txPowerUnitSelection, regulatoryDomainSelection, settings,
            noteImageHandler, projectService, accessPointService, visualizationControl, parent);
        accessPointEditView.show();
    }
}
