/*
 * Runs the map UI around an automatic planning run. startLivePlanning locks editing, the heatmap
 * and the menu, fades the other map-dependent layers to zero opacity and shows a live progress
 * overlay. Iteration listeners feed that overlay and switch the selected map to each floor being
 * planned. endLivePlanning restores the remembered opacities, layers, map and heatmap type.
 * Afterwards overlayToSummary and the show…Summary methods fill one shared banner box, and whether
 * that box has children decides if the layout shows or hides the map banner. linkToJfxLayers and
 * addApplicationLayoutController must run before a planning run, because the deferred UI work uses
 * what they set.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.positioning.model.projection.MapFloorID;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapsPlugin;
import com.sellenia.sitesurvey.ui.jfx.SiteSurveyLayoutController;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.ApDistancesLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.floor.NearestFloorAPLayer;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.IterationState;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class AutoPlanningUiController implements PlanningUiController {

    /**
     * Preferred height that createBannerContentBox gives the shared banner box.
     */
    public static final double SUMMARY_BANNER_HEIGHT = 38;

    /**
     * True from the start of startLivePlanning until the end of endLivePlanning; while it is
     * false, deployingPlan and every iteration listener do nothing.
     */
    private final SimpleBooleanProperty livePlanningProperty = new SimpleBooleanProperty(false);
    private final HeatmapSystem heatmapSystem;
    private final VisualizationControl visualizationControl;

    private final LiveAutoPlanningInfo liveAutoPlanningInfo;
    private final MapRepository mapRepository;
    private final ActiveMapSelection activeMapSelection;
    private final AccessPointEditor accessPointService;
    private final MeasurementSelectionModel measurementSelectionModel;
    private final WorkspaceModel workSpaceModel;
    private final ReadOnlyBooleanWrapper shouldDisableApplicationMenuProperty;
    /**
     * Opacity remembered for each map-dependent layer other than the access point and heatmap
     * layers. Its keys are fixed by linkToJfxLayers, its values are overwritten when a run starts
     * and written back when it ends.
     */
    private final HashMap<AbstractMapDependentPaneLayer, Double> layerToOpacityMap = new HashMap<>();

    private final PlanningSummaryView channelPlanningSummaryView;
    private final PlanningSummaryView networkSimulatorSummaryView;

    /**
     * Heatmap type and map that were in effect when the UI was locked; empty means there is
     * nothing to restore on unlock.
     */
    private Optional<HeatmapType> previousHeatmapType = Optional.empty();
    private Optional<Map> previousMap = Optional.empty();
    private SiteSurveyLayoutController applicationLayoutController;

    private AccessPointLayer accessPointLayer;
    private NearestFloorAPLayer nearestFloorAPLayer;
    private ApDistancesLayer apDistancesLayer;

    /**
     * Set only when this controller turned the layer off, so unlocking turns back on only the
     * layers that were on before.
     */
    private boolean nearestFloorApsDisabledForPlanning = false;
    private boolean apDistancesDisabledForPlanning = false;

    /**
     * One container shared by all three summary views; it is emptied whenever the map selection or
     * the workspace changes.
     */
    private HBox bannerContentBox;

    public AutoPlanningUiController(WindowContext windowContext, HeatmapSystem heatmapSystem, MapRepository mapRepository,
            ActiveMapSelection activeMapSelection, AccessPointEditor accessPointService, ReportingHooks reportingHooks,
            MeasurementSelectionModel measurementSelectionModel, WorkspaceModel workSpace,
            ReadOnlyBooleanWrapper shouldDisableApplicationMenuProperty) {
        this.heatmapSystem = heatmapSystem;
        this.visualizationControl = heatmapSystem.getVisualizationState();
        this.mapRepository = mapRepository;
        this.activeMapSelection = activeMapSelection;
        this.accessPointService = accessPointService;
        this.measurementSelectionModel = measurementSelectionModel;
        this.workSpaceModel = workSpace;
        this.shouldDisableApplicationMenuProperty = shouldDisableApplicationMenuProperty;

        // The box must exist before the summary views are built, because each view receives it.
        bannerContentBox = createBannerContentBox();

        channelPlanningSummaryView = new PlanningSummaryView(PlanningSummaryView.PlanningSummaryType.CHANNEL_PLANNING, bannerContentBox, windowContext, reportingHooks);
        networkSimulatorSummaryView = new PlanningSummaryView(PlanningSummaryView.PlanningSummaryType.NETWORK_SIMULATOR, bannerContentBox, windowContext, reportingHooks);
        PlanningSummaryView autoPlanningSummaryView = new PlanningSummaryView(PlanningSummaryView.PlanningSummaryType.AUTO_PLANNING, bannerContentBox, windowContext, reportingHooks);
        // Only the auto-planning view is wrapped by the live info object; the other two views are
        // kept as fields for the summary methods.
        liveAutoPlanningInfo = new LiveAutoPlanningInfo(autoPlanningSummaryView);

        addBannerHideListeners();
    }

    private HBox createBannerContentBox() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        // Pinning min and max to the preferred size keeps the box exactly as wide as its content
        // and at the fixed banner height.
        box.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        box.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        box.setPrefHeight(SUMMARY_BANNER_HEIGHT);
        return box;
    }

    private void addBannerHideListeners() {
        // Any pushed map selection or any workspace change drops a summary that is showing; the
        // clearing is posted because it edits scene children.
        activeMapSelection.addPushSelectionListener(selection -> JavaFXUtil.runLaterInJfxThread(this::hideBanner));
        workSpaceModel.addListener(workSpace -> JavaFXUtil.runLaterInJfxThread(this::hideBanner));
    }

    private void hideBanner() {
        // Emptying the children fires the listener added in addApplicationLayoutController, which
        // hides the map banner.
        bannerContentBox.getChildren().clear();
    }

    @Override
    public void linkToJfxLayers(LinkedHashMap<Object, Layer> layers) {
        // A key that is missing leaves its field null, and disableInterferingLayers and
        // animateAccessPointLayer skip null layers.
        accessPointLayer = (AccessPointLayer) layers.get(AccessPointPlugin.ID);
        nearestFloorAPLayer = (NearestFloorAPLayer) layers.get(AccessPointPlugin.NEAREST_FLOOR_AP_LAYER_ID);
        apDistancesLayer = (ApDistancesLayer) layers.get(AccessPointPlugin.AP_DISTANCES_LAYER_ID);

        // The access point and heatmap layers are skipped so they stay visible while planning
        // runs; every other map-dependent pane layer is registered with 0 until a run saves its
        // real opacity.
        for (Object layerKey : layers.keySet()) {
            if (AccessPointPlugin.ID.equals(layerKey) || HeatmapsPlugin.ID.equals(layerKey)) {
                continue;
            }
            Layer layer = layers.get(layerKey);
            if (layer instanceof AbstractMapDependentPaneLayer) {
                layerToOpacityMap.put((AbstractMapDependentPaneLayer) layer, 0D);
            }
        }
    }

    @Override
    public void ensureDesignWorkSpace() {
        // Does nothing if the workspace is already design.
        if (!workSpaceModel.isDesign()) {
            workSpaceModel.setWorkspace(WorkSpace.DESIGN);
            // Blocks the calling thread for one second after the switch; an interrupt only ends
            // the wait early.
            try {
                // Wait a moment after switching the workspace
                Thread.sleep(1 * 1000);
            }
            catch (InterruptedException e) {
                // don't care, we'll continue anyway
            }
        }
    }

    @Override
    public void startLivePlanning(int floorAmount) {
        // The flag is set first so that iteration events arriving from here on reach the overlay.
        livePlanningProperty.set(true);
        // Locking captures the heatmap type and map before planning begins changing them.
        lockUiAndProperties(true);
        measurementSelectionModel.planWithSimulated();
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Saves each layer's current opacity before hiding it; for example, a layer at 0.6 is
            // stored as 0.6 and set to 0, and endLivePlanning puts 0.6 back.
            for (AbstractMapDependentPaneLayer layer : layerToOpacityMap.keySet()) {
                layerToOpacityMap.put(layer, layer.getNode().getOpacity());
                layer.getNode().setOpacity(0D);
            }
            disableInterferingLayers(true);
            animateAccessPointLayer(true);
            liveAutoPlanningInfo.reset();
            liveAutoPlanningInfo.setTotalFloors(floorAmount);
            // Needs applicationLayoutController, so addApplicationLayoutController must have been
            // called earlier.
            applicationLayoutController.showLivePlanningOverlay(liveAutoPlanningInfo.getOverlayPane());
        });
    }

    /**
     * When disabling, only layers that are currently enabled are turned off and flagged. When
     * enabling, only flagged layers come back, so a layer the user had switched off stays off, and
     * a second enable call changes nothing.
     */
    private void disableInterferingLayers(boolean disable) {
        if (nearestFloorAPLayer != null) {
            if (disable) {
                if (nearestFloorAPLayer.isEnabled()) {
                    nearestFloorAPLayer.setEnabled(false);
                    nearestFloorApsDisabledForPlanning = true;
                }
            }
            else if (nearestFloorApsDisabledForPlanning) {
                nearestFloorAPLayer.setEnabled(true);
                nearestFloorApsDisabledForPlanning = false;
            }
        }

        if (apDistancesLayer != null) {
            if (disable) {
                if (apDistancesLayer.isEnabled()) {
                    apDistancesLayer.setEnabled(false);
                    apDistancesDisabledForPlanning = true;
                }
            }
            else if (apDistancesDisabledForPlanning) {
                apDistancesLayer.setEnabled(true);
                apDistancesDisabledForPlanning = false;
            }
        }
    }

    private void animateAccessPointLayer(boolean animate) {
        if (accessPointLayer != null) {
            accessPointLayer.animateLayer(animate);
        }
    }

    @Override
    public void deployingPlan() {
        // Ignored when no run is live.
        if (livePlanningProperty.get()) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                animateAccessPointLayer(false);
                liveAutoPlanningInfo.showDeployingOverlay();
            });
        }
    }

    @Override
    public void endLivePlanning() {
        // The model is told first, then unlocking restores the map, band and heatmap type. The
        // opacity restore is posted to the JavaFX thread, and the flag is cleared on the calling
        // thread, possibly before that posted work runs.
        measurementSelectionModel.planningFinished();
        lockUiAndProperties(false);
        JavaFXUtil.runLaterInJfxThread(() -> {
            for (AbstractMapDependentPaneLayer layer : layerToOpacityMap.keySet()) {
                layer.getNode().setOpacity(layerToOpacityMap.get(layer));
            }
            disableInterferingLayers(false);
        });
        livePlanningProperty.set(false);
    }

    @Override
    public void lockUiAndProperties(boolean lock) {
        if (lock) {
            accessPointService.suspendRepositoryUpdates(true);
            // A heatmap type must be selected here, since Optional.of rejects null.
            previousHeatmapType = Optional.of(heatmapSystem.getTypeSelection().getSelectedObject());
            heatmapSystem.selectEmptyHeatmapType();
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            JavaFXUtil.runLaterInJfxThread(() -> {
                hideBanner();
                shouldDisableApplicationMenuProperty.set(true);
            });
            // The map is remembered because planning switches the selection from floor to floor.
            previousMap = Optional.of(activeMapSelection.getSelectedObject());
        }
        else {
            // Unlocking restores the map first, then resumes repository updates, sets the band,
            // restores the heatmap type, and unblocks visualization updates only after those are
            // set.
            if (previousMap.isPresent()) {
                activeMapSelection.select(previousMap.get());
                previousMap = Optional.empty();
            }
            accessPointService.suspendRepositoryUpdates(false);
            // The result band is reset to FIVE on every unlock, whatever band was active before
            // locking.
            setPlanningResultsBand(FrequencyBand.FIVE);
            if (previousHeatmapType.isPresent()) {
                heatmapSystem.getTypeSelection().selectHeatmapType(previousHeatmapType.get());
                previousHeatmapType = Optional.empty();
            }
            visualizationControl.setShouldBlockVisualizationUpdates(false);
            JavaFXUtil.runLaterInJfxThread(() -> shouldDisableApplicationMenuProperty.set(false));
        }
    }

    @Override
    public void setPlanningResultsBand(FrequencyBand band) {
        measurementSelectionModel.getActiveMeasurementSelectionProxy().setActiveBand(band);
    }

    @Override
    public void overlayToSummary(boolean planningFinished, PlanEvaluationValues initialEvaluation) {
        // The live overlay always closes and the heatmap always refreshes; the summary banner
        // appears only when planning finished.
        JavaFXUtil.runLaterInJfxThread(() -> {
            applicationLayoutController.closeLivePlanningOverlay();
            liveAutoPlanningInfo.planningFinished();
            if (planningFinished) {
                liveAutoPlanningInfo.showSummaryBanner(initialEvaluation);
            }
            heatmapSystem.refreshLater();
        });
    }

    @Override
    public void addApplicationLayoutController(SiteSurveyLayoutController layoutController) {
        this.applicationLayoutController = layoutController;
        // The layout's map banner follows the box: it shows whenever the box has children and
        // hides when the box is empty.
        bannerContentBox.getChildren().addListener((ListChangeListener<Node>) c -> {
            if (bannerContentBox.getChildren().isEmpty()) {
                layoutController.hideMapBanner();
            }
            else {
                layoutController.showMapBanner(bannerContentBox);
            }
        });
    }

    @Override
    public void addIterationListeners(IterationState iterationState) {
        // Each of these listeners forwards a new value to the overlay only while a run is live.
        iterationState.iterationsProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            if (livePlanningProperty.get()) {
                setIterationsToInfo(newValue.intValue());
            }
        });
        iterationState.accessPointsAmountProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            if (livePlanningProperty.get()) {
                setAccessPointsAmountToInfo(newValue.intValue());
            }
        });
        iterationState.successRateProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            if (livePlanningProperty.get()) {
                setSuccessRateToInfo(newValue.doubleValue());
            }
        });
        // Marks the floor done and stops the animation for the map of the floor that is current
        // when the callback fires.
        iterationState.onFloorFinished(() -> {
            if (livePlanningProperty.get()) {
                liveAutoPlanningInfo.floorFinished();
                accessPointLayer.disableFloorAnimatingDatas(new ID(iterationState.currentFloorProperty().get().getMapUuid()));
            }
        });
        // runInJavaFXThreadAndWait blocks the thread that changed the floor until the map switch
        // has run; a null floor is ignored.
        iterationState.currentFloorProperty().addListener((ChangeListener<MapFloorID>) (observable, oldValue, newValue) -> JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            if (livePlanningProperty.get() && newValue != null) {
                showMapForLivePlanning(new ID(newValue.getMapUuid()));
            }
        }));
    }

    private void setIterationsToInfo(int iterations) {
        liveAutoPlanningInfo.setIterations(iterations);
    }

    private void setAccessPointsAmountToInfo(int accessPoints) {
        liveAutoPlanningInfo.setAccessPointsAmount(accessPoints);
    }

    private void setSuccessRateToInfo(double successRate) {
        liveAutoPlanningInfo.setSuccessRate(successRate);
    }

    /**
     * addNewFloor gets the looked-up map even if it is null. The selection changes only when the
     * map was found and differs from the one already shown.
     */
    private void showMapForLivePlanning(ID mapID) {
        Map currentMap = activeMapSelection.getSelectedObject();
        Map planningMap = mapRepository.get(mapID);
        liveAutoPlanningInfo.addNewFloor(planningMap);
        if (planningMap != null && !planningMap.equals(currentMap)) {
            activeMapSelection.select(planningMap);
        }
    }

    @Override
    public void showChannelPlanningSummary(PlanEvaluationValues initialEvaluation, PlanEvaluationValues newEvaluation) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // true builds the compact banner variant; the dialog opened from the banner rebuilds
            // the row with false from the same evaluations.
            HBox initialRaw = channelPlanningSummaryView.getBandTotalsBox(initialEvaluation, newEvaluation, true);
            channelPlanningSummaryView.addValueTotalsLabel(initialRaw, true);
            channelPlanningSummaryView.showPlanningSummaryBanner(initialRaw, () -> showChannelPlanningSummaryDialog(initialEvaluation, newEvaluation));

        });
    }

    private void showChannelPlanningSummaryDialog(PlanEvaluationValues initialEvaluation, PlanEvaluationValues newEvaluation) {
        HBox initialRaw = channelPlanningSummaryView.getBandTotalsBox(initialEvaluation, newEvaluation, false);

        VBox totalsContainer = channelPlanningSummaryView.createSummaryDialogTotalsBox(initialRaw);
        Region table = channelPlanningSummaryView.createPrePostSummaryDialogTable(initialEvaluation, newEvaluation);

        channelPlanningSummaryView.showSummaryDialog(totalsContainer, table);
    }

    @Override
    public void showNetworkSimulatorSummary(PlanEvaluationValues initialEvaluation, PlanEvaluationValues newEvaluation, Set<String> apModels) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            HBox initialRaw = networkSimulatorSummaryView.getBandTotalsBox(initialEvaluation, newEvaluation, true);
            networkSimulatorSummaryView.addValueTotalsLabel(initialRaw, true);
            initialRaw.getChildren().add(createSimulationTargetApModelLabel(apModels, true));
            // The dialog gets a freshly built model label with expand false, because a JavaFX node
            // can have only one parent and the banner's label already sits in the banner row.
            networkSimulatorSummaryView.showPlanningSummaryBanner(initialRaw, () -> showNetworkSimulatorSummaryDialog(initialEvaluation, newEvaluation, createSimulationTargetApModelLabel(apModels, false)));

        });
    }

    private Node createSimulationTargetApModelLabel(Set<String> apModels, boolean expand) {
        Label modelTitle = networkSimulatorSummaryView.createInfoLabel(PlanningSummaryView.NEW_AP_MODEL_TEXT, false, expand);
        // More than one model shows the multiple-models text, exactly one shows its name, and an
        // empty set shows "-"; for example, {"X1"} gives "X1".
        String modelText = apModels.size() > 1 ? PlanningSummaryView.AP_MULTIPLE_MODELS_TEXT : apModels.stream().findFirst().orElse("-");
        Label modelLabel = networkSimulatorSummaryView.createInfoNumberLabel(true);
        modelLabel.setText(modelText);
        VBox modelsBox = new VBox();
        modelsBox.setAlignment(Pos.CENTER);
        modelsBox.getChildren().addAll(modelTitle, modelLabel);
        return modelsBox;
    }

    private void showNetworkSimulatorSummaryDialog(PlanEvaluationValues initialEvaluation, PlanEvaluationValues newEvaluation, Node modelBox) {
        HBox initialRaw = networkSimulatorSummaryView.getBandTotalsBox(initialEvaluation, newEvaluation, false);

        VBox totalsContainer = networkSimulatorSummaryView.createSummaryDialogTotalsBox(modelBox, initialRaw);
        Region table = networkSimulatorSummaryView.createPrePostSummaryDialogTable(initialEvaluation, newEvaluation);

        networkSimulatorSummaryView.showSummaryDialog(totalsContainer, table);
    }
}
