/*
 * Builds the toolbar button that opens the heatmap visualization options as a drop-down panel. The
 * constructor stores its collaborators and then builds the button, which first creates and starts
 * a VisualizationOptionsController from those collaborators. The popup handler reuses that
 * controller's single view on every open. It reports the meta-key state to the controller,
 * re-attaches the options panel to a fixed-width pane, and then opens the popup. The same
 * controller is exposed as the adapter-selection option support.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.control.Button;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class HeatmapOptionsController {

    private static final String HEATMAP_OPTIONS_TITLE = Messages.getString("HeatmapOptionsController.optionsTitle");
    private static final String HEATMAP_OPTIONS_TOOLTIP = Messages.getString("HeatmapOptionsController.optionsTooltip");

    private final HeatmapSystem heatmapSystem;
    private final LengthUnitSetting lengthUnitSelection;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final SiteSurveyDomainNoiseType sitesurveyDomainNoiseType;
    private final AssociationModeController associationModeController;
    private final CurrentDisplaySettings currentDisplaySettings;

    private final Button optionsButton;
    /**
     * Package-private and assigned once, during construction, by
     * startAnalysisOptionsControllerAndView. The popup handler and
     * getAdapterSelectionHeatmapOptionSupport both read it, so it is set before either can run.
     */
    VisualizationOptionsController siteSurveyAnalysisOptionsController;

    public HeatmapOptionsController(HeatmapSystem heatmapSystem,
                                    CurrentDisplaySettings currentDisplaySettings,
                                    LengthUnitSetting lengthUnitSelection,
                                    AdjustableGranularityPolicy granularityPolicy,
                                    SiteSurveyDomainNoiseType sitesurveyDomainNoiseType,
                                    AssociationModeController associationModeController) {
        this.heatmapSystem = heatmapSystem;
        this.currentDisplaySettings = currentDisplaySettings;
        this.lengthUnitSelection = lengthUnitSelection;
        this.granularityPolicy = granularityPolicy;
        this.sitesurveyDomainNoiseType = sitesurveyDomainNoiseType;
        this.associationModeController = associationModeController;
        // Must stay after the assignments above, because building the button starts the options
        // controller with those fields; moved earlier, it would receive nulls.
        this.optionsButton = createOptionsButton();
    }

    public Button getOptionsButton() {
        return this.optionsButton;
    }

    private Button createOptionsButton() {
        StackPane optionsPane = new StackPane();
        optionsPane.setPrefWidth(450);
        optionsPane.getStyleClass().add("popup-background");

        // Has to run before the next line, which reads the view from the controller this call
        // creates. That one view instance is then captured and reused by every popup request.
        startAnalysisOptionsControllerAndView();
        VisualizationOptionsView view = siteSurveyAnalysisOptionsController.getView();

        Consumer<DropDownPanelPopupRequest> popupHandler = new Consumer<>() {
            @Override
            public void accept(DropDownPanelPopupRequest request) {
                // The meta-key state goes to the controller before the panel is re-attached, so
                // anything the controller changes from it is in place when the panel is shown.
                siteSurveyAnalysisOptionsController.getPreDialogOpenMouseListener().accept(request.isMetaPressed());
                // The pane is cleared and refilled on each open, so the panel appears exactly
                // once, however many times the drop-down has been opened.
                optionsPane.getChildren().clear();
                optionsPane.setPrefHeight(10);
                optionsPane.getChildren().add(view.getOptionsPanel());
                // The popup is opened only after the pane holds the panel, so it opens with the
                // panel already in place.
                request.getOpenPopupCallback().run();
            }
        };

        final DropDownPanelController optionsController =
            new DropDownPanelController(HEATMAP_OPTIONS_TITLE,
                                        optionsPane,
                                        popupHandler);

        Button button = optionsController.getButton();
        // With USE_PREF_SIZE as the minimum width, layout cannot shrink the button below its
        // preferred width.
        button.setMinWidth(Region.USE_PREF_SIZE);
        button.setTooltip(ToolTipUtil.createHtmlTooltipJfx(HEATMAP_OPTIONS_TOOLTIP, Optional.empty()));
        return button;
    }

    private void startAnalysisOptionsControllerAndView() {
        siteSurveyAnalysisOptionsController = new VisualizationOptionsController(heatmapSystem,
            lengthUnitSelection,
            granularityPolicy,
            sitesurveyDomainNoiseType,
            associationModeController,
            currentDisplaySettings);

        siteSurveyAnalysisOptionsController.start();
    }

    /**
     * Returns the controller created during construction. The declared return type shows that
     * VisualizationOptionsController also provides adapter-selection option support.
     */
    public AdapterSelectionHeatmapOptionSupport getAdapterSelectionHeatmapOptionSupport() {
        return siteSurveyAnalysisOptionsController;
    }
}
