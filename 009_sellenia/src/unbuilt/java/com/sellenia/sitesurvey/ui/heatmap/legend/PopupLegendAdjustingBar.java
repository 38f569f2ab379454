/*
 * Builds the adjusting bar for the popup legend: an anchor pane holding a gradient canvas and
 * sliders for the absolute color range, the cutout range and the requirement limit, all bound to
 * properties of the shared LegendModel. The constructor paints the gradient at once and repaints
 * it on the AWT thread whenever the heatmap data selection or the adjustable range setting
 * changes. Slider creation hops from the AWT thread to the JavaFX thread to build and place the
 * nodes, then back to AWT to set colors, visibility, listeners and the requirement tooltip.
 * Listeners added to the data selection, display settings, model and WLAN adapter selection are
 * removed when popupPaneParentProperty becomes null.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;

public class PopupLegendAdjustingBar {
    public static final double OPTIONS_LEGEND_PANE_WIDTH = 325;
    public static final double OPTIONS_SIDE_PADDING = 15;
    /**
     * 295 wide: the pane width 325 minus the 15-pixel side padding on each side, so a
     * right-anchored canvas at the pane's preferred width leaves 15 on the left too.
     */
    public static final double OPTIONS_LEGEND_BAR_WIDTH = 325-30;
    public static final double OPTIONS_LEGEND_PANE_HEIGHT = 40;
    public static final double OPTIONS_LEGEND_BAR_BOTTOM_PADDING = 8;
    public static final double OPTIONS_LEGEND_BAR_HEIGHT = 24;
    /**
     * Alpha applied to the first and last gradient colors that serve as backgrounds of the
     * absolute min and max sliders.
     */
    public static final double GRADIENT_SLIDER_BGCOLOR_OPACITY = 0.6;

    private final AnchorPane adjustingPane;

    private final RequirementsService requirementsService;
    private final WlanAdapterService wlanAdapterService;

    private LegendModel model;
    private HeatmapSystem heatmapSystem;
    /**
     * Assigned on the JavaFX thread in createSliders; updateGradientSliderColors and the AWT
     * follow-up use them, so they are null until that task has run.
     */
    private LegendSlider absoluteColorMinSlider;
    private LegendSlider absoluteColorMaxSlider;
    /**
     * Set in createSliders and dereferenced by refreshRequirementsSliderTooltip, so the tooltip
     * can only be refreshed after the sliders exist.
     */
    private Label requirementsGreyoutSliderLabel;
    private CurrentDisplaySettings currentDisplaySettings;
    /**
     * When its value becomes null the popup is treated as detached and the registered listeners
     * are unregistered.
     */
    private SimpleObjectProperty<Parent> popupPaneParentProperty;

    public PopupLegendAdjustingBar(LegendModel model,
                                   HeatmapSystem heatmapSystem,
                                   CurrentDisplaySettings currentDisplaySettings,
                                   RequirementsService requirementsService,
                                   WlanAdapterService wlanAdapterService,
                                   List<ColorPair> colors,
                                   HeatmapLegendValues heatmapLegendValues,
                                   UpdateSupport heatmapDataSelection,
                                   SimpleObjectProperty<Parent> popupPaneParentProperty) {
        this.model = model;
        this.heatmapSystem = heatmapSystem;
        this.currentDisplaySettings = currentDisplaySettings;
        this.requirementsService = requirementsService;
        this.wlanAdapterService = wlanAdapterService;
        this.popupPaneParentProperty = popupPaneParentProperty;

        this.adjustingPane = new AnchorPane();
        adjustingPane.setPrefSize(OPTIONS_LEGEND_PANE_WIDTH, OPTIONS_LEGEND_PANE_HEIGHT);
        adjustingPane.setPadding(new Insets(0, 0, 10, 0));

        Canvas rangeLegendCanvas = new Canvas(OPTIONS_LEGEND_BAR_WIDTH, OPTIONS_LEGEND_BAR_HEIGHT);
        AnchorPane.setRightAnchor(rangeLegendCanvas, OPTIONS_SIDE_PADDING);
        AnchorPane.setBottomAnchor(rangeLegendCanvas, OPTIONS_LEGEND_BAR_BOTTOM_PADDING);

        // Initial paint on the constructing thread; later repaints go through rangeListener.
        LegendPainter.INSTANCE.paintRangeGradientLegend(rangeLegendCanvas, colors, false, heatmapLegendValues);
        // Slider values are refreshed before repainting so the gradient reflects the current
        // range; the same listener instance is added to two sources and removed from both on
        // detach.
        UpdateListener rangeListener = () -> SwingUtilitiesSellenia.runInAwtThread(() -> {
            heatmapLegendValues.refreshSliderValues();
            LegendPainter.INSTANCE.paintRangeGradientLegend(rangeLegendCanvas, colors, false, heatmapLegendValues);
        });
        heatmapDataSelection.addUpdateListener(rangeListener);
        currentDisplaySettings.addAdjustableLegendRangeListener(rangeListener);
        adjustingPane.getChildren().add(rangeLegendCanvas);

        // The sliders are created asynchronously, so getNode can return the pane before they have
        // been added to it.
        SwingUtilitiesSellenia.runInAwtThread(() -> createSliders(adjustingPane, heatmapLegendValues.getSliderPropertyToHide()));
        this.popupPaneParentProperty.addListener((observable, oldValue, newValue) -> {
            if (newValue == null) { // remove the listeners when the popup pane is detached from its parent
                heatmapDataSelection.removeUpdateListener(rangeListener);
                currentDisplaySettings.removeAdjustableLegendRangeListener(rangeListener);
            }
        });
    }

    public Node getNode() {
        return adjustingPane;
    }

    /**
     * Reads the heatmap type and display flags once on the calling thread; later changes reach
     * only the absolute and requirement sliders, through addListenersForSliders.
     */
    private void createSliders(AnchorPane adjustingPane, Optional<DoubleProperty> propertyToHide) {
        HeatmapType heatmapType = model.currentHeatmapType().getValue();
        boolean isRequirementGrayout = currentDisplaySettings.isRequirementGrayout(heatmapType.getName());
        boolean isCoveragePlanning = heatmapType.isCoveragePlanning();
        boolean isAdjustableLegend = currentDisplaySettings.isAdjustableLegendRange(heatmapType.getName());

        boolean propertyToHideIsPresent = propertyToHide.isPresent();

        DoubleProperty rangeLimitMin = model.rangeLimitMin();
        DoubleProperty rangeLimitMax = model.rangeLimitMax();
        DoubleProperty absoluteRangeMin = model.absoluteRangeMin();
        DoubleProperty absoluteRangeMax = model.absoluteRangeMax();

        DoubleProperty cutoutRangeMin = model.cutoutRangeMin();
        DoubleProperty cutoutRangeMax = model.cutoutRangeMax();

        DoubleProperty requirementLimit = model.requirementLimit();

        JavaFXUtil.runLaterInJfxThread(() -> {
            absoluteColorMinSlider = new LegendSlider(model, absoluteRangeMin, rangeLimitMin, rangeLimitMax, true, false, false, LegendSlider.SliderType.GRADIENT_MIN);
            absoluteColorMaxSlider = new LegendSlider(model, absoluteRangeMax, rangeLimitMin, rangeLimitMax, true, false, false, LegendSlider.SliderType.GRADIENT_MAX);
            Label absoluteColorMinSliderLabel = absoluteColorMinSlider.getSliderNode();
            Label absoluteColorMaxSliderLabel = absoluteColorMaxSlider.getSliderNode();

            absoluteColorMinSliderLabel.setTooltip(new Tooltip(Messages.getString("SiteSurveyUI.absMinSliderHint")));
            absoluteColorMaxSliderLabel.setTooltip(new Tooltip(Messages.getString("SiteSurveyUI.absMaxSliderHint")));

            // In coverage planning mode the absolute color sliders, the upper cutout slider and
            // the requirement slider are built but never put on the pane; only the lower cutout
            // slider can appear.
            if (!isCoveragePlanning) {
                adjustingPane.getChildren().add(absoluteColorMinSliderLabel);
                adjustingPane.getChildren().add(absoluteColorMaxSliderLabel);
            }

            LegendSlider cutoutRangeMinSlider = new LegendSlider(model, cutoutRangeMin, rangeLimitMin, rangeLimitMax, false, true, false, LegendSlider.SliderType.CUTOUT);
            LegendSlider cutoutRangeMaxSlider = new LegendSlider(model, cutoutRangeMax, rangeLimitMin, rangeLimitMax, false, true, false, LegendSlider.SliderType.CUTOUT);
            Label cutoutRangeMinSliderLabel = cutoutRangeMinSlider.getSliderNode();
            Label cutoutRangeMaxSliderLabel = cutoutRangeMaxSlider.getSliderNode();

            cutoutRangeMinSliderLabel.setTooltip(new Tooltip(Messages.getString("SiteSurveyUI.lowerCutoutSliderHint")));
            cutoutRangeMaxSliderLabel.setTooltip(new Tooltip(Messages.getString("SiteSurveyUI.upperCutoutSliderHint")));

            // When propertyToHide is present, it suppresses the cutout slider bound to that same
            // property; if it is cutoutRangeMax, for example, only the lower cutout label is
            // added.
            if (!propertyToHideIsPresent || !propertyToHide.get().equals(cutoutRangeMin)) {
                adjustingPane.getChildren().add(cutoutRangeMinSliderLabel);
            }
            if (!isCoveragePlanning && (!propertyToHideIsPresent || !propertyToHide.get().equals(cutoutRangeMax))) {
                adjustingPane.getChildren().add(cutoutRangeMaxSliderLabel);
            }

            LegendSlider requirementLimitSlider = new LegendSlider(model, requirementLimit, rangeLimitMin, rangeLimitMax, false, false, false, LegendSlider.SliderType.REQUIREMENT);
            requirementsGreyoutSliderLabel = requirementLimitSlider.getSliderNode();
            if (!isCoveragePlanning) {
                adjustingPane.getChildren().add(requirementsGreyoutSliderLabel);
            }
            // Runs back on the AWT thread after all slider fields are assigned, so
            // updateGradientSliderColors and refreshRequirementsSliderTooltip find the sliders and
            // label set.
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                updateGradientSliderColors();
                absoluteColorMinSlider.setForceHide(!isAdjustableLegend);
                absoluteColorMaxSlider.setForceHide(!isAdjustableLegend);
                requirementLimitSlider.setForceHide(!isRequirementGrayout);
                addListenersForSliders(absoluteColorMinSlider, absoluteColorMaxSlider, requirementLimitSlider);
                refreshRequirementsSliderTooltip();
            });
        });
    }

    /**
     * Takes the first and last colors of the model's range, such as indices 0 and 9 for a
     * ten-color range, converts them to JavaFX colors at 0.6 opacity and applies them on the
     * JavaFX thread; both absolute sliders must already exist.
     */
    public void updateGradientSliderColors() {
        ColorRange colorRange = model.colors().get();
        Color awtColorMin = colorRange.getColor(0);
        Color awtColorMax = colorRange.getColor(colorRange.getSize() - 1);
        javafx.scene.paint.Color colorMin = ColorUtils.setOpacity(ColorUtils.convertAwtColorToJavaFXColor(awtColorMin), GRADIENT_SLIDER_BGCOLOR_OPACITY);
        javafx.scene.paint.Color colorMax = ColorUtils.setOpacity(ColorUtils.convertAwtColorToJavaFXColor(awtColorMax), GRADIENT_SLIDER_BGCOLOR_OPACITY);
        JavaFXUtil.runLaterInJfxThread(() -> {
            absoluteColorMinSlider.setSliderBgColor(colorMin);
            absoluteColorMaxSlider.setSliderBgColor(colorMax);
        });
    }

    /**
     * Ties the absolute sliders' visibility to the adjustable-range setting of the selected
     * heatmap type and the requirement slider's to the grayout state, and refreshes the tooltip
     * when the active requirement or WLAN adapter changes.
     */
    private void addListenersForSliders(LegendSlider absoluteColorMinSlider, LegendSlider absoluteColorMaxSlider, LegendSlider requirementLimitSlider) {
        UpdateListener updateListener = () -> {
            HeatmapType selectedMapType = heatmapSystem.getTypeSelection().getSelectedObject();
            boolean isAdjustableLegend = currentDisplaySettings.isAdjustableLegendRange(selectedMapType.getName());
            absoluteColorMinSlider.setForceHide(!isAdjustableLegend);
            absoluteColorMaxSlider.setForceHide(!isAdjustableLegend);
        };
        currentDisplaySettings.addAdjustableLegendRangeListener(updateListener);

        ChangeListener<Requirement> activeRequirementListener = (observable, oldValue, newValue) -> refreshRequirementsSliderTooltip();
        model.activeRequirement().addListener(activeRequirementListener);

        // Uses the grayout state object here, whereas the initial hide in createSliders used the
        // per-type setting from currentDisplaySettings.
        UpdateListener requirementsGrayoutListener = () -> requirementLimitSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected());
        currentDisplaySettings.addRequirementGrayoutListener(requirementsGrayoutListener);

        UpdateListener wlanAdapterSelectionListener = () -> refreshRequirementsSliderTooltip();
        wlanAdapterService.getWlanAdapterSelection().addSelectionUpdateListener(wlanAdapterSelectionListener);

        // A second detach listener, separate from the constructor's, that removes the four
        // listeners registered in this method.
        popupPaneParentProperty.addListener((observable, oldValue, newValue) -> {
            if (newValue == null) { // remove the listeners when the popup pane is detached from its parent
                currentDisplaySettings.removeAdjustableLegendRangeListener(updateListener);
                currentDisplaySettings.removeRequirementGrayoutListener(requirementsGrayoutListener);
                model.activeRequirement().removeListener(activeRequirementListener);
                wlanAdapterService.getWlanAdapterSelection().removeSelectionUpdateListener(wlanAdapterSelectionListener);
            }
        });
    }

    /**
     * The last criterion whose type matches the selected heatmap type's related criterion type
     * supplies the quantity name, the model's active requirement supplies the display name, and
     * nulls become empty strings. Only setTooltip runs on the JavaFX thread.
     */
    private void refreshRequirementsSliderTooltip() {
        Requirement activeRequirement = model.activeRequirement().getValue();
        String relatedCriterionTypeName = heatmapSystem.getTypeSelection().getSelectedObject().getType().getRelatedCriterionTypeName();
        String targetName = null;
        List<RequirementCriterion> criterionList = requirementsService.getActiveRequirement().listCriteria();
        if (relatedCriterionTypeName != null) {
            for (RequirementCriterion criterium : criterionList) {
                if (criterium.getType().equals(relatedCriterionTypeName)) {
                    targetName = criterium.getQuantityName();
                }
            }
        }
        String requirementName = activeRequirement != null ? activeRequirement.getDisplayName() : null;
        String toolTipText = MessageFormat.format(Messages.getString("SiteSurveyUI.requirementsSliderHint"),
                                                  targetName == null ? "" : targetName,
                                                  requirementName == null ? "" : requirementName);
        JavaFXUtil.runLaterInJfxThread(() -> {
            requirementsGreyoutSliderLabel.setTooltip(new Tooltip(toolTipText));
        });
    }
}
