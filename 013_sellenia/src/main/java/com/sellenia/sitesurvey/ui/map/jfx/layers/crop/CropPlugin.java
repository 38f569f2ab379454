/*
 * Wires the crop feature into the plugin system. The constructor only stores the map models and
 * services it is given. start creates the working objects in order: a CropActionValidator built
 * from the repositories, services and command history, then a CropController built from the
 * presentation model, that validator and the command history. It then builds a CropLayer and a
 * CropTool, which both receive that same controller. The layer and the tool are registered under
 * the same ID. The layer controller that the tool holds is bound to the layer's visibility after
 * both have been registered.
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
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.accesspoint.WallService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.CableService;

// START SUPPRESS MaximumLineLength
public class CropPlugin implements Plugin {
// END SUPPRESS MaximumLineLength

  public static final String ID = CropPlugin.class.getName();
  /**
   * Used only to build the CropLayer.
   */
  private final MapModel mapModel;
  private final MapPresentationModel mapPresentationModel;
  /**
   * This field and the ones after it, down to commandExecutor, exist to build the
   * CropActionValidator. commandExecutor also goes to the CropController.
   */
  private final AccessPointService accessPointService;
  private final SurveyRepositorySync surveyService;
  private final AlignmentAxisRepository alignmentAxisRepository;
  private final PictureNoteManager pictureNoteService;
  private final CableService cableService;
  private final WallService wallService;
  private final CapacityRelatedAreaService capacityRelatedAreaService;
  private final HoleInFloorRepository holeInFloorRepository;
  private final AttenuationAreaRepository attenuationAreaRepository;
  private final CommandHistory commandExecutor;
  /**
   * This field and analyticsService are passed only to the CropTool.
   */
  private final HeatmapSystem heatmapSystem;
  private final AnalyticsHandler analyticsService;

  // START SUPPRESS ParameterNumber
  public CropPlugin(MapModel mapModel, MapPresentationModel mapPresentationModel,
      AccessPointService accessPointService, SurveyRepositorySync surveyService,
      AlignmentAxisRepository alignmentAxisRepository,
      PictureNoteManager pictureNoteService, CableService cableService, WallService wallService,
      CapacityRelatedAreaService capacityRelatedAreaService,
      HoleInFloorRepository holeInFloorRepository,
      AttenuationAreaRepository attenuationAreaRepository,
      CommandHistory commandExecutor, HeatmapSystem heatmapSystem,
      AnalyticsHandler analyticsService) {
    // END SUPPRESS ParameterNumber
    this.mapModel = mapModel;
    // Only stores references here; no crop objects exist until start runs.
    this.mapPresentationModel = mapPresentationModel;
    this.accessPointService = accessPointService;
    this.surveyService = surveyService;
    this.alignmentAxisRepository = alignmentAxisRepository;
    this.pictureNoteService = pictureNoteService;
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
  public void start(PluginManager pluginManager) {
    // Created first so the tool can receive it, and bound to the layer only at the end of start.
    DefaultLayerController layerController = new DefaultLayerController(false);
    CropActionValidator cropActionValidator = new CropActionValidator(accessPointService,
        surveyService, alignmentAxisRepository, pictureNoteService, cableService, wallService,
        capacityRelatedAreaService, holeInFloorRepository, attenuationAreaRepository,
        commandExecutor);
    // This single controller is shared by the layer and the tool, so both work on the same crop
    // state.
    CropController cropController = new CropController(mapPresentationModel, cropActionValidator,
        commandExecutor);
    CropLayer cropLayer =
        new CropLayer(mapModel, cropController);
    // The tool below is registered under this same ID.
    pluginManager.addLayer(CropPlugin.ID, cropLayer);
    pluginManager.addTool(CropPlugin.ID, new CropTool(layerController, cropController,
        mapPresentationModel, heatmapSystem, analyticsService));
    // Bound last, once the layer exists and both parts are registered.
    layerController.bindVisibilityToLayer(cropLayer);
  }
}
