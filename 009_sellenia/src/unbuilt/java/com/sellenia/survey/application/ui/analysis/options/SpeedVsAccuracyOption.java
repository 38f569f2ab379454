package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.visualization.VisualizationTweakControls.PREDICTION_ALG_IMPL;
import com.sellenia.visualization.VisualizationTweakControls.PROCESSOR_TYPE;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.util.StringConverter;

public class SpeedVsAccuracyOption extends VisualizationOption {

    /**
     * Shared width for the sliders, their stack pane, the second grid column and the information
     * area, so the help text wraps at the slider's width.
     */
    private static final double SPEED_VS_ACCURACY_SLIDER_WIDTH = 328;

    private final StackPane sliderPane;
    /**
     * These field initializers run before the constructor body, so setupSpeedVsAccuracySliders can
     * wire all three sliders at its start.
     */
    private final SpeedVsAccuracySlider legacySlider = createSpeedVsAccuracySlider();
    private final SpeedVsAccuracySlider metersSlider = createSpeedVsAccuracySlider();
    private final SpeedVsAccuracySlider feetSlider = createSpeedVsAccuracySlider();

    private StringConverter<Double> sliderLabelFormatterLegacy;
    private StringConverter<Double> sliderLabelFormatterDistanceMeters;
    private StringConverter<Double> sliderLabelFormatterDistanceFeet;

    private final Text viewOptionInformationText;
    private final TextFlow viewOptionInformationArea;
    /**
     * Built once per class through an instance-initializer subclass of HashMap; a lookup for a
     * level not put here returns null, and that null is then passed to Text.setText.
     */
    private static final Map<SpeedVsAccuracy, String> viewOptionInformationString = new HashMap<SpeedVsAccuracy, String>() {
        {
            put(SpeedVsAccuracy.ROUGH_SKETCH, Messages.getString("SiteSurveyAnalysisOptionsView.lowAccuracyInfo"));
            put(SpeedVsAccuracy.SKETCH, Messages.getString("SiteSurveyAnalysisOptionsView.fairAccuracyInfo"));
            put(SpeedVsAccuracy.ACCURATE, Messages.getString("SiteSurveyAnalysisOptionsView.normalAccuracyInfo"));
            put(SpeedVsAccuracy.VERY_ACCURATE, Messages.getString("SiteSurveyAnalysisOptionsView.highAccuracyInfo"));
            put(SpeedVsAccuracy.SUPER_ACCURATE, Messages.getString("SiteSurveyAnalysisOptionsView.maxAccuracyInfo"));
        }
    };

    public SpeedVsAccuracyOption() {
        // Configure the actual slider
        setupSpeedVsAccuracySliders();
        sliderPane = new StackPane();
        sliderPane.setPrefWidth(SPEED_VS_ACCURACY_SLIDER_WIDTH);
        sliderPane.setPadding(new Insets(0, 0, 0, 5));
        // The legacy slider is shown first; refreshSliderToShow replaces it when fill distance is
        // wanted.
        sliderPane.getChildren().add(legacySlider);

        // Configure the view option information area text.
        // Note: The text is updated in refreshSliderToShow(...)
        viewOptionInformationText = createViewOptionInformationText();
        // Must run after the Text above is created, because the area adds
        // viewOptionInformationText as its child.
        viewOptionInformationArea = createViewOptionInformationArea();

        // Configure the layout
        final Region labelSpacingRegion = new Region();
        // The spacer fills the first column of the second row, so the help text sits under the
        // slider rather than under the label.
        labelSpacingRegion.setPrefWidth(170);
        final Label sliderLabel = createOptionLabel(Messages.getString("SiteSurveyAnalysisOptionsView.SpeedVsAccuracySliderLabel"));

        final GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER_LEFT);
        grid.setHgap(5);
        grid.setVgap(5);
        final ColumnConstraints col1 = new ColumnConstraints(185);
        final ColumnConstraints col2 = new ColumnConstraints(SPEED_VS_ACCURACY_SLIDER_WIDTH);
        col2.setHalignment(HPos.CENTER);
        grid.getColumnConstraints().addAll(col1, col2);
        grid.addRow(0, sliderLabel, sliderPane);
        grid.addRow(1, labelSpacingRegion, viewOptionInformationArea);
        grid.setPadding(new Insets(0, 0, 15, 0));

