/*
 * Holds the services, models and controllers the edit tool and its helpers need; all are passed in
 * once through the constructor and handed back unchanged by the getters. Every field is final and
 * there are no setters, so an instance keeps the same references for its whole life. None of the
 * arguments is checked for null.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;

public class EditToolServices {

    private final HandleSystem handleSystem;
    private final MapCoordinateModel mapCoordinateModel;
    /**
     * Stored under the name commandExecutor although its type is CommandHistory;
     * getCommandExecutor returns this same object.
     */
    private final CommandHistory commandExecutor;
    private final PositionSelector positionSelector;
    private final AccessPointService accessPointService;
    /**
     * Named interfererService but typed InterfererSelectionManager; getInterfererService returns
     * it as that type.
     */
    private final InterfererSelectionManager interfererService;
    private final IAccessPointRadioConfigurationController accessPointRadioConfigurationController;
    private final SnapperController snapperController;
    private final WallService wallService;
    /**
     * Named attenuationAreaService but typed AttenuationAreaManager, and returned as such by
     * getAttenuationAreaService.
     */
    private final AttenuationAreaManager attenuationAreaService;
    private final CapacityRelatedAreaPlugin capacityRelatedAreaPlugin;
    private final AlignmentAxisModel alignmentAxisModel;
    /**
     * Named lengthUnitSelection but typed LengthUnitSetting; getLengthUnitSelection returns it
     * unchanged.
     */
    private final LengthUnitSetting lengthUnitSelection;
    private final CableService cableService;
    private final MapModel mapModel;

    /**
     * Parameter order differs from field order: cableService comes after capacityRelatedAreaPlugin
     * and before alignmentAxisModel, and mapModel is last. Positional callers must follow this
     * order, and since several parameters could share a type only by accident, a swap between
     * differently typed ones fails to compile while the order itself is not otherwise checked.
     */
    public EditToolServices(
            HandleSystem handleSystem, 
            MapCoordinateModel mapCoordinateModel,
            CommandHistory commandExecutor,
            PositionSelector positionSelector,
            AccessPointService accessPointService,
            InterfererSelectionManager interfererService,
            IAccessPointRadioConfigurationController accessPointRadioConfigurationController,
            SnapperController snapperController,
            WallService wallService,
            AttenuationAreaManager attenuationAreaService,
            CapacityRelatedAreaPlugin capacityRelatedAreaPlugin,
            CableService cableService,
            AlignmentAxisModel alignmentAxisModel,
            LengthUnitSetting lengthUnitSelection,
            MapModel mapModel) 
    {
        this.handleSystem = handleSystem;
        this.mapCoordinateModel = mapCoordinateModel;
        this.commandExecutor = commandExecutor;
        this.positionSelector = positionSelector;
        this.accessPointService = accessPointService;
        this.interfererService = interfererService;
        this.accessPointRadioConfigurationController = accessPointRadioConfigurationController;
        this.snapperController = snapperController;
        this.wallService = wallService;
        this.attenuationAreaService = attenuationAreaService;
        this.capacityRelatedAreaPlugin = capacityRelatedAreaPlugin;
        this.cableService = cableService;
        this.alignmentAxisModel = alignmentAxisModel;
        this.lengthUnitSelection = lengthUnitSelection;
        this.mapModel = mapModel;
    }

    public HandleSystem getHandleSystem() {
        return handleSystem;
    }

    public CableService getCableService() {
        return cableService;
    }

    public AlignmentAxisModel getAlignmentAxisModel() {
        return alignmentAxisModel;
    }

    public LengthUnitSetting getLengthUnitSelection() {
        return lengthUnitSelection;
    }

    public MapCoordinateModel getMapCoordinateModel() {
        return mapCoordinateModel;
    }

    public CommandHistory getCommandExecutor() {
        return commandExecutor;
    }

    public PositionSelector getPositionSelector() {
        return positionSelector;
    }

    public IAccessPointRadioConfigurationController getAccessPointRadioConfigurationController(){
        return accessPointRadioConfigurationController;
    }

    public AccessPointService getAccessPointService() {
        return accessPointService;
    }

    public InterfererSelectionManager getInterfererService() {
        return interfererService;
    }

    public SnapperController getSnapperController() {
        return snapperController;
    }

    public WallService getWallService() {
        return wallService;
    }

    public AttenuationAreaManager getAttenuationAreaService() {
        return attenuationAreaService;
    }

    public CapacityRelatedAreaPlugin getCapacityRelatedAreaPlugin() {
        return capacityRelatedAreaPlugin;
    }

    public MapModel getMapModel() {
        return mapModel;
    }
}
