/*
 * Builds the toolbar toggle button that opens the heatmap visualization options popup. The
 * constructor starts a VisualizationOptionsController, registers it with the heatmap system's
 * visualization state, and wraps a reusable VBox in a PopupPanelController. Before each opening, a
 * handler fills that VBox: with the full options panel plus legend options when the workspace is
 * not live, or with only the spectrum options panel when it is. The handler logs analytics events,
 * sizes and anchors the popup against the invoker pane, and then opens it. Closing empties the
 * VBox again.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendView;
import com.sellenia.survey.application.ui.analysis.SpectrumVisualizationOptionsView;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.support.WorkspaceSwitcher;
import com.sellenia.ui.dialog.PopupAlignment;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class HeatmapOptionsPopupController {

    private static final String HEATMAP_OPTIONS_TOOLTIP =
            Messages.getString("HeatmapOptionsController.optionsTooltip");
    /**
     * Pixel gap kept from the invoker pane's edges. It is subtracted twice from the max height and
     * once on each axis of the anchor point.
     */
    private static final double INVOKER_POINT_PADDING = 20;

    private final Region popupInvokerPane;
    private final HeatmapSystem heatmapSystem;
    private final ReportingHooks analyticsService;
    private final LengthUnitSetting lengthUnitSelection;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final SiteSurveyDomainNoiseType sitesurveyDomainNoiseType;
    private final AssociationModeController associationModeController;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final WorkspaceModel workSpaceModel;
    private final ToggleButton optionsButton;
    /**
     * Assigned during createOptionsButton, which the constructor runs. legendView is the
     * exception: it stays null until setLegendView is called.
     */
    private VisualizationOptionsController visualizationOptionsController;
    private PopupPanelController popupController;
    private LegendView legendView;
    private Pane spectrumLegendView;

    public HeatmapOptionsPopupController(
            final Region popupInvokerPane,
            final HeatmapSystem heatmapSystem,
            final CurrentDisplaySettings currentDisplaySettings,
            final ReportingHooks analyticsService,
            final LengthUnitSetting lengthUnitSelection,
            final AdjustableGranularityPolicy granularityPolicy,
            final SiteSurveyDomainNoiseType sitesurveyDomainNoiseType,
            final AssociationModeController associationModeController,
            final WorkspaceSwitcher workspaceSwitcher) {

        this.popupInvokerPane = popupInvokerPane;
        this.heatmapSystem = heatmapSystem;
        this.currentDisplaySettings = currentDisplaySettings;
        this.analyticsService = analyticsService;
        this.lengthUnitSelection = lengthUnitSelection;
        this.granularityPolicy = granularityPolicy;
        this.sitesurveyDomainNoiseType = sitesurveyDomainNoiseType;
        this.associationModeController = associationModeController;
        // Only the model is kept. isLive is read again at each opening, so switching workspaces
        // between openings changes which panel appears.
        this.workSpaceModel = workspaceSwitcher.getWorkspaceModel();
        // Must stay last, because createOptionsButton reads the fields assigned above, both
        // directly and from its handlers.
        this.optionsButton = createOptionsButton();
    }

    public ToggleButton getOptionsButton() {
        return optionsButton;
    }

    private void createSpectrumLegendView(SpectrumVisualizationOptionsView spectrumOptionsView) {
        spectrumLegendView = spectrumOptionsView.getSpectrumLegendPane();
    }

    private ToggleButton createOptionsButton() {
        // This single VBox is reused for every opening, and its children are replaced each time.
        VBox contentPanel = new VBox();
        contentPanel.setPrefWidth(600d);

        // Must run before the next line, because it assigns visualizationOptionsController.
        startAnalysisOptionsControllerAndView();
        VisualizationOptionsView optionsView = visualizationOptionsController.getOptionsView();
        SpectrumVisualizationOptionsView spectrumOptionsView = visualizationOptionsController.getSpectrumOptionsView();
        createSpectrumLegendView(spectrumOptionsView);

        Consumer<PopupRequest> preOpenHandler = (request) -> {
            // The request's modifier flag is used only in the not-live branch, where it sets the
            // visibility of options that are normally hidden.
            boolean isShiftPressed = request.isMetaPressed();
            contentPanel.getChildren().clear();
            contentPanel.setPrefHeight(10);
            String uCatString = AnalyticsToolUsage.VISUALIZATION_OPTIONS.getTypeAsString();

            // The analytics calls bracket the panel choice under one category string. onWarning
            // comes first, then onPair names the panel shown, then onInfo.
            analyticsService.onWarning(uCatString);
            if (!workSpaceModel.isLive()) {
                // The options are refreshed before their panel is attached, so the popup shows
                // current values.
                visualizationOptionsController.setPreDialogHiddenOptionsVisibleState(isShiftPressed);
                visualizationOptionsController.refreshVisualizationOptions();
                contentPanel.getChildren().add(optionsView.getOptionsPanel());

                // Legend options are added only when a legend view has been set and it has
                // entries.
                if (legendView != null && !legendView.isLegendEmpty()) {
                    legendView.addPopupOptionsToView(optionsView);
                }

                analyticsService.onPair(uCatString, "All Visualization Options");
            } else {
                contentPanel.setPrefWidth(400d);
                contentPanel.setPrefHeight(10);
                contentPanel.getChildren().add(spectrumOptionsView.getOptionsPanel());
                analyticsService.onPair(uCatString, "Spectrum Visualization Options");
            }

            analyticsService.onInfo(uCatString);
            Bounds invokerPaneBounds = popupInvokerPane.getBoundsInParent();
            // Example: an invoker pane 700 high gives 620 here, and the max height passed on is
            // 620 - 40 = 580. Width is left unconstrained through Optional.empty().
            double popupMaxHeight = invokerPaneBounds.getHeight() - 80.0;

            popupController.setPopupMaxSize(Optional.empty(), Optional.of(popupMaxHeight - INVOKER_POINT_PADDING * 2));

            // The anchor sits 20 left of the pane's right edge and 100 above its bottom (80 plus
            // the padding), and the popup is aligned ABOVE_LEFT of that point.
            popupController.setPopupInvokerPoint(
                    invokerPaneBounds.getMaxX() - INVOKER_POINT_PADDING,
                    invokerPaneBounds.getMaxY() - 80.0 - INVOKER_POINT_PADDING, PopupAlignment.ABOVE_LEFT);

            // Opening is requested last, once content, size and anchor are all set.
            request.getOpenPopupCallback().run();
        };

        popupController = new PopupPanelController(contentPanel, PopupAlignment.ABOVE_LEFT, preOpenHandler, false);
        // Emptying the VBox on close means each opening starts empty and adds exactly one panel.
        popupController.getPopupOpenProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            boolean isOpen = newValue;
            if (!isOpen) {
                contentPanel.getChildren().clear();
            }
        });

        // Needs popupController to exist, so it cannot move above its creation.
        visualizationOptionsController.bindToPopupController(popupController);

        final ToggleButton button = popupController.getButton();

        button.getStyleClass().add("button-toolbar-padding");
        // Minimum width follows the preferred width (same value as Region.USE_PREF_SIZE)
        button.setMinWidth(Double.NEGATIVE_INFINITY);

        // The tooltip text is looked up once, when the class loads.
        button.setTooltip(ToolTipUtil.createHtmlTooltipJfx(HEATMAP_OPTIONS_TOOLTIP, Optional.empty()));

        return button;
    }

    private void startAnalysisOptionsControllerAndView() {
        visualizationOptionsController =
                new VisualizationOptionsController(
                heatmapSystem,
                lengthUnitSelection,
                granularityPolicy,
                sitesurveyDomainNoiseType,
                associationModeController,
                currentDisplaySettings);
        // The controller is started before it is handed to the visualization state.
        visualizationOptionsController.start();
        heatmapSystem.getVisualizationState().setupVisualizationOptionsController(visualizationOptionsController);
    }

    public Pane getSpectrumLegendView() {
        return spectrumLegendView;
    }

    public LegendView getLegendView() {
        return legendView;
    }

    /**
     * The pre-open handler reads this field at each opening, so a legend set later takes effect at
     * the next opening.
     */
    public void setLegendView(LegendView legendView) {
        this.legendView = legendView;
    }

    public WorkspaceModel getWorkSpaceModel() {
        return workSpaceModel;
    }

    public VisualizationOptionsController getVisualizationOptionsController() {
        return visualizationOptionsController;
    }
}
