/*
 * Builds the content of a legend popup: a gradient canvas with absolute-colour, cutout and
 * requirement sliders laid over it in an AnchorPane. The constructor paints the gradient at once
 * and repaints it whenever updateSupport or the adjustable-range setting fires, refreshing the
 * slider values first. Slider creation runs on the AWT thread, then on the JavaFX thread for the
 * nodes, then back on AWT for hide states, colours and listeners, so getNode at first returns a
 * pane holding only the canvas. Every listener added to the display settings, the model, the
 * adapter selection and updateSupport is removed when popupHideUpdateSupport fires.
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
import com.sellenia.ui.dialog.LightweightPopupController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;

public class PopupLegendAdjustingBar {

    /**
     * Opacity applied to the first and last gradient colours when they are used as the
     * absolute-range sliders' backgrounds.
     */
    public static final double GRADIENT_SLIDER_BGCOLOR_OPACITY = 0.6;

    private final AnchorPane adjustingPane;
    /**
     * Assigned on the JavaFX thread inside createSliders and null before that;
     * updateGradientSliderColors needs both sliders to be set.
     */
    private LegendSlider absoluteColorMinSlider;
    private LegendSlider absoluteColorMaxSlider;

    private LegendModel model;
    private HeatmapSystem heatmapSystem;
    private CurrentDisplaySettings currentDisplaySettings;
    private final RequirementsService requirementsService;
    private final WlanAdapterService wlanAdapterService;
    /**
     * Set on the JavaFX thread in createSliders and read inside a JavaFX task by
     * refreshRequirementsSliderTooltip.
     */
    private Label requirementsGreyoutSliderLabel;
    private UpdateSupport popupHideUpdateSupport;
    private LightweightPopupController popupController;


    public PopupLegendAdjustingBar(final LegendModel model, final HeatmapSystem heatmapSystem, final CurrentDisplaySettings currentDisplaySettings,
                                   final RequirementsService requirementsService, final WlanAdapterService wlanAdapterService,
                                   final List<ColorPair> colorPairs, final HeatmapLegendValues values,
                                   final UpdateSupport updateSupport, final UpdateSupport popupHideUpdateSupport, LightweightPopupController popupController) {

        this.model = model;
        this.heatmapSystem = heatmapSystem;
        this.currentDisplaySettings = currentDisplaySettings;
        this.requirementsService = requirementsService;
        this.wlanAdapterService = wlanAdapterService;
        this.popupHideUpdateSupport = popupHideUpdateSupport;
        this.popupController = popupController;

        // The pane is 450 by 40 with 10 pixels of bottom padding. The 350-wide canvas is anchored
        // 40 pixels from the right and 8 from the bottom, which leaves 60 pixels on the left.
        adjustingPane = new AnchorPane();
        adjustingPane.setPrefSize(450, 40);
        adjustingPane.setPadding(new Insets(0, 0, 10, 0));
        adjustingPane.getStylesheets().add(getClass().getResource("legend.css").toExternalForm());

        Canvas canvas = new Canvas(350, 24);
        AnchorPane.setRightAnchor(canvas, 40.0);
        AnchorPane.setBottomAnchor(canvas, 8.0);

        // The first paint runs on the constructing thread with the values as passed in.
        LegendPainter.INSTANCE.paintRangeGradientLegend(canvas, colorPairs, false, values);

        // Repaints on the AWT thread after refreshSliderValues, so the gradient shows values
        // recomputed for the current range.
        UpdateListener updateListener = () -> SwingUtilitiesSellenia.runInAwtThread(() -> {
            values.refreshSliderValues();
            LegendPainter.INSTANCE.paintRangeGradientLegend(canvas, colorPairs, false, values);
        });
        updateSupport.addUpdateListener(updateListener);
        currentDisplaySettings.addAdjustableLegendRangeListener(updateListener);
        adjustingPane.getChildren().add(canvas);

        // values decides which cutout slider, if any, is left out; createSliders applies that
        // choice.
        SwingUtilitiesSellenia.runInAwtThread(() -> createSliders(adjustingPane, values.getSliderPropertyToHide()));

        // Detaches the repaint listener from both sources once the popup hides, so the canvas of a
        // closed popup is no longer repainted.
        popupHideUpdateSupport.addUpdateListener( () -> {
            updateSupport.removeUpdateListener(updateListener);
            currentDisplaySettings.removeAdjustableLegendRangeListener(updateListener);
        });
    }


    public Node getNode() {
        return adjustingPane;
    }


    /**
     * Reads the type and display settings once on the calling thread, then builds the slider nodes
     * on the JavaFX thread. In coverage planning only the cutout minimum label is added. Otherwise
     * all five are added, except a cutout slider whose property equals propertyToHide. For
     * example, a normal type with propertyToHide holding cutoutMaxProperty adds four labels.
     */
    private void createSliders(AnchorPane adjustingPane, Optional<DoubleProperty> propertyToHide) {
        HeatmapType currentHeatmapType = model.currentHeatmapType().get();
        boolean requirementGreyoutSelected = currentDisplaySettings.isRequirementGreyout(currentHeatmapType.getName());
        boolean coveragePlanning = currentHeatmapType.isCoveragePlanning();
        boolean adjustableRange = currentDisplaySettings.isAdjustableLegendRange(currentHeatmapType.getName());

        boolean hasPropertyToHide = propertyToHide.isPresent();

        DoubleProperty rangeMinProperty = this.model.rangeLimitMin();
        DoubleProperty rangeMaxProperty = this.model.rangeLimitMax();
        DoubleProperty absoluteColorMinProperty = this.model.absoluteRangeMin();
        DoubleProperty absoluteColorMaxProperty = this.model.absoluteRangeMax();
        DoubleProperty cutoutMinProperty = this.model.cutoutRangeMin();
        DoubleProperty cutoutMaxProperty = this.model.cutoutRangeMax();
        DoubleProperty requirementsSliderValue = this.model.requirementLimit();

        JavaFXUtil.runLaterInJfxThread(() -> {
           absoluteColorMinSlider = new LegendSlider(model, absoluteColorMinProperty, rangeMinProperty, rangeMaxProperty, true, false, false,
                    LegendSlider.SliderType.GRADIENT_MIN);
           absoluteColorMaxSlider = new LegendSlider(model, absoluteColorMaxProperty, rangeMinProperty, rangeMaxProperty, true, false, false,
                    LegendSlider.SliderType.GRADIENT_MAX);
           Label absoluteColorMinSliderLabel = absoluteColorMinSlider.getSliderNode();
           Label absoluteColorMaxSliderLabel = absoluteColorMaxSlider.getSliderNode();
           absoluteColorMinSliderLabel.setTooltip(new Tooltip(Messages.getString("SiteSurveyUI.absMinSliderHint")));
           absoluteColorMaxSliderLabel.setTooltip(new Tooltip(Messages.getString("SiteSurveyUI.absMaxSliderHint")));
           // The absolute sliders are built even in coverage planning, because
           // updateGradientSliderColors and the listeners use them, but their labels are not put
           // in the pane.
           if (!coveragePlanning) {
               adjustingPane.getChildren().add(absoluteColorMinSliderLabel);
               adjustingPane.getChildren().add(absoluteColorMaxSliderLabel);
           }

            LegendSlider cutoutMinSlider = new LegendSlider(model, cutoutMinProperty, rangeMinProperty, rangeMaxProperty, false, true, false, LegendSlider.SliderType.CUTOUT);
            LegendSlider cutoutMaxSlider = new LegendSlider(model, cutoutMaxProperty, rangeMinProperty, rangeMaxProperty, false, true, false, LegendSlider.SliderType.CUTOUT);
            Label cutoutMinSliderLabel = cutoutMinSlider.getSliderNode();
            Label cutoutMaxSliderLabel = cutoutMaxSlider.getSliderNode();
            cutoutMinSliderLabel.setTooltip(new Tooltip(Messages.getString("SiteSurveyUI.lowerCutoutSliderHint")));
            cutoutMaxSliderLabel.setTooltip(new Tooltip(Messages.getString("SiteSurveyUI.upperCutoutSliderHint")));
            if (!hasPropertyToHide || !propertyToHide.get().equals(cutoutMinProperty)) {
                adjustingPane.getChildren().add(cutoutMinSliderLabel);
            }
            if(!coveragePlanning && (!hasPropertyToHide || !propertyToHide.get().equals(cutoutMaxProperty))) {
                adjustingPane.getChildren().add(cutoutMaxSliderLabel);
            }

            LegendSlider requirementsSlider = new LegendSlider(model, requirementsSliderValue, rangeMinProperty, rangeMaxProperty, false, false, false, LegendSlider.SliderType.REQUIREMENT);
            requirementsGreyoutSliderLabel = requirementsSlider.getSliderNode();
            if(!coveragePlanning) {
                adjustingPane.getChildren().add(requirementsGreyoutSliderLabel);
            }

            // Runs on the AWT thread once every slider exists; the hide flags use the settings
            // captured at the top of createSliders, and later changes arrive through the
            // listeners.
            SwingUtilitiesSellenia.runInAwtThread(() -> {
               updateGradientSliderColors();
               absoluteColorMinSlider.setForceHide(!adjustableRange);
               absoluteColorMaxSlider.setForceHide(!adjustableRange);

               // Uses the per-type greyout setting captured earlier; afterwards greyOutListener
               // drives this slider from the grayout state instead.
               requirementsSlider.setForceHide(!requirementGreyoutSelected);
               addListenersForSliders(absoluteColorMinSlider, absoluteColorMaxSlider, requirementsSlider);
               refreshRequirementsSliderTooltip();
            });

        });

    }

    /**
     * Uses the first and last colours of the model's current range, at
     * GRADIENT_SLIDER_BGCOLOR_OPACITY, as the backgrounds of the min and max sliders; for a range
     * of size 5 these are indices 0 and 4. The range must hold at least one colour, and both
     * absolute sliders must already exist.
     */
    public void updateGradientSliderColors() {
        ColorRange colorRange = this.model.colors().get();
        Color firstColor = colorRange.getColor(0);
        Color lastColor = colorRange.getColor(colorRange.getSize() - 1);

        javafx.scene.paint.Color sliderMinColor = ColorUtils.setOpacity(ColorUtils.convertAwtColorToJavaFXColor(firstColor), GRADIENT_SLIDER_BGCOLOR_OPACITY);
        javafx.scene.paint.Color sliderMaxColor = ColorUtils.setOpacity(ColorUtils.convertAwtColorToJavaFXColor(lastColor), GRADIENT_SLIDER_BGCOLOR_OPACITY);
        JavaFXUtil.runLaterInJfxThread(() -> {
            absoluteColorMinSlider.setSliderBgColor(sliderMinColor);
            absoluteColorMaxSlider.setSliderBgColor(sliderMaxColor);
        });
    }

    /**
     * Each listener registered here has its removal in the popupHideUpdateSupport listener at the
     * end, which uses the same reference so the removal matches.
     */
    private void addListenersForSliders(LegendSlider absoluteColorMinSlider, LegendSlider absoluteColorMaxSlider, LegendSlider requirementsGreyoutSlider) {

        // Re-reads the setting for the type selected at notification time, not the type captured
        // when the sliders were built.
        UpdateListener adjustableListener = () -> {
            String currentTypeName = heatmapSystem.getTypeSelection().getSelectedObject().getName();
            boolean adjustableRange = currentDisplaySettings.isAdjustableLegendRange(currentTypeName);
            absoluteColorMinSlider.setForceHide(!adjustableRange);
            absoluteColorMaxSlider.setForceHide(!adjustableRange);

        };
        currentDisplaySettings.addAdjustableLegendRangeListener(adjustableListener);

        // Any general display-settings update closes the popup, on the JavaFX thread.
        UpdateListener popupHideUpdateListener = () -> JavaFXUtil.runLaterInJfxThread(() -> popupController.hide());
        currentDisplaySettings.addUpdateListener(popupHideUpdateListener);

        ChangeListener<Requirement> requirementListener = (v,o,n) -> refreshRequirementsSliderTooltip();
        this.model.activeRequirement().addListener(requirementListener);


        // Unlike the first state set in createSliders, this uses the grayout state rather than the
        // per-type greyout setting.
        UpdateListener greyOutListener = () -> requirementsGreyoutSlider.setForceHide(!heatmapSystem.getRequirementGrayoutState().isGrayOutSelected());
        currentDisplaySettings.addRequirementGrayoutListener(greyOutListener);

        UpdateListener tooltipListener = this::refreshRequirementsSliderTooltip;
        wlanAdapterService.getWlanAdapterSelection().addSelectionUpdateListener(tooltipListener);


        popupHideUpdateSupport.addUpdateListener( () -> {
           currentDisplaySettings.removeAdjustableLegendRangeListener(adjustableListener);
           currentDisplaySettings.removeRequirementGrayoutListener(greyOutListener);
           this.model.activeRequirement().removeListener(requirementListener);
           wlanAdapterService.getWlanAdapterSelection().removeSelectionUpdateListener(tooltipListener);
           currentDisplaySettings.removeUpdateListener(popupHideUpdateListener);
        });

    }

    /**
     * Builds the requirement slider's tooltip the same way as
     * MainLegendSliderBuilder.refreshRequirementsSliderTooltip. The last matching criterion of
     * requirementsService's active requirement supplies the first argument. The model's active
     * requirement display name supplies the second. Each null is replaced by an empty string.
     */
    private void refreshRequirementsSliderTooltip() {
        Requirement activeRequirement = this.model.activeRequirement().get();
        String relatedCriterionTypeName = heatmapSystem.getTypeSelection().getSelectedObject().getType().getRelatedCriterionTypeName();
        List<RequirementCriterion<?>> requirementCriterions = requirementsService.getActiveRequirement().listCriteria();
        String criterionTypeName = null;
        if (relatedCriterionTypeName != null) {
            for (RequirementCriterion criterion : requirementCriterions) {
                if (criterion.getType().equals(relatedCriterionTypeName)) {
                    criterionTypeName = criterion.getQuantityName();
                }
            }
        }
        String requirementName = activeRequirement != null ? activeRequirement.getDisplayName() : null;
        String tooltipText = MessageFormat.format(
                Messages.getString("SiteSurveyUI.requirementsSliderHint"),
                criterionTypeName == null ? "" : criterionTypeName,
                requirementName == null ? "" : requirementName);
        // Applied on the JavaFX thread; the label field is read when the task runs, not when this
        // method is called.
        JavaFXUtil.runLaterInJfxThread(() -> requirementsGreyoutSliderLabel.setTooltip(new Tooltip(tooltipText)));
    }



}
