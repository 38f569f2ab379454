/*
 * Builds and maintains the heatmap legend anchored to the bottom-right of its parent: an
 * AnchorPane that holds a BorderPane bar whose center is swapped among a range pane, a levels pane
 * and an empty pane. The constructor reads the shared LegendModel and the per-heatmap-type saved
 * display settings, creates the panes, and then attaches listeners. Value changes such as limits,
 * colors, alpha or adapter call refreshLegend on the current pane. Changes to legend type,
 * heatmap, map selection, workspace or visibility call legendTypeChanged, which picks the pane
 * again. Scene graph edits are queued onto the JavaFX thread, so a pane choice reaches the bar
 * only later.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.SignalStrengthUnitFormat;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsPopupController;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolAuto;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolSampling;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.WorkSpace;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegendView {
    public static final Logger logger = LoggerFactory.getLogger(LegendView.class);
    public static final double LEGEND_BAR_WIDTH = 300;
    public static final double LEGEND_BAR_SIDE_PADDING = 10;
    /**
     * Width of the bar plus padding on both sides: 300 + 10 * 2 = 320.
     */
    public static final double LEGEND_TOTAL_WIDTH = LEGEND_BAR_WIDTH + LEGEND_BAR_SIDE_PADDING * 2;
    public static final double LEGEND_SIDE_MARGIN = 20;
    public static final double LEGEND_BAR_HEIGHT = 14;
    public static final double LEGEND_BAR_LINE_HEIGHT = 19;
    public static final double LEGEND_BOTTOM_MARGIN = 10;
    public static final double LEGEND_TOP_LABEL_HEIGHT = 16;
    public static final double LEGEND_BOTTOM_LABEL_HEIGHT = 20;
    /**
     * Height of the bar with its label rows above and below: 14 + 16 + 20 = 50.
     * LEGEND_BAR_LINE_HEIGHT is not part of this sum.
     */
    public static final double LEGEND_TOTAL_HEIGHT = LEGEND_BAR_HEIGHT + LEGEND_TOP_LABEL_HEIGHT + LEGEND_BOTTOM_LABEL_HEIGHT;

    /**
     * The LegendModel taken from the application, so other components reading or writing it see
     * the same properties this view listens to.
     */
    final LegendModel model;

    private final HeatmapOptionsPopupController heatmapOptionsPopupController;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final RequirementsService requirementsService;
    private final HeatmapSystem heatmapSystem;
    private final WlanAdapterService wlanAdapterService;
    private final UpdateSupport legendUpdateSupport;

    private AnchorPane legendLayoutPane;
    private RangeLegendPane rangeLegendPane;
    private LevelsLegendPane levelsLegendPane;
    private EmptyLegendPane emptyLegendPane;
    /**
     * The pane chosen by legendTypeChanged. refreshLegend, clicks on the requirement label box and
     * addPopupOptionsToView all go to whichever pane is held here at that moment. It starts as
     * emptyLegendPane.
     */
    private AbstractLegendPane currentLegendPane;
    private BorderPane legendBar;
    public HBox rangeLegendRequirementLabelBox;
    /**
     * This label and the next are taken from rangeLegendPane on the JavaFX thread, so they stay
     * null until that queued task runs.
     */
    private Label greyoutSliderLabel;
    private Label coveragePlanningSliderLabel;

    public LegendView(SiteSurveyApplication app,
                      ActionRegistry actionRegistry,
                      SiteSurveyDomainNoiseType noiseType,
                      HeatmapOptionsPopupController heatmapOptionsPopupController) {
        this.model = app.getLegendModel();
        this.currentDisplaySettings = app.getCurrentDisplaySettings();
        this.requirementsService = app.getRequirementsService();
        this.heatmapSystem = app.getHeatmapSystem();
        this.wlanAdapterService = app.getWlanAdapterService();
        this.heatmapOptionsPopupController = heatmapOptionsPopupController;
        // Registers this view with the popup controller before any legend pane exists.
        heatmapOptionsPopupController.setLegendView(this);

        this.legendUpdateSupport = new UpdateSupport();
        model.unitFormat().set(new SignalStrengthUnitFormat());
        // Saved granularity is stored as a string per heatmap type name. An empty string means
        // nothing was saved. Otherwise it is parsed with Double.valueOf, which throws
        // NumberFormatException on non-numeric text.
        if (model.currentHeatmapType().get() != null && !currentDisplaySettings.getLegendGranularity(model.currentHeatmapType().get().getName()).isEmpty()) {
            model.granularity().set(Double.valueOf(currentDisplaySettings.getLegendGranularity(model.currentHeatmapType().get().getName())));
        }

        // Must run before the listeners below are attached, because refreshLegend calls
        // currentLegendPane, which is first assigned inside createLegendPanes.
        this.createLegendPanes(app, legendUpdateSupport, actionRegistry, app.getToolSystem(), noiseType, app.getSurveyRecorder());

        // One listener shared by all numeric properties below. It redraws the current pane but
        // does not choose a different one.
        ChangeListener<Number> updateLegendListener = (val, oldVal, newVal) -> this.refreshLegend();
        model.rangeLimitMin().addListener(updateLegendListener);
        model.rangeLimitMax().addListener(updateLegendListener);
        model.absoluteRangeMin().addListener(updateLegendListener);
        model.absoluteRangeMax().addListener(updateLegendListener);
        model.cutoutRangeMin().addListener(updateLegendListener);
        model.cutoutRangeMax().addListener(updateLegendListener);
        model.requirementLimit().addListener(updateLegendListener);
        model.alpha().addListener(updateLegendListener);

        // For coverage planning heatmaps, the lower cutout edge also sets the requirement limit.
        // For example, a cutout minimum of -67 sets requirementLimit to -67, and that fires the
        // refresh listener registered on requirementLimit above.
        model.cutoutRangeMin().addListener((val, oldVal, newVal) -> {
            if (model.currentHeatmapType().get().isCoveragePlanning()) {
                model.requirementLimit().setValue(newVal);
            }
        });
        // Updates from the handle system and from the frequency band filter of the requirement
        // greyout state also redraw the current pane.
        app.getHandleSystemProxy().addUpdateListener(this::refreshLegend);
        this.heatmapSystem.getRequirementGrayoutState().getFrequencyBandFilterModel()
                .addUpdateListener(this::refreshLegend);

        ChangeListener<Number> alphaListener = (val, oldVal, newVal) -> this.refreshLegend();
        model.alpha().addListener(alphaListener);

        ChangeListener<ColorRange> colorsChangedListener = (val, oldVal, newVal) -> this.refreshLegend();
        model.colors().addListener(colorsChangedListener);

        ChangeListener<RangeLimits.RequirementLimitType> requirementTypeListener = (obs, oldVal, newVal) -> this.refreshLegend();
        model.requirementType().addListener(requirementTypeListener);

        ChangeListener<WlanAdapter> selectedAdapterListener = (obs, oldVal, newVal) -> this.refreshLegend();
        model.selectedAdapter().addListener(selectedAdapterListener);

        // A map selection change can turn the active map into a NullMap, which forces the empty
        // pane, so it re-picks the pane instead of only refreshing.
        app.getActiveMapSelection().addSelectionUpdateListener(this::legendTypeChanged);

        ChangeListener<LegendModel.LegendType> legendTypeListener = (obs, oldVal, newVal) -> this.legendTypeChanged();
        model.legendType().addListener(legendTypeListener);

        ChangeListener<Heatmap> colorsListener = (obs, oldVal, newVal) -> this.legendTypeChanged();
        model.heatmap().addListener(colorsListener);

        heatmapOptionsPopupController.getWorkSpaceModel().addWorkSpaceChangeListener((WorkSpace workSpace) -> this.legendTypeChanged());

        // The first pane choice and the initial visibility are applied later on the Swing event
        // queue, not during construction.
        SwingUtilitiesSellenia.invokeLater(() -> {
            this.legendTypeChanged();
            updateVisibility(model.isVisibleProperty().get());
        });

        // A visibility change re-picks the pane, because a hidden legend selects the empty pane,
        // and then shows or hides the whole layout pane.
        ChangeListener<Boolean> isVisibleListener = (observable, oldValue, newValue) -> {
            if (oldValue != newValue) {
                legendTypeChanged();
                updateVisibility(newValue);
            }
        };
        model.isVisibleProperty().addListener(isVisibleListener);
    }

    private void createLegendPanes(SiteSurveyApplication app,
                                   UpdateSupport updateSupport,
                                   ActionRegistry actionRegistry,
                                   ToolSystem toolSystem,
                                   SiteSurveyDomainNoiseType noiseType,
                                   SurveyRecorder surveyRecorder) {

        // Hides the legend while the automatic or sampling survey route tool is active and
        // restores the earlier visibility when another tool is chosen. The surveyActive flag keeps
        // the saved value from being overwritten when switching directly between the two survey
        // tools. Example: with the legend visible, choosing the auto tool saves true and hides the
        // legend; then choosing sampling changes nothing; then choosing any other tool sets
        // visibility back to true.
        toolSystem.getToolContext().addActiveToolUpdateListener(new UpdateListener() {
            boolean surveyActive;
            boolean lastVisibilityStatus;

            @Override
            public void stateUpdated() {
                String toolName = toolSystem.getToolContext().getTool().getName();
                boolean surveyActiveNew = SurveyRouteToolAuto.NAME.equals(toolName) || SurveyRouteToolSampling.NAME.equals(toolName);
                if (surveyActiveNew && !surveyActive) {
                    lastVisibilityStatus = model.isVisibleProperty().get();
                    model.isVisibleProperty().set(false);
                    surveyActive = true;
                }
                else if (!surveyActiveNew && surveyActive) {
                    model.isVisibleProperty().set(lastVisibilityStatus);
                    surveyActive = false;
                }
                ((HideLegendViewAction) actionRegistry.getAction(HideLegendViewAction.class)).update();
            }
        });

        // Restores saved color edges and granularity for the currently selected heatmap type. Each
        // setting is a string: an empty one leaves the model value untouched, and any other value
        // is parsed to a Double.
        HeatmapType heatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
        if (!currentDisplaySettings.getColorLowerEdge(heatmapType.getName()).isEmpty()) {
            model.absoluteRangeMin().set(Double.valueOf(currentDisplaySettings.getColorLowerEdge(heatmapType.getName())));
        }
        if (!currentDisplaySettings.getColorUpperEdge(heatmapType.getName()).isEmpty()) {
            model.absoluteRangeMax().set(Double.valueOf(currentDisplaySettings.getColorUpperEdge(heatmapType.getName())));
        }
        if (!currentDisplaySettings.getColorCutoutLowerEdge(heatmapType.getName()).isEmpty()) {
            model.cutoutRangeMin().set(Double.valueOf(currentDisplaySettings.getColorCutoutLowerEdge(heatmapType.getName())));
        }
        if (!currentDisplaySettings.getColorCutoutUpperEdge(heatmapType.getName()).isEmpty()) {
            model.cutoutRangeMax().set(Double.valueOf(currentDisplaySettings.getColorCutoutUpperEdge(heatmapType.getName())));
        }
        if (!currentDisplaySettings.getLegendGranularity(heatmapType.getName()).isEmpty()) {
            model.granularity().set(Double.valueOf(currentDisplaySettings.getLegendGranularity(heatmapType.getName())));
        }
        // Same save-and-restore pattern for survey recording: recordingStarted remembers the
        // visibility and hides the legend, and recordingStopped puts the remembered value back.
        // The remembered value is false until a recording has started.
        surveyRecorder.addSurveyRecordingListener(new SurveyRecordingListener() {

            boolean lastVisibilityStatus;

            @Override
            public void surveySaved() {
                //NOP
            }
            @Override
            public void recordingStopped() {
                model.isVisibleProperty().set(lastVisibilityStatus);
            }
            @Override
            public void recordingStarted() {
                lastVisibilityStatus = model.isVisibleProperty().get();
                model.isVisibleProperty().set(false);
            }
        });

        legendLayoutPane = new AnchorPane();
        // The root pane is 20 wider and 10 taller than the bar, giving 340 x 60.
        legendLayoutPane.setPrefSize(LEGEND_TOTAL_WIDTH + 20, LEGEND_TOTAL_HEIGHT + 10);
        legendBar = new BorderPane();
        legendBar.setPrefSize(LEGEND_TOTAL_WIDTH, LEGEND_TOTAL_HEIGHT);
        AnchorPane.setRightAnchor(legendBar, LEGEND_SIDE_MARGIN);
        AnchorPane.setBottomAnchor(legendBar, LEGEND_BOTTOM_MARGIN);
        // When the bar center becomes the empty pane, the bar and both slider labels are removed
        // from the layout. Any other pane re-adds each one only if it is missing, since JavaFX
        // rejects adding the same child twice to one parent.
        legendBar.centerProperty().addListener((val, oldVal, newVal) -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                if (emptyLegendPane.equals(newVal)) {
                    legendLayoutPane.getChildren().remove(legendBar);
                    legendLayoutPane.getChildren().remove(greyoutSliderLabel);
                    legendLayoutPane.getChildren().remove(coveragePlanningSliderLabel);
                } else {
                    if (!legendLayoutPane.getChildren().contains(legendBar)) {
                        legendLayoutPane.getChildren().add(legendBar);
                    }
                    if (!legendLayoutPane.getChildren().contains(greyoutSliderLabel)) {
                        legendLayoutPane.getChildren().add(greyoutSliderLabel);
                    }
                    if (!legendLayoutPane.getChildren().contains(coveragePlanningSliderLabel)) {
                        legendLayoutPane.getChildren().add(coveragePlanningSliderLabel);
                    }
                }
            });
        });
        legendLayoutPane.getChildren().add(legendBar);
        // The linker connects the legend model with the heatmap system, requirements, saved
        // display settings, adapter selection and area selection. It is handed to the
        // visualization options controller rather than kept here.
        LegendHeatmapSystemLinker linker = new LegendHeatmapSystemLinker(model,
                heatmapSystem,
                requirementsService,
                currentDisplaySettings,
                wlanAdapterService.getWlanAdapterSelection(),
                app.getAreaSelectionService(),
                app.getHandleSystemProxy());
        heatmapOptionsPopupController.getVisualizationOptionsController().setupLegendHeatmapSystemLinker(linker);
        // Must come after legendLayoutPane is created, because the box is added to it. It must
        // also come before RangeLegendPane, which receives the box.
        createLegendRequirementLabelBox();
        rangeLegendPane = new RangeLegendPane(app,
                updateSupport,
                legendBar,
                rangeLegendRequirementLabelBox,
                app.getAreaSelectionService(),
                heatmapOptionsPopupController);
        levelsLegendPane = new LevelsLegendPane(app, updateSupport, legendBar, app.getAreaSelectionService(), heatmapOptionsPopupController);
        emptyLegendPane = new EmptyLegendPane(app, updateSupport, legendBar, heatmapOptionsPopupController);
        currentLegendPane = emptyLegendPane;

        // Slider labels are fetched from the range pane and added on the JavaFX thread, after the
        // bar that was added synchronously above.
        JavaFXUtil.runLaterInJfxThread(() -> {
            greyoutSliderLabel = rangeLegendPane.getGreyoutSliderLabel();
            legendLayoutPane.getChildren().add(greyoutSliderLabel);
            coveragePlanningSliderLabel = rangeLegendPane.getCoveragePlanningSliderLabel();
            legendLayoutPane.getChildren().add(coveragePlanningSliderLabel);
        });
    }

    private void createLegendRequirementLabelBox() {
        rangeLegendRequirementLabelBox = new HBox();
        rangeLegendRequirementLabelBox.setAlignment(Pos.CENTER);
        rangeLegendRequirementLabelBox.setPadding(new Insets(5, 15, 0, 15));
        rangeLegendRequirementLabelBox.getStyleClass().add("legend-label-box");
        // Clicks are forwarded to the pane current at click time, not at creation time.
        rangeLegendRequirementLabelBox.setOnMouseClicked(event -> currentLegendPane.mouseClicked(event));
        rangeLegendRequirementLabelBox.setVisible(false);
        // Recomputed on every child list change: the box is visible when it has no children or
        // when the legend model is visible. It starts hidden until the first change arrives.
        rangeLegendRequirementLabelBox.getChildren().addListener((ListChangeListener<Node>) change
                -> rangeLegendRequirementLabelBox.setVisible(rangeLegendRequirementLabelBox.getChildren().isEmpty() || model.isVisibleProperty().get()));
        AnchorPane.setRightAnchor(rangeLegendRequirementLabelBox, LEGEND_SIDE_MARGIN);
        AnchorPane.setLeftAnchor(rangeLegendRequirementLabelBox, LEGEND_SIDE_MARGIN);
        // Sits directly above the bar: 10 + 50 = 60 from the bottom, stretched between the
        // 20-pixel side margins.
        AnchorPane.setBottomAnchor(rangeLegendRequirementLabelBox, LEGEND_BOTTOM_MARGIN + LEGEND_TOTAL_HEIGHT);
        legendLayoutPane.getChildren().add(rangeLegendRequirementLabelBox);
    }

    /**
     * Root node to place over the map. Hiding the legend hides this whole pane.
     */
    public AnchorPane getLegend() {
        return legendLayoutPane;
    }

    private void updateVisibility(boolean isVisible) {
        JavaFXUtil.runLaterInJfxThread(() -> legendLayoutPane.setVisible(isVisible));
    }

    /**
     * Clears the requirement labels, chooses the pane for the current state, swaps it into the bar
     * and redraws it. The label clear and the swap are queued on the JavaFX thread, while
     * refreshLegend runs immediately on the chosen pane.
     */
    private void legendTypeChanged() {
        JavaFXUtil.runLaterInJfxThread(() -> rangeLegendRequirementLabelBox.getChildren().clear());
        boolean isAssociatedAps = AssociatedAccessPointHeatmapType.NAME.equals(heatmapSystem.getTypeSelection().getSelectedObject().getName());
        boolean isInterference = InterferenceHeatmapType.NAME.equals(heatmapSystem.getTypeSelection().getSelectedObject().getName());
        // Because && binds tighter than ||, the interference type skips only the empty-heatmap and
        // missing-colors checks. For example, an interference heatmap with null colors still gets
        // a range or levels pane, while any other type with null colors gets the empty pane.
        if (model.legendType().get() == LegendModel.LegendType.NONE
                || heatmapSystem.getActiveMap() instanceof NullMap || model.heatmap().get() == null
                || !model.isVisibleProperty().get() || isAssociatedAps || !isInterference && (Heatmap.EMPTY.equals(model.heatmap().get()) || model.colors().isNull().get())) {
            currentLegendPane = emptyLegendPane;
        } else if (model.legendType().get() == LegendModel.LegendType.RANGE) {
            currentLegendPane = rangeLegendPane;
        } else if (model.legendType().get() == LegendModel.LegendType.LEVEL) {
            currentLegendPane = levelsLegendPane;
        }

        // The pane is captured by this lambda when it runs, so a later call before it executes
        // sets the newer pane.
        JavaFXUtil.runLaterInJfxThread(() -> legendBar.setCenter(currentLegendPane));
        refreshLegend();
    }

    /**
     * Lets callers observe or bind to pane swaps in the bar.
     */
    public ObjectProperty<Node> getLegendBarProperty() {
        return legendBar.centerProperty();
    }

    /**
     * Reads the bar center, which is set asynchronously, so it reflects the last swap already
     * applied on the JavaFX thread.
     */
    public boolean isLegendEmpty() {
        return legendBar.getCenter() == null || legendBar.getCenter().equals(emptyLegendPane);
    }

    private void refreshLegend() {
        currentLegendPane.refresh();
    }

    /**
     * The popup options come from whichever pane is current, so they differ between range, levels
     * and empty legends.
     */
    public void addPopupOptionsToView(VisualizationOptionsView visualizationOptionsView){
        currentLegendPane.addPopupOptionsToView(visualizationOptionsView);
    }

}
