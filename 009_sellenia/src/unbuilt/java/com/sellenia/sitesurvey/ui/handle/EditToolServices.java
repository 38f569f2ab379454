/*
 * Bundles the services, models and controllers the edit tool needs into one holder, so they can be
 * passed around as a single object. Every field is final and set once in the constructor without
 * null checks, and every getter returns the stored reference unchanged. The class does no work
 * beyond holding and handing out these references.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.InterfererService;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.support.WallService;

public class EditToolServices {

    private final HandleSystem handleSystem;
    private final MapCoordinateModel mapCoordinateModel;
    /**
     * Typed as CommandHistory but named, and exposed through getCommandExecutor, as the command
     * executor.
     */
    private final CommandHistory commandExecutor;
    private final PositionSelector positionSelector;
    /**
     * An AccessPointEditor held under the name accessPointService; several fields below also carry
     * names that differ from their types, so look them up by getter name.
     */
    private final AccessPointEditor accessPointService;
    private final InterfererService interfererService;
    private final IAccessPointRadioConfigurationController accessPointRadioConfigurationController;
    private final SnapperController snapperController;
    private final WallService wallService;
    /**
     * An AttenuationAreaTypeManager, exposed through getAttenuationAreaService.
     */
    private final AttenuationAreaTypeManager attenuationAreaService;
    private final CapacityRelatedAreaPlugin capacityRelatedAreaPlugin;
    /**
     * An AlignmentAxisManager, exposed through getAlignmentAxisModel.
     */
    private final AlignmentAxisManager alignmentAxisModel;
    /**
     * A LengthUnitSetting, exposed through getLengthUnitSelection.
     */
    private final LengthUnitSetting lengthUnitSelection;
    /**
     * A CableNetworkEditor, exposed through getCableService.
     */
    private final CableNetworkEditor cableService;
    private final MapModel mapModel;
    private final ProjectService projectService;
    private final NoteImageHandler imageHandler;
    /**
     * A MapNoteRemover, exposed through getMapNoteService.
     */
    private final MapNoteRemover mapNoteService;

    /**
     * Arguments do not follow field order: cableService comes before alignmentAxisModel and
     * lengthUnitSelection, and mapNoteService comes before imageHandler, so callers must follow
     * this signature, not the field list. Every parameter has a distinct type, so the compiler
     * rejects any swapped pair.
     */
    public EditToolServices(HandleSystem handleSystem, MapCoordinateModel mapCoordinateModel, CommandHistory commandExecutor,
                            PositionSelector positionSelector, AccessPointEditor accessPointService,
                            InterfererService interfererService, IAccessPointRadioConfigurationController accessPointRadioConfigurationController,
                            SnapperController snapperController, WallService wallService,
                            AttenuationAreaTypeManager attenuationAreaService,
                            CapacityRelatedAreaPlugin capacityRelatedAreaPlugin, CableNetworkEditor cableService,
                            AlignmentAxisManager alignmentAxisModel, LengthUnitSetting lengthUnitSelection,
                            MapModel mapModel, ProjectService projectService, MapNoteRemover mapNoteService,
                            NoteImageHandler imageHandler) {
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
        this.projectService = projectService;
        this.mapNoteService = mapNoteService;
        this.imageHandler = imageHandler;
    }

    /**
     * Getters neither copy nor wrap, so every caller shares the same held objects.
     */
    public HandleSystem getHandleSystem() {
        return handleSystem;
    }

    public CableNetworkEditor getCableService() {
        return cableService;
    }

    public AlignmentAxisManager getAlignmentAxisModel() {
        return alignmentAxisModel;
    }

    public LengthUnitSetting getLengthUnitSelection() {
        return lengthUnitSelection;
    }

    public MapCoordinateModel getMapCoordinateModel() {
        return mapCoordinateModel;
    }

    /**
     * Hands out the CommandHistory under its executor name.
     */
    public CommandHistory getCommandExecutor() {
        return commandExecutor;
    }

    public PositionSelector getPositionSelector() {
        return positionSelector;
    }

    public IAccessPointRadioConfigurationController getAccessPointRadioConfigurationController() {
        return accessPointRadioConfigurationController;
    }

    public AccessPointEditor getAccessPointService() {
        return accessPointService;
    }

    public InterfererService getInterfererService() {
        return interfererService;
    }

    public SnapperController getSnapperController() {
        return snapperController;
    }

    public WallService getWallService() {
        return wallService;
    }

    public AttenuationAreaTypeManager getAttenuationAreaService() {
        return attenuationAreaService;
    }

    public CapacityRelatedAreaPlugin getCapacityRelatedAreaPlugin() {
        return capacityRelatedAreaPlugin;
    }

    public MapModel getMapModel() {
        return mapModel;
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    public NoteImageHandler getImageHandler() {
        return imageHandler;
    }

	/**
	 * Hands out the MapNoteRemover that was passed in as mapNoteService.
	 */
	public MapNoteRemover getMapNoteService() {
		return mapNoteService;
	}

}
