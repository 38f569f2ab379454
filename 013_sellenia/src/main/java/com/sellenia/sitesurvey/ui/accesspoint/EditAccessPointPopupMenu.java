/*
 * Adds access point entries to the map's right-click menu for the clicked point. It converts the
 * view point to a map position, asks the RadioFinder for radios of the repository at that
 * position, and sorts them with RadioComparator. If any radio is found, it adds one of two
 * entries: a multi-edit entry when more than one access point is selected, or otherwise a single
 * edit entry for the owner of the first sorted radio. Afterwards each simulated radio at the point
 * is passed to a RightClickRadioItemCreator bound to the same builder.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioComparator;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/*
 * This may produce "Edit Access point" entries into the right click menu
 */
public class EditAccessPointPopupMenu implements PointBasedPopupMenuContributor {

    /**
     * Collaborators kept only to be passed into the actions and the item creator built on each
     * right-click. Nothing here reassigns or changes them.
     */
    private final AccessPointService accessPointService;
    private final MapPresentationModel mapPresentationModel;
    private final RadioFinder radioFinder;
    private final LayerController radiosLayerController;
    private final CommandHistory commandExecutor;
    private final PowerUnitSetting txPowerUnitSelection;
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final LengthUnitSetting lengthUnitSelection;
    private final AntennaTypeRepository antennaTypeRepository;
    private final SystemSettings systemSettings;
    private final RegulatoryDomainSelection regDomainSelection;
    private final HeatmapSystem heatmapSystem;


    public EditAccessPointPopupMenu(AccessPointService accessPointService,
                                    MapPresentationModel mapPresentationModel,
                                    LayerController radiosLayerController,
                                    CommandHistory commandExecutor,
                                    PowerUnitSetting txPowerUnitSelection,
                                    NoteImageHandler imageHandler,
                                    LayerController accessPointLayerController,
                                    ProjectService projectService,
                                    RadioFinder radioFinder,
                                    LengthUnitSetting lengthUnitSelection,
                                    AntennaTypeRepository antennaTypeRepository,
                                    SystemSettings systemSettings,
                                    RegulatoryDomainSelection regDomainSelection,
                                    HeatmapSystem heatmapSystem) {
        this.accessPointService = accessPointService;
        this.mapPresentationModel = mapPresentationModel;
        this.radiosLayerController = radiosLayerController;
        this.commandExecutor = commandExecutor;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.radioFinder = radioFinder;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.lengthUnitSelection = lengthUnitSelection;
        this.antennaTypeRepository = antennaTypeRepository;
        this.systemSettings = systemSettings;
        this.regDomainSelection = regDomainSelection;
        this.heatmapSystem = heatmapSystem;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, Point<Double> pointOnView) {
        // Returning here means a hidden radios layer contributes nothing at all: neither the edit
        // entries nor the per-radio items below.
        if (!radiosLayerController.isLayerVisible()) {
            return;
        }

        // The current map converts the view-space point into a map Position. Radio lookup then
        // works in map coordinates rather than pixels.
        Position pos = mapPresentationModel.getMap().createPosition(pointOnView);
        // Sorting decides which radio counts as first. With radios A and B under the cursor,
        // whichever RadioComparator places first supplies the access point that the single edit
        // entry opens. The sorted order is also the order in which simulated radios reach the item
        // creator.
        List<Radio> radios = radioFinder.find(pos, accessPointService.getAccessPointRepository()).stream()
            .sorted(new RadioComparator())
            .collect(Collectors.toList());
        // Read from the global selection, not from the clicked point. Selecting three access
        // points and right-clicking over any radio gives the multi-edit entry, even if the clicked
        // radio's access point is not among the three.
        Set<AccessPoint> selectedAPs = accessPointService.getSelectedRadios().getAccessPoints();

        // The parent window for the dialogs is resolved from the builder's parent node.
        WindowContext window = WindowContext.getWindowParentForNode(builder.getParent());
        // With no radio under the point, no edit entry is added, even when access points are
        // selected.
        if (radios.size() > 0) {
            // Zero or one selected access point falls to the single edit case. Two or more switch
            // to the multi-edit action, which reads the selection itself when it runs.
            if (selectedAPs.size() > 1) {
                builder.beginGroup();
                builder.add(new EditMultipleAccessPointsAction(accessPointService, window,
                    commandExecutor, lengthUnitSelection, txPowerUnitSelection, regDomainSelection,
                    antennaTypeRepository, systemSettings));
                builder.endGroup();
            } else {
                // radios is non-empty here, so index 0 exists. The owner of the first radio after
                // sorting is the access point that gets edited.
                AccessPoint selectedAp = radios.get(0).getOwner();
                EditAccessPointAction editAction = new EditAccessPointAction(
                    selectedAp,
                    commandExecutor,
                    antennaTypeRepository,
                    lengthUnitSelection,
                    txPowerUnitSelection,
                    regDomainSelection,
                    systemSettings,
                    imageHandler,
                    projectService,
                    accessPointService,
                    heatmapSystem.getVisualizationState(),
                    window);
                builder.beginGroup();
                builder.add(editAction);
                builder.endGroup();
            }
        }

        // Created after the edit entries, so any items it adds to the builder come after them.
        RightClickRadioItemCreator radioItemCreator = new RightClickRadioItemCreator(builder,
            commandExecutor, antennaTypeRepository, txPowerUnitSelection, lengthUnitSelection,
            regDomainSelection, systemSettings, imageHandler, projectService,
            accessPointService, heatmapSystem);
        for (Radio r : radios) {
            // Only simulated radios are passed on; measured radios at the point get nothing from
            // this loop.
            if (r instanceof SimulatedRadio) {
                radioItemCreator.createRadioEnabledStateChangeMessage(r);
            }
        }
    }
}