        optionWithoutLabel(grid);
    }

    /**
     * Returns the legacy slider even while another one is displayed; the listeners wired in
     * setupSpeedVsAccuracySliders copy value changes between all three, so its value follows the
     * shown one.
     */
    public SpeedVsAccuracySlider getSlider() {
        return this.legacySlider;
    }

    public void setViewOptionInformationAreaText(final SpeedVsAccuracy speedVsAccuracy) {
        // The map lookup and the text change are handed to JavaFXUtil.runLaterInJfxThread, whereas
        // refreshSliderToShow sets the text directly in the calling thread.
        JavaFXUtil.runLaterInJfxThread(() -> setViewOptionInformationText(viewOptionInformationString.get(speedVsAccuracy)));
    }

    /**
     * Each slider subscribes to the other two, so moving any one sets the same index on the rest;
     * the three formatters differ only in the fill-distance flag and the unit passed to getTitle.
     */
    private void setupSpeedVsAccuracySliders() {
        legacySlider.listenToOtherSliders(metersSlider, feetSlider);
        metersSlider.listenToOtherSliders(feetSlider, legacySlider);
        feetSlider.listenToOtherSliders(metersSlider, legacySlider);
        sliderLabelFormatterLegacy = createSpeedVsAccuracySliderLabelFormatter(SpeedVsAccuracy.values(), false, LengthUnit.METERS);
        sliderLabelFormatterDistanceMeters = createSpeedVsAccuracySliderLabelFormatter(SpeedVsAccuracy.values(), true, LengthUnit.METERS);
        sliderLabelFormatterDistanceFeet = createSpeedVsAccuracySliderLabelFormatter(SpeedVsAccuracy.values(), true, LengthUnit.FEET);
        legacySlider.setLabelFormatter(sliderLabelFormatterLegacy);
        metersSlider.setLabelFormatter(sliderLabelFormatterDistanceMeters);
        feetSlider.setLabelFormatter(sliderLabelFormatterDistanceFeet);
    }

    private SpeedVsAccuracySlider createSpeedVsAccuracySlider() {
        // One tick per SpeedVsAccuracy value, indexed from zero
        final SpeedVsAccuracySlider speedVsAccuracySlider = new SpeedVsAccuracySlider(0, SpeedVsAccuracy.values().length - 1, 0, 1);

        speedVsAccuracySlider.setPrefWidth(SPEED_VS_ACCURACY_SLIDER_WIDTH);
        // A block increment of 1, a major unit of 1, no minor ticks and snapping make every stop a
        // whole index; with five levels, for example, the stops are 0, 1, 2, 3 and 4.
        speedVsAccuracySlider.setBlockIncrement(1);
        speedVsAccuracySlider.setShowTickLabels(true);
        speedVsAccuracySlider.setMajorTickUnit(1);
        speedVsAccuracySlider.setMinorTickCount(0);
        speedVsAccuracySlider.setShowTickMarks(true);
        speedVsAccuracySlider.setSnapToTicks(true);

        speedVsAccuracySlider
                .setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SiteSurveyAnalysisOptionsView.SpeedVersusAccuracySliderTooltip"),
                        ToolTipUtil.TOOLTIP_WIDTH_350));

        return speedVsAccuracySlider;
    }

    /**
     * Maps a slider position to a tick label by rounding the double to the nearest index (2.4
     * becomes 2) and asking that level for its title with the given flag and unit; fromString
     * returns null, so labels cannot be parsed back into positions.
     */
    private StringConverter<Double> createSpeedVsAccuracySliderLabelFormatter(final SpeedVsAccuracy[] lables,
                                                                              final boolean useFillDistance, final LengthUnit lengthUnit) {
        return new StringConverter<Double>() {
            @Override
            public String toString(final Double givenIndex) {
                return lables[(int) Math.round(givenIndex)]
                        .getTitle(useFillDistance, lengthUnit);
            }

            @Override
            public Double fromString(final String displayName) {
                return null;
            }
        };
    }

    /**
     * Replaces the stack pane's child with the slider for this flag and unit, then refreshes the
     * help text from the legacy slider's rounded value, without going through runLaterInJfxThread.
     */
    public void refreshSliderToShow(boolean showFillDistance, LengthUnit lengthUnit) {
        final SpeedVsAccuracySlider correctSpeedVsAccuracySlider = getCorrectSpeedVsAccuracySlider(showFillDistance, lengthUnit);
        sliderPane.getChildren().clear();
        sliderPane.getChildren().add(correctSpeedVsAccuracySlider);
        setViewOptionInformationText(
                viewOptionInformationString.get(SpeedVsAccuracy.fromIndex((int) Math.round(legacySlider.getValue()))));
    }

    private SpeedVsAccuracySlider getCorrectSpeedVsAccuracySlider(boolean showFillDistance, LengthUnit lengthUnit) {
        // Without fill distance the unit is ignored and the legacy slider is used; with fill
        // distance only METERS and FEET are matched, and any other unit, null included, throws
        // IllegalStateException.
        if (showFillDistance) {
            if (LengthUnit.METERS.equals(lengthUnit)) {
                return metersSlider;
            } else if (LengthUnit.FEET.equals(lengthUnit)) {
                return feetSlider;
            }
            throw new IllegalStateException("Speed vs. accuracy slider does not support this state showFillDistance:"
                    + showFillDistance + " lenghtUnit:" + lengthUnit);
        }
        return legacySlider;
    }

    private Text createViewOptionInformationText() {
        final Text viewOptionInformationText = new Text(
                viewOptionInformationString.get(SpeedVsAccuracy.fromIndex((int) Math.round(legacySlider.getValue()))));
        viewOptionInformationText.setFont(Font.font("Roboto", 10));
        final Color textColor = JavaFXStyle.getCurrentTheme().getTextColor();
        // Each RGB channel is scaled by 6/7, so a channel value of 1.0 becomes about 0.857, giving
        // a slightly dimmer, fully opaque shade of the theme text colour.
        viewOptionInformationText.setFill(
                new Color(textColor.getRed() * 6 / 7, textColor.getGreen() * 6 / 7, textColor.getBlue() * 6 / 7, 1));

        return viewOptionInformationText;
    }

    private TextFlow createViewOptionInformationArea() {
        final TextFlow viewOptionInformationArea = new TextFlow();
        viewOptionInformationArea.setPadding(new Insets(0, 0, 0, 5));
        viewOptionInformationArea.setPrefWidth(SPEED_VS_ACCURACY_SLIDER_WIDTH);
        viewOptionInformationArea.getChildren().add(viewOptionInformationText);

        return viewOptionInformationArea;
    }

    private void setViewOptionInformationText(final String givenText) {
        viewOptionInformationText.setText(givenText);
    }

    /**
     * Remembers the last prediction algorithm it was given, starting from the current global tweak
     * value, so it can tell whether a new choice differs.
     */
    public static class AdvancedPropagationModeUpdater {

        private final VisualizationState visualizationState;
        private PREDICTION_ALG_IMPL predictionAlgImpl;

        public AdvancedPropagationModeUpdater(final VisualizationState visualizationState) {
            this.visualizationState = visualizationState;
            this.predictionAlgImpl = VisualizationTweakControls.predictionAlgImpl.getValue();
        }

        /**
         * The global tweak controls are rewritten on every call, even when the value is unchanged.
         * Invalidation is requested only when the new value differs by equals from the previous
         * one. givenValue must not be null, because isNative is called on it.
         */
        public void setAdvancePropagationMode(final PREDICTION_ALG_IMPL givenValue) {
            final PREDICTION_ALG_IMPL previousPredictionAlgImpl = this.predictionAlgImpl;
            this.predictionAlgImpl = givenValue;

            // Native mode runs the experimental algorithm on the GPU with reflections and diffraction
            if (givenValue.isNative()) {
                VisualizationTweakControls.predictionAlgImpl.setValue(PREDICTION_ALG_IMPL.EXPERIMENTAL);
                VisualizationTweakControls.processorType.setValue(PROCESSOR_TYPE.GPU);
                VisualizationTweakControls.includeReflections.setValue(true);
                VisualizationTweakControls.includeDiffraction.setValue(true);
            } else {
                VisualizationTweakControls.setDefaultValues();
            }

            if (!previousPredictionAlgImpl.equals(givenValue)) {
                visualizationState.visualizationOptionsHaveChangedAndDataModelNeedsInvalidation();
            }
        }
    }

}
