/*
 * Registers the crop feature with the plugin manager. The constructor only stores its services.
 * start wires them into a CropActionValidator, a CropController, a CropLayer and a CropTool, adds
 * the layer and the tool under one ID, and ties the layer controller's visibility to the layer.
 * The same CropController instance is given to both the layer and the tool, so both work with the
 * same controller state.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.SurveyManager;
import com.sellenia.support.WallService;

public class CropPlugin implements Plugin {

	/**
	 * The fully qualified class name serves as the key under which both the layer and the tool are
	 * registered.
	 */
	public static final String ID = CropPlugin.class.getName();

	/**
	 * Held only for start: heatmapSystem and analyticsService go to CropTool, mapModel goes to
	 * CropLayer, mapPresentationModel goes to both CropController and CropTool, and the other ten
	 * services go to CropActionValidator.
	 */
	private final MapModel mapModel;
	private final MapPresentationModel mapPresentationModel;
	private final AccessPointEditor accessPointService;
	private final SurveyManager surveyService;
	private final AlignmentAxisRepository alignmentAxisRepository;
	private final MapNoteRemover mapNoteService;
	private final CableNetworkEditor cableService;
	private final WallService wallService;
	private final CapacityRelatedAreaService capacityRelatedAreaService;
	private final HoleInFloorRepository holeInFloorRepository;
	private final AttenuationAreaRepository attenuationAreaRepository;
	private final CommandHistory commandExecutor;
	private final HeatmapSystem heatmapSystem;
	private final ReportingHooks analyticsService;

	public CropPlugin(MapModel mapModel, MapPresentationModel mapPresentationModel, AccessPointEditor accessPointService,
					  SurveyManager surveyService, AlignmentAxisRepository alignmentAxisRepository, MapNoteRemover mapNoteService,
					  CableNetworkEditor cableService, WallService wallService, CapacityRelatedAreaService capacityRelatedAreaService,
					  HoleInFloorRepository holeInFloorRepository, AttenuationAreaRepository attenuationAreaRepository,
					  CommandHistory commandExecutor, HeatmapSystem heatmapSystem, ReportingHooks analyticsService) {
		this.mapModel = mapModel;
		this.mapPresentationModel = mapPresentationModel;
		this.accessPointService = accessPointService;
		this.surveyService = surveyService;
		this.alignmentAxisRepository = alignmentAxisRepository;
		this.mapNoteService = mapNoteService;
		this.cableService = cableService;
		this.wallService = wallService;
		this.capacityRelatedAreaService = capacityRelatedAreaService;
		this.holeInFloorRepository = holeInFloorRepository;
		this.attenuationAreaRepository = attenuationAreaRepository;
		this.commandExecutor = commandExecutor;
		this.heatmapSystem = heatmapSystem;
		this.analyticsService = analyticsService;
	}

	@Override
	public void start(PluginManager manager) {
		// This one controller instance is handed to the tool and is also bound to the layer's
		// visibility at the end of start.
		DefaultLayerController controller = new DefaultLayerController(false);
		// The ten services are passed positionally, so their order must match the
		// CropActionValidator constructor.
		CropActionValidator validator = new CropActionValidator(
				accessPointService,
				surveyService,
				alignmentAxisRepository,
				mapNoteService,
				cableService,
				wallService,
				capacityRelatedAreaService,
				holeInFloorRepository,
				attenuationAreaRepository,
				commandExecutor
		);
		// Built before the layer because CropLayer's constructor asks it for every handle's data.
		CropController cropController = new CropController(mapPresentationModel, validator);
		// The layer is created hidden, and its constructor already builds all the handle nodes.
		CropLayer layer = new CropLayer(mapModel, cropController);
		manager.addLayer(ID, layer);
		manager.addTool(ID, new CropTool(controller, cropController, mapPresentationModel, heatmapSystem, analyticsService));
		// Bound only after the layer and the tool have been registered with the manager.
		controller.bindVisibilityToLayer(layer);
	}

}
