/*
 * Lays out the site-survey window inside componentParentPane for the active workspace: map pane,
 * one side panel for design and survey, two inspect panels, the live grid, the bottom
 * visualization toolbar, overlay backgrounds and a map banner. It also keeps the side-panel header
 * texts in step with band, heatmap and inspection state. Callers build it and call setupSidePanel,
 * setupMapPane and setupBottomToolbar before start, because the listeners and the first
 * refreshLayout use those panes. Workspace changes and map-expand toggles mark a pending
 * transition and call refreshLayout, which picks one of four layouts and either moves panes at
 * once or plays an ApplicationLayoutTransition; transitionFinished then runs the static callback
 * list.
 */
package com.sellenia.sitesurvey.ui.jfx;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.ui.DesignListView;
import com.sellenia.sitesurvey.ui.InspectListView;
import com.sellenia.sitesurvey.ui.area.AreasListView;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsToolbarController;
import com.sellenia.sitesurvey.ui.note.NotesListView;
import com.sellenia.sitesurvey.ui.survey.inspection.InspectorListView;
import com.sellenia.sitesurvey.ui.survey.inspection.networkissues.NetworkIssuesController;
import com.sellenia.sitesurvey.ui.survey.inspection.visualizationdetails.VisualizationDetailsView;
import com.sellenia.sitesurvey.ui.survey.list.SurveyListView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAllTimeComponentsView;
import com.sellenia.sitesurvey.ui.view.ExpandMapAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToFitAction;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.ui.TabbedView;
import com.sellenia.ui.javafx.AnimationUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.support.ActionRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class SiteSurveyLayoutController {

    private static final double APPLICATION_MARGIN = 5.0f;
    /**
     * Height of the strip above the map; the live planning overlay is placed this far above the
     * map's top edge.
     */
    private static final double MAIN_OPTIONS_TOOLBAR_HEIGHT = 40.0d;
    private static final double PLANNING_TOOLBAR_HEIGHT = 38.0d;
    private static final double MAP_BANNER_HEIGHT = 48.0d;

    /**
     * Band reserved under the map for the visualization toolbar; getMapLayoutHeight subtracts it,
     * so an 800 px layout leaves 720 px for the map.
     */
    private static final double VISUALIZATION_TOOLBAR_HEIGHT = 80.0d;

    /**
     * Length of one layout animation; mapFitToView waits three quarters of it, 150 ms.
     */
    private static final double ANIMATION_DURATION_MS = 200.0d;

    static final Duration ANIMATION_DURATION = new Duration(ANIMATION_DURATION_MS);

    // workspace transition handling - these have to be run on workspace change finished.
    private static final List<Runnable> RUN_ON_WORKSPACE_TRANSITION_FINISHED_LIST = new ArrayList<>();

    /**
     * Separator placed between the section titles that are joined into one side-panel header.
     */
    private static final String SIDEPANEL_DELIMITER = "  |  ";

    /**
     * Per-band header text, looked up with the band chosen in updateSidePanels; Map.of holds
     * exactly the three keys listed.
     */
    private static final Map<FrequencyBand, String> SIDEPANEL_SIGNALS =
            Map.of(
                    FrequencyBand.TWO, Messages.getString("SInspectorAllTimeComponentsView.TwoPointFourSignalsHeader").toUpperCase(), //$NON-NLS-1$
                    FrequencyBand.FIVE, Messages.getString("SInspectorAllTimeComponentsView.FiveSignalsHeader").toUpperCase(), //$NON-NLS-1$
                    FrequencyBand.SIX, Messages.getString("SInspectorAllTimeComponentsView.SixSignalsHeader").toUpperCase()); //$NON-NLS-1$


    private static final Map<FrequencyBand, String> SIDEPANEL_SPECTRUM_LIVE =
            Map.of(
                    FrequencyBand.TWO, Messages.getString("SInspectorAllFrequencyComponentsView.HeaderTwoPointFour").toUpperCase(), //$NON-NLS-1$
                    FrequencyBand.FIVE, Messages.getString("SInspectorAllFrequencyComponentsView.HeaderFive").toUpperCase(), //$NON-NLS-1$
                    FrequencyBand.SIX, Messages.getString("SInspectorAllFrequencyComponentsView.HeaderSix").toUpperCase()); //$NON-NLS-1$

    private static final Map<FrequencyBand, String> SIDEPANEL_SPECTRUM_HISTORY =
            Map.of(
                    FrequencyBand.TWO, Messages.getString("SInspectorAllTimeComponentsView.TwoPointFourSpectrumHeaderHistory").toUpperCase(), //$NON-NLS-1$
                    FrequencyBand.FIVE, Messages.getString("SInspectorAllTimeComponentsView.FiveSpectrumHeaderHistory").toUpperCase(), //$NON-NLS-1$
                    FrequencyBand.SIX, Messages.getString("SInspectorAllTimeComponentsView.SixSpectrumHeaderHistory").toUpperCase()); //$NON-NLS-1$

    /**
     * Section titles are upper-cased once, at class initialization, from the views' own label
     * constants.
     */
    private static final String SIDEPANEL_ACCESS_POINTS =
            DesignListView.ACCESS_POINTS_TEXT.toUpperCase();
    private static final String SIDEPANEL_AREAS =
            AreasListView.AREAS_TEXT.toUpperCase();
    private static final String SIDEPANEL_BUILDING =
            DesignListView.BUILDING_TEXT.toUpperCase();
    private static final String SIDEPANEL_NOTES =
            NotesListView.NOTES_TEXT.toUpperCase();

    private static final String SIDEPANEL_SURVEYS =
            SurveyListView.SURVEYS_TEXT.toUpperCase();

    private static final String SIDEPANEL_RADIOS =
            InspectListView.RADIOS_HEADER_TEXT.toUpperCase();

    private static final String SIDEPANEL_CHANNELS =
            InspectorListView.TAB_CHANNELS_HEADER_TEXT.toUpperCase();

    private static final String SIDEPANEL_VISUALIZATION_DETAILS =
            VisualizationDetailsView.VISUALIZATION_DETAILS_TEXT.toUpperCase();

    private static final String SIDEPANEL_ACTIVE_SURVEY =
            InspectorAllTimeComponentsView.ACTIVE_SURVEY_HEADER_TEXT.toUpperCase();

    private static final String SIDEPANEL_NETWORK_ISSUES =
            NetworkIssuesController.VIEW_TITLE.toUpperCase();

    /**
     * Observed in initListeners: any change triggers an animated relayout, and a workspace change
     * resets it to false.
     */
    private final SimpleBooleanProperty isMapExpanded = new SimpleBooleanProperty(false);
    /**
     * Set before each animated relayout and cleared by transitionFinished, which runs the static
     * callback list only while this is true.
     */
    private final SimpleBooleanProperty isWaitingForWorkSpaceTransition = new SimpleBooleanProperty(false);
    /**
     * Upper bound enforced by the map pane's size listeners; it starts unbounded, so nothing is
     * clamped before the first layout.
     */
    private final SimpleObjectProperty<Double> mapPaneMaxWidth = new SimpleObjectProperty<>(Double.MAX_VALUE);
    private final SimpleObjectProperty<Double> mapPaneMaxHeight = new SimpleObjectProperty<>(Double.MAX_VALUE);

    /**
     * Remembered open state of the single side panel per workspace, written by the panel's toggle
     * listener under whatever workspace is current. Design starts open and survey closed; a
     * workspace without an entry keeps the panel as it is when switched to.
     */
    private final Map<WorkSpace, Boolean> sidepanelOpenByWorkspace = new HashMap<>();
    {
        sidepanelOpenByWorkspace.put(WorkSpace.DESIGN, true);
        sidepanelOpenByWorkspace.put(WorkSpace.SURVEY, false);
    }

    private final InspectorMarkerModel inspectorMarkerModel;
    private final WorkspaceModel workSpaceModel;
    private final ExpandMapAction expandMapAction;
    private final ViewZoomToFitAction zoomToFitAction;

    private final AnchorPane layoutAnchorPane;

    private final LiveGrid liveGrid;

    private final QuickFrequencyBandFilterModel bandSelectionModel;



    private final Pane componentParentPane;

    private final StackPane topOverlayBackground;
    private final StackPane bottomOverlayBackground;

    private final StackPane bannerParentPane;

    /**
     * Bumped by each ApplicationLayoutTransition on construction; only the transition holding the
     * latest value keeps animating.
     */
    int runningAnimationID = 0;

    /**
     * Share of the layout width given to each inspect panel, e.g. 0.25 of 1200 px is 300 px;
     * recomputed when a panel's content width changes.
     */
    private double inspectLeftContentWidthFactor = 0.25d;
    private double inspectRightContentWidthFactor = 0.25d;

    /**
     * Reentrancy guard: refreshLayout calls made from listeners while a refresh is running return
     * after updating the header texts.
     */
    private boolean refreshingLayout = false;

    private ToggleableSidePanel inspectLeftSidePanel;

    private ToggleableSidePanel inspectRightSidePanel;

    private ToggleableSidePanel sidePanel;

    Pane sidePanelPane;

    private TabbedView designListView;

    StackPane mapPane;

    private Pane visualizationToolbar;

    /**
     * Present only while the live planning overlay is shown; reLayoutExtraComponents positions it
     * when present.
     */
    private Optional<Pane> livePlanningOverlayPane =
            Optional.empty();

    private Optional<Pane> mapBannerContent =
            Optional.empty();

    private Pane surveySideGrid;

    private HeatmapSystem heatmapSystem;

    public SiteSurveyLayoutController(WorkspaceModel workSpaceModel,
            ActionRegistry actionRegistry, SiteSurveyLayout layout,
            InspectorMarkerModel inspectorMarkerModel,
            HeatmapSystem heatmapSystem) {

        this.heatmapSystem = heatmapSystem;

        this.bandSelectionModel =
                heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection();

        this.inspectorMarkerModel = inspectorMarkerModel;

        this.workSpaceModel = workSpaceModel;

        this.expandMapAction = (ExpandMapAction) actionRegistry.getAction(ExpandMapAction.class);

        this.zoomToFitAction = (ViewZoomToFitAction) actionRegistry.getAction(ViewZoomToFitAction.class);

        this.layoutAnchorPane = layout.getLayoutParentPane();

        this.liveGrid = layout.getLiveGrid();

        // The live grid starts fully transparent and at the back of its parent.
        hideLiveGrid(false);

        // Must be assigned before setupInspectPanes and initAsLayoutChild run, since both add
        // children to this pane.
        this.componentParentPane = layout.getComponentParentPane();

        setupInspectPanes(layout.getInspectGrids());

        this.topOverlayBackground = new StackPane();
        this.topOverlayBackground.getStyleClass().add("color-default");
        initAsLayoutChild(this.topOverlayBackground);

        this.bottomOverlayBackground = new StackPane();
        this.bottomOverlayBackground.getStyleClass().add("color-default");
        initAsLayoutChild(this.bottomOverlayBackground);

        // Both overlay backgrounds are sized by initAsLayoutChild and then removed again; they
        // rejoin the layout only while the live planning overlay is shown.
        this.topOverlayBackground.toBack();
        this.componentParentPane.getChildren().remove(this.topOverlayBackground);

        this.bottomOverlayBackground.toBack();
        this.componentParentPane.getChildren().remove(this.bottomOverlayBackground);

        this.bannerParentPane = new StackPane();
        this.bannerParentPane.getStyleClass().add("toolbar-banner");
        initAsLayoutChild(this.bannerParentPane);
        this.bannerParentPane.toBack();
        // The banner container stays a child of the layout, but it is transparent and behind
        // everything until showMapBanner.
        this.bannerParentPane.setOpacity(0.0);

        // Starting or ending survey inspection changes the right inspect panel's header.
        this.inspectorMarkerModel.getInspectingSurveyProperty()
                .addListener((v, oldV, newV) -> updateSidePanels());
    }

    private boolean inspectingSurvey() {
        return inspectorMarkerModel.getInspectingSurveyProperty().get();
    }

    /**
     * Rebuilds the header of each panel the current workspace shows. Only the first band from the
     * selection's iterator is used, and the selection must hold at least one band, or next()
     * throws NoSuchElementException. Live has no branch, so no text changes there.
     */
    private void updateSidePanels() {

        FrequencyBand band = bandSelectionModel.get().getBands().iterator().next();

        if (workSpaceModel.isDesign()) {
            this.sidePanel.setText(SIDEPANEL_ACCESS_POINTS
                + SIDEPANEL_DELIMITER
                    + SIDEPANEL_AREAS
                + SIDEPANEL_DELIMITER
                + SIDEPANEL_BUILDING
                + SIDEPANEL_DELIMITER
                + SIDEPANEL_NOTES);
        } else if (workSpaceModel.isInspect()) {

            HeatmapType selectedObject =
                    heatmapSystem.getTypeSelection().getSelectedObject();

            // Heatmap types listed as having no details drop the visualization-details section
            // from the left header.
            if (VisualizationDetailsView.NON_DETAILS_HEATMAP_TYPES.contains(
                    selectedObject.getName())) {
                this.inspectLeftSidePanel.setText(SIDEPANEL_RADIOS
                        + SIDEPANEL_DELIMITER
                        + SIDEPANEL_SURVEYS);
            } else {
                this.inspectLeftSidePanel.setText(SIDEPANEL_RADIOS
                        + SIDEPANEL_DELIMITER
                        + SIDEPANEL_SURVEYS
                        + SIDEPANEL_DELIMITER
                        + SIDEPANEL_VISUALIZATION_DETAILS);
            }

            // While a survey is inspected, the right panel shows the live and history spectrum
            // titles for the band; otherwise it shows network issues and the selected heatmap
            // type's name.
            if (inspectingSurvey()) {
                this.inspectRightSidePanel.setText(
                        SIDEPANEL_SPECTRUM_LIVE.get(band)
                        + SIDEPANEL_DELIMITER
                        + SIDEPANEL_SPECTRUM_HISTORY.get(band));
            } else {
                this.inspectRightSidePanel.setText(
                        SIDEPANEL_NETWORK_ISSUES
                        + SIDEPANEL_DELIMITER
                        + selectedObject.getName().toUpperCase());
            }

        } else if (workSpaceModel.isSurvey()) {
            // The survey header puts the band name and GHZ before the radios and channels titles.
            this.sidePanel.setText(band.getName()
                    + " GHZ "
                    + SIDEPANEL_RADIOS
                    + SIDEPANEL_DELIMITER
                    + band.getName()
                    + " GHZ "
                    + SIDEPANEL_CHANNELS
                    + SIDEPANEL_DELIMITER
                    + SIDEPANEL_SIGNALS.get(band)
                    + " & "
                    + SIDEPANEL_ACTIVE_SURVEY);
        }
    }

    /**
     * Requires setupSidePanel, setupMapPane and setupBottomToolbar first: initListeners attaches
     * to mapPane, and the first, unanimated refreshLayout places sidePanelPane and
     * visualizationToolbar.
     */
    public void start() {
        initListeners();
        refreshLayout(false);
    }

    /**
     * A panel width change relayouts at once without animation. A content width change only stores
     * the new share of the layout width, e.g. 360 px of content in a 1200 px layout gives 0.3,
     * which the next getMapLayoutWidth applies.
     */
    private void setupInspectPanes(InspectGrids inspectGrids) {

        this.inspectLeftSidePanel = new ToggleableSidePanel();
        this.inspectLeftSidePanel.setContent(inspectGrids.getLeftContentPane());
        this.inspectLeftSidePanel.addPanelWidthChangedListener(() -> refreshLayout(false));
        this.inspectLeftSidePanel.addContentWidthChangedListener(() -> inspectLeftContentWidthFactor =
                this.inspectLeftSidePanel.getContentWidth() / this.layoutAnchorPane.getPrefWidth());

        initAsLayoutChild(this.inspectLeftSidePanel.getPanel());

        this.inspectRightSidePanel = new ToggleableSidePanel();
        this.inspectRightSidePanel.setContent(inspectGrids.getRightContentPane());
        this.inspectRightSidePanel.addPanelWidthChangedListener(() -> refreshLayout(false));
        this.inspectRightSidePanel.addContentWidthChangedListener(() -> inspectRightContentWidthFactor =
                this.inspectRightSidePanel.getContentWidth() / this.layoutAnchorPane.getPrefWidth());
        initAsLayoutChild(this.inspectRightSidePanel.getPanel());
    }

    /**
     * Swaps the content of the existing inspect panels; their sizes, listeners and positions are
     * kept.
     */
    public void reAddInspectGrids(InspectGrids inspectGrids) {
        this.inspectLeftSidePanel.setContent(inspectGrids.getLeftContentPane());
        this.inspectRightSidePanel.setContent(inspectGrids.getRightContentPane());
    }

    /**
     * Builds the single side panel shared by design and survey. Its content is a stack of the
     * survey grid, an opaque block pane and the design list, each following the content pane's
     * size; refreshSidePanelContentShown decides which grid is on top. The closing listeners keep
     * the header current, and updateSidePanels needs sidePanel, so this must run before start.
     */
    public void setupSidePanel(
            TabbedView designListView,
            GridPane surveySideGrid) {

        ToggleableSidePanel sidePanel = new ToggleableSidePanel();
        this.sidePanel = sidePanel;
        this.sidePanelPane = this.sidePanel.getPanel();

        sidePanel.addPanelWidthChangedListener(() -> refreshLayout(false));
        initAsLayoutChild(this.sidePanelPane);

        // Stores the open state under the workspace that is current when the panel is toggled, so
        // switching back to that workspace restores it.
        sidePanel.addPanelToggledListener((v, oldV, newV) ->
            sidepanelOpenByWorkspace.put(this.workSpaceModel.getWorkspace(), newV));

        StackPane contentPane = new StackPane();
        sidePanel.setContent(contentPane);

        this.surveySideGrid = surveySideGrid;
        LayoutUtil.followPaneSize(contentPane, surveySideGrid);
        contentPane.getChildren().add(surveySideGrid);

        // The block pane always ends up between the two grids and hides whichever one is at the
        // back.
        Pane blockPane = new StackPane();
        blockPane.getStyleClass().add("color-default");
        LayoutUtil.followPaneSize(contentPane, blockPane);
        contentPane.getChildren().add(blockPane);

        this.designListView = designListView;
        LayoutUtil.followPaneSize(contentPane, designListView);
        contentPane.getChildren().add(designListView);

        this.bandSelectionModel.addUpdateListener(this::updateSidePanels);

        this.heatmapSystem.getHeatmapState().onHeatmapChange(this::updateSidePanels);

        this.heatmapSystem.getVisualizationOpacityModel().addUpdateListener(this::updateSidePanels);
    }

    /**
     * Picks the front grid from the model's current workspace and the open state from
     * targetWorkspace. Trace for survey: children start as grid, block, list; grid toFront gives
     * block, list, grid; list toBack gives list, block, grid, so the block covers the list. For
     * any other workspace the order ends as grid, block, list.
     */
    public void refreshSidePanelContentShown(WorkSpace targetWorkspace) {
        if (this.workSpaceModel.isSurvey()) {
            this.surveySideGrid.toFront();
            this.designListView.toBack();
        } else {
            this.surveySideGrid.toBack();
            this.designListView.toFront();
        }
        // Workspaces with no stored state leave the panel open or closed as it is.
        if (sidepanelOpenByWorkspace.containsKey(targetWorkspace)) {
            showSidePanel(sidepanelOpenByWorkspace.get(targetWorkspace));
        }
    }

    /**
     * Must run before start, which attaches size listeners to this pane.
     */
    public void setupMapPane(StackPane mapPane) {
        this.mapPane = mapPane;
        initAsLayoutChild(this.mapPane);
    }

    public Pane getPopupInvokerPane() {
        return this.layoutAnchorPane;
    }

    /**
     * Expanding the map fires the expand listener, which starts an animated relayout; the
     * backgrounds and the overlay are then stacked in front. The contains check avoids adding the
     * overlay pane twice, which JavaFX rejects with IllegalArgumentException. Zoom-to-fit is
     * delayed 150 ms, so it runs near the end of the 200 ms animation.
     */
    public void showLivePlanningOverlay(Pane livePlanningOverlayPane) {
        setMapExpanded(true);

        this.componentParentPane.getChildren().add(this.topOverlayBackground);
        this.topOverlayBackground.toFront();
        this.componentParentPane.getChildren().add(this.bottomOverlayBackground);
        this.bottomOverlayBackground.toFront();

        this.livePlanningOverlayPane = Optional.of(livePlanningOverlayPane);
        if (!this.componentParentPane.getChildren().contains(livePlanningOverlayPane)) {
            this.componentParentPane.getChildren().add(livePlanningOverlayPane);
            livePlanningOverlayPane.toFront();
        }

        reLayoutExtraComponents();
        mapFitToView();
    }

    /**
     * Removes the overlay pane if one is shown, detaches both backgrounds and collapses the map if
     * it is expanded, which relayouts with animation.
     */
    public void closeLivePlanningOverlay() {
        if (this.livePlanningOverlayPane.isPresent()) {
            this.componentParentPane.getChildren().remove(this.livePlanningOverlayPane.get());
            this.livePlanningOverlayPane = Optional.empty();
        }

        this.topOverlayBackground.toBack();
        this.componentParentPane.getChildren().remove(this.topOverlayBackground);

        this.bottomOverlayBackground.toBack();
        this.componentParentPane.getChildren().remove(this.bottomOverlayBackground);

        setMapExpanded(false);
    }

    /**
     * Replaces any banner already shown and positions the container. It then resets the
     * container's opacity to 0 before passing it to AnimationUtil.hideShowAnimate to be shown, so
     * each banner starts fully transparent.
     */
    public void showMapBanner(Pane mapBannerContent) {
        if (this.mapBannerContent.isPresent()) {
            hideMapBanner();
        }
        this.mapBannerContent = Optional.of(mapBannerContent);
        reLayoutExtraComponents();

        this.bannerParentPane.setOpacity(0.0);
        this.bannerParentPane.getChildren().clear();
        this.bannerParentPane.getChildren().add(mapBannerContent);
        this.bannerParentPane.toFront();
        AnimationUtil.hideShowAnimate(this.bannerParentPane, true);
    }

    /**
     * Clears the banner at once without animation; the container's opacity is left as it is, and
     * showMapBanner resets it.
     */
    public void hideMapBanner() {
        this.mapBannerContent = Optional.empty();
        this.bannerParentPane.getChildren().clear();
        this.bannerParentPane.toBack();
    }

    /**
     * Places the components that follow the map but sit outside the main layout. The top
     * background spans y -50 to 43 (height 93), ending where the banner at y 43 starts. The bottom
     * background covers the toolbar band from the map's bottom, e.g. 720 to 800 in an 800 px
     * layout. Called directly after unanimated relayouts and from the transition-finished list
     * after animated ones.
     */
    private void reLayoutExtraComponents() {
        double w = getMapLayoutWidth();
        double h = getMapLayoutHeight();
        resizeRelocate(this.topOverlayBackground, 0.0d, -50.0d, w, 93.0d);
        resizeRelocate(this.bottomOverlayBackground, 0.0d, h, w, VISUALIZATION_TOOLBAR_HEIGHT);

        // The overlay pane sits one main-toolbar height, 40 px, above the map's top edge.
        this.livePlanningOverlayPane.ifPresent(
                        p -> {
                            p.setPrefWidth(w);
                            p.relocate(this.mapPane.getLayoutX(),
                                    this.mapPane.getLayoutY() - MAIN_OPTIONS_TOOLBAR_HEIGHT);
                        });

        // Banner width follows the map pane's current preferred width.
        double bannerW = this.mapPane.getPrefWidth();
        double bannerY = 43.0d;
        resizeRelocate(this.bannerParentPane,
                0.0d,
                bannerY,
                bannerW,
                MAP_BANNER_HEIGHT);

        this.mapBannerContent.ifPresent(
                c -> resizeRelocate(c,
                        0.0d,
                        bannerY,
                        bannerW,
                        MAP_BANNER_HEIGHT));
    }

    /**
     * Must run before start; refreshLayout places this toolbar below the map on every call.
     */
    public void setupBottomToolbar(HeatmapOptionsToolbarController heatmapOptionsToolbarController) {
        this.visualizationToolbar = heatmapOptionsToolbarController.getToolbar();
        initAsLayoutChild(this.visualizationToolbar);
    }

    /**
     * Pins min and max to the preferred size, so setPaneSize alone controls the pane's size. The
     * pane starts at the parent's full size and at the origin.
     */
    private void initAsLayoutChild(Pane pane) {
        usePrefSize(pane);
        setPaneSize(pane, this.componentParentPane.getPrefWidth(), this.componentParentPane.getPrefHeight());
        this.componentParentPane.getChildren().add(pane);
        pane.relocate(0.0d, 0.0d);
    }

    /**
     * Region.USE_PREF_SIZE makes min and max track the preferred size.
     */
    private void usePrefSize(Region resizable) {
        resizable.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        resizable.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
    }


    public void addMapExpandedListener(ChangeListener<? super Boolean> listener) {
        this.isMapExpanded.addListener(listener);
    }

    public void initListeners() {

        // If the map was expanded, setting it to false fires the expand listener first, so two
        // animated relayouts run back to back; the second transition bumps runningAnimationID, and
        // the first stops on its next frame.
        this.workSpaceModel.addListener(
                workspace -> {
                    this.isWaitingForWorkSpaceTransition.set(true);
                    this.isMapExpanded.set(false);
                    refreshSidePanelContentShown(workspace);
                    refreshLayout();
                });

        // The static list is only ever appended to; each call to this method adds another entry.
        SiteSurveyLayoutController.addToRunOnWorkSpaceTransitionFinished(this::reLayoutExtraComponents);

        this.isMapExpanded.addListener(
                (v, oldV, newV) -> {
                    this.isWaitingForWorkSpaceTransition.set(true);
                    refreshLayout();
                });

        this.expandMapAction.addEventListener(
                () -> {
                    toggleMapExpanded();
                    this.componentParentPane.requestFocus();
                });

        // Resizing the window or parent relayouts immediately, without animation.
        ChangeListener<Object> layoutChangeListener = (v, oldV, newV) -> {
            refreshLayout(false);
        };

        this.componentParentPane.widthProperty().addListener(layoutChangeListener);
        this.componentParentPane.heightProperty().addListener(layoutChangeListener);

        // Clamps the map back to its caps whenever it grows past them, e.g. with a cap of 900 a
        // new width of 950 resizes it to 900 wide and to the height cap.
        this.mapPane.widthProperty().addListener(
                (v, oldV, newV) -> {
                    double maxW = this.mapPaneMaxWidth.get();
                    if (newV.doubleValue() > maxW) {
                        this.mapPane.resize(maxW, this.mapPaneMaxHeight.get());
                    }
                });

        this.mapPane.heightProperty().addListener(
                (v, oldV, newV) -> {
                    double maxH = this.mapPaneMaxHeight.get();
                    if (newV.doubleValue() > maxH) {
                        this.mapPane.resize(this.mapPaneMaxWidth.get(), maxH);
                    }
                });
    }

    /**
     * Animated variant, used by the workspace and map-expand listeners.
     */
    private void refreshLayout() {
        refreshLayout(true);
    }

    /**
     * Header texts update before the guard, so nested calls still refresh them. Layout priority is
     * expanded map, then inspect, then live, then design or survey. Extra components are relaid
     * here only without animation; animated relayouts rely on the transition-finished list
     * instead.
     */
    private void refreshLayout(boolean useAnimation) {
        updateSidePanels();

        if (this.refreshingLayout) {
            return;
        }

        this.refreshingLayout = true;

        // Leaving live hides the live grid.
        if (!workSpaceModel.isLive() && !this.liveGrid.isHidden()) {
            hideLiveGrid(useAnimation);
        }

        boolean isInspect = this.workSpaceModel.isInspect();

        setPanelActive(this.inspectRightSidePanel.getPanel(), isInspect);
        setPanelActive(this.inspectLeftSidePanel.getPanel(), isInspect);

        // The single side panel is active only in design and survey; in live it stays hidden,
        // though transformToLive still reserves its width.
        boolean isSinglePanel = this.workSpaceModel.isDesign() || this.workSpaceModel.isSurvey();
        setPanelActive(this.sidePanelPane, isSinglePanel);

        Runnable staticLayout;

        if (this.isMapExpanded.get()) {
            staticLayout = () -> transformToExpandMap(useAnimation) ;
        } else if (isInspect) {
            staticLayout = () -> transformToInspect(useAnimation) ;
        } else if (this.workSpaceModel.isLive()) {
            staticLayout = () -> transformToLive(useAnimation) ;
        } else {
            staticLayout = () -> transformToMapAndSidepanelLayout(useAnimation) ;
        }

        // Outside inspect, inspectPanelsToBack slides the inspect panels off to the right with
        // animation, whatever useAnimation is.
        if (isInspect) {
            this.sidePanel.getPanel().toBack();
        } else {
            inspectPanelsToBack();
        }

        staticLayout.run();

        // The toolbar spans the full layout width, directly below the map area.
        resizeRelocate(this.visualizationToolbar, 0.0d, getMapLayoutHeight(),
                this.layoutAnchorPane.getPrefWidth(), VISUALIZATION_TOOLBAR_HEIGHT);

        if (!useAnimation) {
            reLayoutExtraComponents();
        }

        this.refreshingLayout = false;
    }

    private void setPanelActive(Pane panel, boolean active) {
        panel.setVisible(active);
        panel.setDisable(!active);
    }

    /**
     * Side panel on the right and map filling the rest: with w 1200, a panel width of 300 and h
     * 720, the panel sits at x 900 and the map is 900 wide.
     */
    private void transformToMapAndSidepanelLayout(boolean useAnimation) {
        double w = getMapLayoutWidth();
        double h = getMapLayoutHeight();
        double sw = this.sidePanel.getWidth();
        double[] panelBounds = {w - sw, 0.0d, sw, h};
        double[] mapBounds = {0.0d, 0.0d, w - sw, h};
        transform(panelBounds, mapBounds, useAnimation);
    }

    /**
     * getMapLayoutWidth has already subtracted the inspect panels, so the map takes what remains
     * and the inspect panels are placed from x = w, to its right. The side panel bounds are
     * applied even though that panel is inactive in inspect.
     */
    private void transformToInspect(boolean useAnimation) {
        double w = getMapLayoutWidth();
        double h = getMapLayoutHeight();
        double sw = this.sidePanel.getWidth();
        double[] panelBounds = {0.0d, 0.0d, sw, h};
        double[] mapBounds = {0.0d, 0.0d, w, h};
        layoutInspectPanels(w, 0.0d, h, useAnimation);
        transform(panelBounds, mapBounds, useAnimation);
    }

    /**
     * Brings the live grid forward, then lays out map and side panel without animation; when
     * animating, this happens only after the grid has been shown.
     */
    private void transformToLive(boolean useAnimation) {
        this.liveGrid.toFront();

        if (useAnimation) {
            AnimationUtil.hideShowAnimate(this.liveGrid, true, () -> transformToMapAndSidepanelLayout(false));
        } else {
            this.liveGrid.setOpacity(1.0);
            transformToMapAndSidepanelLayout(false);
        }
    }

    /**
     * After hiding, the grid goes to the back of its parent.
     */
    private void hideLiveGrid(boolean useAnimation) {
        if (useAnimation) {
            AnimationUtil.hideShowAnimate(this.liveGrid, false, this.liveGrid::toBack);
        } else {
            this.liveGrid.setOpacity(0.0);
            this.liveGrid.toBack();
        }
    }

    /**
     * The map takes the full layout width; null panel bounds leave the side panel where it is.
     */
    private void transformToExpandMap(boolean useAnimation) {
        double w = this.layoutAnchorPane.getPrefWidth();
        double h = getMapLayoutHeight();

        double[] mapBounds = {0.0d, 0.0d, w, h};
        transform(null, mapBounds, useAnimation);
    }

    /**
     * needsMaxSize is true when the map grows in either dimension, e.g. from 900 to 1200 wide. The
     * cap is then raised before resizing, so the size listeners do not clamp the growth; when
     * shrinking, it is lowered only after the map has its new size.
     */
    private void transform(double[] panelBounds, double[] mapBounds, boolean useAnimation) {
        double mapW = this.mapPane.getWidth();
        double mapH = this.mapPane.getHeight();

        boolean needsMaxSize = mapBounds[2] >= mapW || mapBounds[3] >= mapH;
        if (useAnimation) {
            animate(panelBounds, mapBounds, needsMaxSize);
        } else {
            move(panelBounds, mapBounds, needsMaxSize);
        }
    }

    /**
     * Unanimated path: sizes are set at once, and transitionFinished runs immediately, as the end
     * of an animation would trigger it.
     */
    private void move(double[] panelBounds, double[] mapBounds, boolean needsMaxSize) {
        if (panelBounds != null) {
            resizeRelocate(this.sidePanelPane,
                    panelBounds[0],
                    panelBounds[1],
                    panelBounds[2],
                    panelBounds[3]);
        }

        if (needsMaxSize) {
            setMapComponentMaxSize(mapBounds[2], mapBounds[3]);
        }
        resizeRelocate(this.mapPane,
                mapBounds[0],
                mapBounds[1],
                mapBounds[2],
                mapBounds[3]);
        if (!needsMaxSize) {
            setMapComponentMaxSize(mapBounds[2], mapBounds[3]);
        }
        transitionFinished();
    }

    /**
     * Example: a preferred height of 800 gives 720.
     */
    public double getMapLayoutHeight() {
        return this.layoutAnchorPane.getPrefHeight() - VISUALIZATION_TOOLBAR_HEIGHT;
    }

    /**
     * In inspect this also resizes the inspect panels from their width shares, e.g. 1200 with 0.25
     * and 0.25 gives 300 + 300 and a map width of 600.
     */
    public double getMapLayoutWidth() {
        double w = this.layoutAnchorPane.getPrefWidth();
        if (this.workSpaceModel.isInspect()) {
            setInspectPanelsWidth(w);
            w -= getInspectPanelsWidth();
        }
        return w;
    }

    private void setInspectPanelsWidth(double maxW) {
        this.inspectLeftSidePanel.setWidth(maxW * this.inspectLeftContentWidthFactor);
        this.inspectRightSidePanel.setWidth(maxW * this.inspectRightContentWidthFactor);
    }

    private double getInspectPanelsWidth() {
        return this.inspectLeftSidePanel.getWidth()
                + this.inspectRightSidePanel.getWidth();
    }

    private void inspectPanelsToBack() {
        this.inspectLeftSidePanel.getPanel().toBack();
        this.inspectRightSidePanel.getPanel().toBack();
        // The off-screen x is 100 px past the layout's right edge.
        layoutInspectPanels(this.layoutAnchorPane.getPrefWidth() + 100.0d, 0.0d,
                getMapLayoutHeight(), true);
    }

    /**
     * Positions use translateX rather than layoutX, shifting panels that initAsLayoutChild placed
     * at the origin. The right panel sits directly after the left one, at x + w1. Animated moves
     * take 200 ms, the same as ANIMATION_DURATION.
     */
    private void layoutInspectPanels(double x, double y, double h, boolean useAnimation) {

        Pane panel1 = this.inspectLeftSidePanel.getPanel();
        Pane panel2 = this.inspectRightSidePanel.getPanel();

        double w1 = this.inspectLeftSidePanel.getWidth();
        double w2 = this.inspectRightSidePanel.getWidth();

        setPaneSize(panel1, w1, h);
        setPaneSize(panel2, w2, h);

        if (useAnimation) {
            TranslateTransition translateTransitionP1 = new TranslateTransition(Duration.millis(200), panel1);
            translateTransitionP1.setToX(x);
            translateTransitionP1.play();

            TranslateTransition translateTransitionP2 = new TranslateTransition(Duration.millis(200), panel2);
            translateTransitionP2.setToX(x + w1);
            translateTransitionP2.play();
        } else {
            panel1.setTranslateX(x);
            panel2.setTranslateX(x + w1);
        }
    }

    public static void addToRunOnWorkSpaceTransitionFinished(Runnable r) {
        RUN_ON_WORKSPACE_TRANSITION_FINISHED_LIST.add(r);
    }

    /**
     * The flag is cleared before the callbacks run, so the list runs once per pending transition;
     * while the flag is unset, finishing does nothing.
     */
    void transitionFinished() {
        if (this.isWaitingForWorkSpaceTransition.get()) {
            this.isWaitingForWorkSpaceTransition.set(false);
            RUN_ON_WORKSPACE_TRANSITION_FINISHED_LIST.forEach(Runnable::run);
        }
    }

    /**
     * Schedules zoom-to-fit 150 ms later (200 × 0.75) on the JavaFX scheduler with a fresh
     * ActionEvent, so it runs while the layout animation is nearly done.
     */
    public void mapFitToView() {
        DefaultUiScheduler.getJfxInstance().schedule(
                "SiteSurveyLayoutController.mapFitToView", //$NON-NLS-1$
                () -> this.zoomToFitAction.eventHandler().accept(new ActionEvent()),
                Math.round(ANIMATION_DURATION_MS * 0.75d));
    }

    /**
     * Package-visible so ApplicationLayoutTransition can apply each frame through it.
     */
    void resizeRelocate(Pane pane, double x, double y, double w, double h) {
        pane.relocate(x, y);
        setPaneSize(pane, w, h);
    }

    /**
     * Only the preferred size changes; panes set up by initAsLayoutChild follow it because their
     * min and max track it.
     */
    public void setPaneSize(Pane pane, double w, double h) {
        pane.setPrefSize(w, h);
    }

    /**
     * Read by the map pane's size listeners.
     */
    private void setMapComponentMaxSize(double w, double h) {
        this.mapPaneMaxWidth.set(w);
        this.mapPaneMaxHeight.set(h);
    }

    public void toggleMapExpanded() {
        this.isMapExpanded.set(!isMapExpanded());
    }

    /**
     * Setting the value it already holds is skipped, so no relayout is triggered.
     */
    public void setMapExpanded(boolean expanded) {
        if (this.isMapExpanded.get() != expanded) {
            this.isMapExpanded.set(expanded);
        }
    }

    public boolean isMapExpanded() {
        return this.isMapExpanded.get();
    }

    /**
     * Background targets are the map area's width and height. When the map grows, the cap is
     * raised before playing; when it shrinks, the cap is set on finish. The side panel jumps to
     * its bounds at once, and only the map is animated.
     */
    private void animate(double[] panelBounds, double[] mapBounds, boolean needsMaxSize) {
        double[] bgBounds = {getMapLayoutWidth(), getMapLayoutHeight()};
        ApplicationLayoutTransition animation = new ApplicationLayoutTransition(
                this, Interpolator.LINEAR, panelBounds, mapBounds, bgBounds);
        if (needsMaxSize) {
            setMapComponentMaxSize(mapBounds[2], mapBounds[3]);
        } else {
            animation.setOnFinished(
                    v -> setMapComponentMaxSize(mapBounds[2], mapBounds[3]));
        }

        if (panelBounds != null) {
            resizeRelocate(this.sidePanelPane,
                    panelBounds[0],
                    panelBounds[1],
                    panelBounds[2],
                    panelBounds[3]);
        }
        animation.play();
    }

    /**
     * In inspect, the left inspect panel is opened or closed instead; sidePanel is null until
     * setupSidePanel runs.
     */
    public void showSidePanel(boolean show) {
        if (this.workSpaceModel.isInspect()) {
            this.inspectLeftSidePanel.setPanelOpen(show);
        } else if (this.sidePanel != null) {
            this.sidePanel.setPanelOpen(show);
        }
    }

    /**
     * Puts the design list in front of the survey grid in any workspace and opens the panel.
     */
    public void ensureSettingsPanelShows() {
        this.surveySideGrid.toBack();
        this.designListView.toFront();
        showSidePanel(true);
    }
}
