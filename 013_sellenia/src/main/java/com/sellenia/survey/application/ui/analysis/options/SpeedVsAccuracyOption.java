/*
 * Shows a speed-versus-accuracy slider whose tick labels name SpeedVsAccuracy values in one of
 * three forms: plain titles, titles with a fill distance in metres, or titles with a fill distance
 * in feet. Three sliders with identical ranges are created and wired to follow each other.
 * refreshSliderToShow swaps which one sits in the pane, so a position chosen on one carries over
 * to the others. Only the plain slider is placed at construction and returned by getSlider, and
 * the cross-listening lets changes on the metre or feet slider reach it as well.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.geometry.Insets;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

public class SpeedVsAccuracyOption extends VisualizationOption {

    private static final double SPEED_VS_ACCURACY_SLIDER_WIDTH = 318;

    private final StackPane sliderPane;
    /**
     * Field initialisers call createSpeedVsAccuracySlider before the constructor body runs, so all
     * three sliders exist when setupSpeedVsAccuracySliders links them.
     */
    private final SpeedVsAccuracySlider legacySlider = createSpeedVsAccuracySlider();
    private final SpeedVsAccuracySlider metersSlider = createSpeedVsAccuracySlider();
    private final SpeedVsAccuracySlider feetSlider = createSpeedVsAccuracySlider();

    private StringConverter<Double> sliderLabelFormatterLegacy;
    private StringConverter<Double> sliderLabelFormatterDistanceMeters;
    private StringConverter<Double> sliderLabelFormatterDistanceFeet;

    public SpeedVsAccuracyOption() {
        setupSpeedVsAccuracySliders();

        sliderPane = new StackPane();
        sliderPane.setPrefWidth(SPEED_VS_ACCURACY_SLIDER_WIDTH);
        sliderPane.setPadding(new Insets(0,0,0,5));
        sliderPane.getChildren().add(legacySlider);

        String string = Messages.getString("SiteSurveyAnalysisOptionsView.SpeedVsAccuracySliderLabel");
        optionWithLabel(sliderPane, string);
    }

    public SpeedVsAccuracySlider getSlider() {
        return legacySlider;
    }

    private void setupSpeedVsAccuracySliders() {
        // Each slider listens to the other two, so moving any one of them sets the same position
        // on the rest.
        legacySlider.listenToOtherSliders(metersSlider, feetSlider);
        metersSlider.listenToOtherSliders(feetSlider, legacySlider);
        feetSlider.listenToOtherSliders(metersSlider, legacySlider);

        // The three formatters differ only in whether the fill distance is shown and in which
        // unit.
        sliderLabelFormatterLegacy = createSpeedVsAccuracySliderLabelFormatter(SpeedVsAccuracy.values(), false, LengthUnit.METERS);
        sliderLabelFormatterDistanceMeters = createSpeedVsAccuracySliderLabelFormatter(SpeedVsAccuracy.values(), true, LengthUnit.METERS);
        sliderLabelFormatterDistanceFeet = createSpeedVsAccuracySliderLabelFormatter(SpeedVsAccuracy.values(), true, LengthUnit.FEET);

        legacySlider.setLabelFormatter(sliderLabelFormatterLegacy);
        metersSlider.setLabelFormatter(sliderLabelFormatterDistanceMeters);
        feetSlider.setLabelFormatter(sliderLabelFormatterDistanceFeet);
    }

    private SpeedVsAccuracySlider createSpeedVsAccuracySlider() {
        // Positions run from 0 to the last SpeedVsAccuracy index and start at 0. With snapping and
        // unit tick spacing, each tick is one value, so four values give ticks 0 to 3.
        SpeedVsAccuracySlider slider = new SpeedVsAccuracySlider(0, SpeedVsAccuracy.values().length - 1, 0, 1);
        slider.setPrefWidth(SPEED_VS_ACCURACY_SLIDER_WIDTH);
        slider.setBlockIncrement(1.0);
        slider.setShowTickLabels(true);
        slider.setMajorTickUnit(1.0);
        slider.setMinorTickCount(0);
        slider.setShowTickMarks(true);
        slider.setSnapToTicks(true);
        slider.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SiteSurveyAnalysisOptionsView.SpeedVersusAccuracySliderTooltip"),
                ToolTipUtil.TOOLTIP_WIDTH_350));
        return slider;
    }

    private StringConverter<Double> createSpeedVsAccuracySliderLabelFormatter(SpeedVsAccuracy[] speedVsAccuracies,
                                                                              boolean useFillDistance, LengthUnit lengthUnit) {
        return new StringConverter<Double>() {

            public String toString(Double value) {
                // Rounds the tick position to an index, so 2.0 labels the third SpeedVsAccuracy
                // value; a position outside the array would throw.
                return speedVsAccuracies[(int) Math.round(value)].getTitle(useFillDistance, lengthUnit);
            }

            public Double fromString(String string) {
                // Tick labels only need the value-to-text direction, so parsing returns null.
                return null;
            }
        };
    }

    public void refreshSliderToShow(boolean useFillDistance, LengthUnit lengthUnit) {
        SpeedVsAccuracySlider correctSpeedVsAccuracySlider = getCorrectSpeedVsAccuracySlider(useFillDistance, lengthUnit);
        // Clearing first keeps exactly one slider in the pane.
        sliderPane.getChildren().clear();
        sliderPane.getChildren().add(correctSpeedVsAccuracySlider);
    }

    private SpeedVsAccuracySlider getCorrectSpeedVsAccuracySlider(boolean useFillDistance, LengthUnit lengthUnit) {
        if (useFillDistance) {
            if (LengthUnit.METERS.equals(lengthUnit)) {
                return metersSlider;
            } else if (LengthUnit.FEET.equals(lengthUnit)) {
                return feetSlider;
            } else {
                // Fill-distance mode handles only metres and feet; any other unit is rejected with
                // an exception that names the requested state.
                throw new IllegalStateException("Speed vs. accuracy slider does not support this state showFillDistance:" + useFillDistance + " lenghtUnit:" + lengthUnit);
            }
        } else {
            return legacySlider; // Legacy mode does not have length unit awareness
        }
    }
}
