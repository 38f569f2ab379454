/*
 * Builds and coordinates the inspector panels for three workspaces: the map and survey inspect
 * grids, the live grid, and a survey column grid that borrows two live views. The constructor
 * creates every section view, places each into a grid cell, and registers listeners on band
 * selection, workspace changes, heatmap type, inspect position and inspector state. Three sets of
 * section views receive frequency-band and active-state changes as groups. When the inspector
 * state becomes POPPED, the survey waterfalls move into a separate dialog and are put back into
 * the survey grid once that dialog has finished closing. Every state change disposes any open
 * dialog before the layout is rebuilt.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapTooltipModel;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.ui.InspectListView;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsToolbarController;
import com.sellenia.sitesurvey.ui.heatmap.statistics.VisualizationStatisticsView;
import com.sellenia.sitesurvey.ui.jfx.InspectGrids;
import com.sellenia.sitesurvey.ui.jfx.LiveGrid;
import com.sellenia.sitesurvey.ui.jfx.SiteSurveyLayout;
import com.sellenia.sitesurvey.ui.jfx.SiteSurveyLayoutController;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.survey.inspection.networkissues.NetworkIssuesView;
import com.sellenia.sitesurvey.ui.survey.inspection.visualizationdetails.VisualizationDetailsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorControllerFromLiveData;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.PowerUnitSetting;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class InspectorViewController {

    private final WindowContext parent;
    private final InspectorSiteSurveyController inspectorController;
    private final InspectorControllerFromLiveData liveInspectorController;
    private final InspectorModel inspectorModel;
    private final BooleanProperty inspectingSurveyProperty;
    private final QuickFrequencyBandFilterModel bandSelectionModel;
    private final ReportingHooks analyticsService;
    private final HeatmapSystem heatmapSystem;

    private final LiveGrid liveGrid;
    private final InspectGrids inspectGrids;

    private final GridPane surveyViewsGrid;
    private final SiteSurveyLayoutController siteSurveyLayoutController;

    /**
     * Each set groups the views that receive the same band and active-state updates; the radio
     * inspector view from inspectListView is added to both the point and the survey set.
     */
    private final HashSet<InspectorSectionView> pointInspectorSectionViews;
    private final HashSet<InspectorSectionView> surveyInspectorSectionViews;
    private final HashSet<InspectorSectionView> liveSectionViews;
    private final InspectorControls inspectorControls;
    private final VisualizationDetailsView visualizationDetailsView;
    private final VisualizationStatisticsView visualizationStatisticsView;
    private final UserDefinedAreaSelectionService areaSelectionService;

    // Point
    private InspectListView inspectListView;

    // Survey
    private InspectorLargeWaterfallView surveyInspectorLargeWaterfallView;
    private InspectorSmallWaterfallView surveyInspectorSmallWaterfallView;
    private HBox surveyInspectDialogBox;
    /**
     * Non-null only while the popped inspector dialog exists; inspectorStateChanged disposes it
     * and clears this field on every state change.
     */
    private WindowContext poppedDialog = null;

    // LIVE
    private InspectorListView liveRadioListView;
    private InspectorSmallWaterfallView liveSmallWaterfallView;

    /**
     * Setup order matters: inspectorControls must exist before setupLiveInspectGrid, which builds
     * spectrum views from it, and setupPointInspectGrid must run before setupSurveyInspectGrid,
     * which reuses the inspectListView it creates. The four calls at the end apply the current
     * workspace, inspector state and heatmap type once, because the listeners only react to later
     * changes.
     */
    public InspectorViewController(WindowContext parent, SiteSurveyLayout layout, SiteSurveyLayoutController siteSurveyLayoutController,
            InspectorSiteSurveyController inspectorController, HeatmapOptionsToolbarController controller,
            VisualizationStatisticsView visualizationStatisticsView, ActionRegistry actionRegistry, SiteSurveyApplication application) {
        this.parent = parent;
        this.inspectorController = inspectorController;
        this.liveInspectorController = application.getLiveInspectorController();
        this.inspectorModel = application.getProxyInspectorModel();
        this.inspectingSurveyProperty = application.getInspectorMarkerModel().getInspectingSurveyProperty();
        this.analyticsService = application.getAnalyticsService();
        this.heatmapSystem = application.getHeatmapSystem();
        this.visualizationStatisticsView = visualizationStatisticsView;
        this.areaSelectionService = application.getAreaSelectionService();

        this.bandSelectionModel = heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection();
        bandSelectionModel.addUpdateListener(this::refreshInspectBands);

        this.siteSurveyLayoutController = siteSurveyLayoutController;
        // The state listener registered further down reacts to this setState, so collapsing the
        // map while popped closes the dialog through inspectorStateChanged.
        siteSurveyLayoutController.addMapExpandedListener((observable, oldValue, newValue) -> {
            if (!newValue && inspectorController.getState() == SurveyInspectorState.POPPED) {
                // Map collapsed when inspector is popped --> set inspector active
                inspectorController.setState(SurveyInspectorState.ACTIVE);
            }
        });

        WorkspaceModel workspaceModel = application.getWorkSpaceController().getWorkspaceModel();
        // Views are switched on or off only when a workspace transition finishes, so those that
        // fetch data do not start before their workspace is shown.
        SiteSurveyLayoutController.addToRunOnWorkSpaceTransitionFinished(
                () -> refreshViewsActiveStatusAfterTransition(workspaceModel.getWorkspace())
        );
        this.inspectorControls = new InspectorControls(this.inspectorController, this.inspectorModel, application);
        this.inspectorControls.addControlsToVisualizationToolbar(controller);

        surveyViewsGrid = InspectGrids.createColumnGrid();
        this.liveGrid = layout.getLiveGrid();
        liveSectionViews = new HashSet<>();
        setupLiveInspectGrid(application.getTxPowerUnitSelection(), application.getViewOffsetManager());
        // The listener receives an untyped value, so it is cast to WorkSpace before the live views
        // are moved between grids.
        workspaceModel.addListener(workSpace -> this.refreshSurveyGridViewsParent((WorkSpace) workSpace));

        this.inspectGrids = layout.getInspectGrids();
        pointInspectorSectionViews = new HashSet<>();
        setupPointInspectGrid(application, heatmapSystem, actionRegistry);

        surveyInspectorSectionViews = new HashSet<>();
        setupSurveyInspectGrid(application.getViewOffsetManager());

        InspectorMarkerModel inspectorMarkerModel = application.getInspectorMarkerModel();
        visualizationDetailsView = createVisualizationDetailsView(inspectorMarkerModel, heatmapSystem, application.getMapModel());
        // A non-null position rebuilds the left column according to the heatmap type; a null
        // position gives the whole left side of the MAP grid to the list view, which drops the
        // details view from that grid.
        inspectorMarkerModel.getInspectPositionProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                updateVisualizationDetailsShowState();
            } else {
                inspectGrids.setLeftNode(InspectVersion.MAP, inspectListView.getTabbedView());
            }
        });

        // Update visualization details view if the heatmap type changes.
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(this::updateVisualizationDetailsShowState);

        inspectingSurveyProperty.addListener((observable, oldValue, newValue) -> {
            inspectTypeGridRefresh(newValue);
        });
        inspectorController.addStateListener((observable, oldValue, newValue) -> {
            inspectorStateChanged();
        });

        refreshSurveyGridViewsParent(workspaceModel.getWorkspace());
        refreshViewsActiveStatusAfterTransition(workspaceModel.getWorkspace());
        inspectorStateChanged();
        updateVisualizationDetailsShowState();
    }

    /**
     * The heatmap type name is read in the first queued task and the grid change goes into a
     * second Platform.runLater task. The grid version is read only when that second task runs, so
     * it follows the inspect mode in force at that moment. For types listed in
     * NON_DETAILS_HEATMAP_TYPES, the list takes the whole left side; for any other type, the
     * column splits into list above and details below.
     */
    private void updateVisualizationDetailsShowState() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            String heatmapType = heatmapSystem.getTypeSelection().getSelectedObject().getName();

            Platform.runLater(() -> {
                boolean hideVisualizationDetails = VisualizationDetailsView.NON_DETAILS_HEATMAP_TYPES.contains(heatmapType);
                InspectVersion version = inspectingSurveyProperty.get() ? InspectVersion.SURVEY : InspectVersion.MAP;
                if (hideVisualizationDetails) {
                    inspectGrids.setBottomLeftNode(version, null);
                    inspectGrids.setLeftNode(version, inspectListView.getTabbedView());
                } else {
                    inspectGrids.setTopLeftNode(version, inspectListView.getTabbedView());
                    inspectGrids.setBottomLeftNode(version, visualizationDetailsView.getView());
                }
            });
        });
    }

    /**
     * In the MAP grid the tabbed list fills the left side and the network issues view the top
     * right. The bottom right is set later by inspectorStateChanged.
     */
    private void setupPointInspectGrid(SiteSurveyApplication application, HeatmapSystem heatmapSystem, ActionRegistry actionRegistry) {
        inspectListView = new InspectListView(parent, application, inspectorModel, inspectingSurveyProperty, actionRegistry);
        pointInspectorSectionViews.add(inspectListView.getRadioListView().getInspectorView());
        inspectGrids.setLeftNode(InspectVersion.MAP, inspectListView.getTabbedView());

        createPassFailView(application.getInspectorMarkerModel(), heatmapSystem);
    }

    /**
     * The same tabbed view also becomes the left side of the SURVEY grid. The small waterfall is
     * tracked for band and active updates but is given no grid cell here; it is passed to the
     * popped dialog instead.
     */
    private void setupSurveyInspectGrid(ViewOffsetManager viewOffsetManager) {
        surveyInspectorSectionViews.add(inspectListView.getRadioListView().getInspectorView());
        inspectGrids.setLeftNode(InspectVersion.SURVEY, inspectListView.getTabbedView());

        InspectorSpectrumView inspectorSpectrumView = new InspectorSpectrumView(inspectorModel, inspectorControls, false);
        surveyInspectorSectionViews.add(inspectorSpectrumView);
        inspectGrids.setTopRightNode(InspectVersion.SURVEY, inspectorSpectrumView.getView());

        surveyInspectorLargeWaterfallView = new InspectorLargeWaterfallView(inspectorModel, false);
        surveyInspectorSectionViews.add(surveyInspectorLargeWaterfallView);
        inspectGrids.setBottomRightNode(InspectVersion.SURVEY, surveyInspectorLargeWaterfallView.getView());

        this.surveyInspectDialogBox = new HBox();
        this.surveyInspectDialogBox.setSpacing(10);
        // In JavaFX, Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the dialog box's minimum
        // and maximum both follow its preferred size.
        surveyInspectDialogBox.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        surveyInspectDialogBox.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

        surveyInspectorSmallWaterfallView = new InspectorSmallWaterfallView(inspectorModel, viewOffsetManager, false);
        surveyInspectorSectionViews.add(surveyInspectorSmallWaterfallView);
    }

    /**
     * Fills the live grid's four cells: spectrum top left, large waterfall with time interval
     * options bottom left, radio and channel list top right, small waterfall bottom right. Each
     * view is built with true here, where the survey copies pass false.
     */
    private void setupLiveInspectGrid(PowerUnitSetting txPowerUnitSelection, ViewOffsetManager viewOffsetManager) {
        InspectorSpectrumView inspectorSpectrumView = new InspectorSpectrumView(inspectorModel, inspectorControls, true);
        liveSectionViews.add(inspectorSpectrumView);
        liveGrid.setTopLeftNode(inspectorSpectrumView.getView());

        InspectorLargeWaterfallView inspectorLargeWaterfallView = new InspectorLargeWaterfallView(inspectorModel, true);
        inspectorLargeWaterfallView.addTimeIntervalOptions(liveInspectorController);
        liveSectionViews.add(inspectorLargeWaterfallView);
        liveGrid.setBottomLeftNode(inspectorLargeWaterfallView.getView());

        liveRadioListView = new InspectorListView(inspectorModel, txPowerUnitSelection).addRadioTabs().addChannelTabs();
        liveSectionViews.add(liveRadioListView);
        liveGrid.setTopRightNode(liveRadioListView.getView());

        liveSmallWaterfallView = new InspectorSmallWaterfallView(inspectorModel, viewOffsetManager, true);
        liveSectionViews.add(liveSmallWaterfallView);
        liveGrid.setBottomRightNode(liveSmallWaterfallView.getView());
    }

    public GridPane getSurveyViewsGrid() {
        return surveyViewsGrid;
    }

    private VisualizationDetailsView createVisualizationDetailsView(InspectorMarkerModel inspectorMarkerModel,
                                                                    HeatmapSystem heatmapSystem,
                                                                    MapModel mapModel) {
        // The tooltip model combines the heatmap state with the map model, and the details view
        // reads from it.
        HeatmapTooltipModel heatmapTooltipModel = new HeatmapTooltipModel(heatmapSystem.getHeatmapState(), mapModel);
        return new VisualizationDetailsView(inspectorMarkerModel, heatmapTooltipModel, heatmapSystem);
    }

    /**
     * The network issues view is fed from two sources: summaries pushed by the heatmap system,
     * evaluated against the user-defined area selection, and per-point models whenever the inspect
     * position changes, including to null.
     */
    private void createPassFailView(InspectorMarkerModel inspectorMarkerModel, HeatmapSystem heatmapSystem) {
        NetworkIssuesView networkIssuesView = new NetworkIssuesView(bandSelectionModel);
        pointInspectorSectionViews.add(networkIssuesView);
        inspectGrids.setTopRightNode(InspectVersion.MAP, networkIssuesView.getView());

        heatmapSystem.addNetworkIssuesPushUpdateListener(summaryModel -> networkIssuesView.setNewSummaryModelFrom(summaryModel, heatmapSystem, areaSelectionService));
        inspectorMarkerModel.getInspectPositionProperty().addListener((observable, oldValue, newValue) -> networkIssuesView.setNewPointModelFor(newValue));
    }

    private void inspectTypeGridRefresh() {
        inspectTypeGridRefresh(inspectingSurveyProperty.get());
    }

    /**
     * While popped, the large waterfall is removed from the dialog box first and re-added only for
     * survey inspection. Adding a node that is already a child would make JavaFX throw, and map
     * inspection would otherwise keep a survey waterfall in the dialog.
     */
    private void inspectTypeGridRefresh(boolean showSurveyInspector) {
        inspectListView.getRadioListView().hideRadioDetailsView();
        inspectGrids.showInspectGrid(showSurveyInspector ? InspectVersion.SURVEY : InspectVersion.MAP);
        if (inspectorController.getState() == SurveyInspectorState.POPPED) {
            VBox surveyInspectorView = surveyInspectorLargeWaterfallView.getView();
            surveyInspectDialogBox.getChildren().remove(surveyInspectorView);
            if (showSurveyInspector) {
                surveyInspectDialogBox.getChildren().add(surveyInspectorView);
            }
        }
    }

    /**
     * Only a single selected band narrows the views. For example, with two bands selected, every
     * section gets FrequencyBand.UNKNOWN and inspectorModel.visibleBand keeps its previous value.
     * With one band, the model is updated at once and the section views are updated later in the
     * JavaFX task.
     */
    private void refreshInspectBands() {
        Set<FrequencyBand> bands = bandSelectionModel.get().getBands();
        if (bands.size() == 1) {
            FrequencyBand band = bands.iterator().next();
            inspectorModel.visibleBand().set(band);
            JavaFXUtil.runLaterInJfxThread(() -> this.showInspectComponentsForBand(band));
        } else {
            JavaFXUtil.runLaterInJfxThread(() -> this.showInspectComponentsForBand(FrequencyBand.UNKNOWN));
        }
    }

    /**
     * The radio inspector view shared by the point and survey sets receives the band once from
     * each of those two loops.
     */
    private void showInspectComponentsForBand(FrequencyBand band) {
        surveyInspectorSectionViews.forEach(section -> section.setFrequencyBand(band));
        pointInspectorSectionViews.forEach(section -> section.setFrequencyBand(band));
        liveSectionViews.forEach(section -> section.setFrequencyBand(band));
    }

    /**
     * Only SURVEY and LIVE move the views; in any other workspace they stay in whichever grid last
     * held them. The contains checks keep a repeated event for the same workspace from adding the
     * nodes twice.
     */
    private void refreshSurveyGridViewsParent(WorkSpace workSpace) {
        // Moves the live radio list and small waterfall views between the survey grid and the live grid.
        VBox liveRadioListVView = liveRadioListView.getView();
        VBox liveSmallWaterfallView = this.liveSmallWaterfallView.getView();
        if (WorkSpace.SURVEY.equals(workSpace)) {
            if (!surveyViewsGrid.getChildren().contains(liveRadioListVView)) {
                // Bindings from an earlier move are cleared first, because setting or binding an
                // already bound property fails in JavaFX.
                liveRadioListVView.prefWidthProperty().unbind();
                liveSmallWaterfallView.prefWidthProperty().unbind();
                liveRadioListVView.prefWidthProperty().bind(surveyViewsGrid.widthProperty());
                liveSmallWaterfallView.prefWidthProperty().bind(surveyViewsGrid.widthProperty());
                // Column 0 stacks the radio list in row 0 above the small waterfall in row 1, both
                // stretched to the grid's width.
                surveyViewsGrid.add(liveRadioListVView, 0, 0);
                surveyViewsGrid.add(liveSmallWaterfallView, 0, 1);
            }
        } else if (WorkSpace.LIVE.equals(workSpace)) {
            if (!liveGrid.getChildren().contains(liveRadioListVView)) {
                // In the live grid the width bindings are released so the grid cells size the
                // views again.
                liveRadioListVView.prefWidthProperty().unbind();
                liveSmallWaterfallView.prefWidthProperty().unbind();
                liveGrid.setTopRightNode(liveRadioListVView);
                liveGrid.setBottomRightNode(liveSmallWaterfallView);
            }
        }
    }

    /**
     * The loops switch every survey section off outside INSPECT and every live section off outside
     * LIVE. The SURVEY branch must come after them: in SURVEY, both loops switch everything off,
     * and then the two live views shown in the survey column are switched back on. The point
     * section views are not touched here.
     */
    private void refreshViewsActiveStatusAfterTransition(WorkSpace workSpace) {
        boolean enableInspectInfoFetch = WorkSpace.INSPECT.equals(workSpace);
        surveyInspectorSectionViews.forEach(section -> section.setActive(enableInspectInfoFetch));
        liveSectionViews.forEach(section -> section.setActive(WorkSpace.LIVE.equals(workSpace)));
        if (WorkSpace.SURVEY.equals(workSpace)) {
            liveRadioListView.setActive(true);
            liveSmallWaterfallView.setActive(true);
        }
    }

    /**
     * Any dialog is disposed first, so at most one popped dialog exists, and a state that is no
     * longer POPPED leaves none open.
     */
    private void inspectorStateChanged() {
        if (poppedDialog != null) {
            poppedDialog.dispose();
            poppedDialog = null;
        }

        if (!inspectorController.isActive()) {
            // Fill map visualization statistics view with an empty area.
            inspectGrids.setBottomRightNode(InspectVersion.MAP, new Label());
        } else {
            inspectGrids.setBottomRightNode(InspectVersion.MAP, visualizationStatisticsView.getPane());
            // Bands and grid are refreshed before the dialog can open, so sections it takes over
            // already carry the current band and the correct grid is shown.
            refreshInspectBands();
            inspectTypeGridRefresh();

            boolean isPopped = inspectorController.getState() == SurveyInspectorState.POPPED;
            // The map is expanded only in POPPED state and collapsed in any other active state.
            // The map-expanded listener in the constructor ties the two together in the other
            // direction.
            siteSurveyLayoutController.setMapExpanded(isPopped);
            if (isPopped) {
                showInspectorAsDialog();
            }
        }
    }

    /**
     * The dialog takes the grids, dialog box and survey waterfalls. The grid refresh that follows
     * puts the large waterfall into the dialog box when a survey is being inspected.
     */
    private void showInspectorAsDialog() {
        poppedDialog = InspectorViewDialog.createDialog(parent, inspectorController, analyticsService, inspectGrids,
                surveyInspectDialogBox, surveyInspectorLargeWaterfallView, surveyInspectorSmallWaterfallView);
        inspectTypeGridRefresh();

        // Runs only after closing has finished. It returns the large waterfall to the SURVEY
        // grid's bottom right, reattaches the inspect grids to the layout, and refreshes which
        // grid is shown.
        Runnable afterCloseFinishedCallback = () -> {
            inspectGrids.setBottomRightNode(InspectVersion.SURVEY, surveyInspectorLargeWaterfallView.getView());
            siteSurveyLayoutController.reAddInspectGrids(inspectGrids);
            inspectTypeGridRefresh();
        };

        // A window close request first takes the dialog out of fullscreen; the close itself goes
        // ahead.
        poppedDialog.getScene().getWindow().setOnCloseRequest(e -> {
            poppedDialog.setFullscreen(false);
        });
        poppedDialog.show(Optional.of(afterCloseFinishedCallback));
    }

    public InspectListView getInspectListView() {
        return inspectListView;
    }
}
