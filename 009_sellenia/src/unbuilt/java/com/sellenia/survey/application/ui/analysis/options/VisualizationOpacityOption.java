/*
 * An opacity slider for the heatmap foreground, ranging from 30 to 100 in steps of 1 and starting
 * at the shared default opacity value. It is shown beside a localized label without top padding.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.ui.util.ToolTipUtil;

import javafx.scene.layout.BorderPane;

@SuppressWarnings({
        "squid:MaximumInheritanceDepth"
})
public class VisualizationOpacityOption extends VisualizationOption {
    private final static double OPACITY_MIN = 30;
    private final static double OPACITY_MAX = 100;

    private final static double OPACITY_DEFAULT_VALUE = Opacity.DEFAULT_OPACITY_VALUE;
    private final static double OPACITY_INCREMENT = 1;

    private final OpacitySlider slider;


    public VisualizationOpacityOption() {
        BorderPane sliderPane = new BorderPane();
        // The pane is 6 wider than the slider (338 + 6 = 344), leaving a small margin to the right
        // of the slider.
        sliderPane.setPrefWidth(SLIDER_CONTROL_WIDTH + 6);

        slider = new OpacitySlider(OPACITY_MIN, OPACITY_MAX, OPACITY_DEFAULT_VALUE, OPACITY_INCREMENT);
        setupSlider();

        sliderPane.setLeft(slider);

        optionWithLabel(sliderPane, Messages.getString("SiteSurveyAnalysisOptionsView.ForegroundAlphaSliderLabel"));
    }


    private void setupSlider() {
        slider.setPrefWidth(SLIDER_CONTROL_WIDTH);
        // Clears the padding through an inline style, which takes precedence over stylesheet
        // padding.
        slider.setStyle("-fx-padding: 0;");

        slider.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SiteSurveyAnalysisOptionsView.ForegroundAlphaSliderTooltip"), ToolTipUtil.TOOLTIP_WIDTH_300));
    }

    // Callers read and observe the opacity through this slider; the option keeps no copy of the
    // value.
    public OpacitySlider getSlider() {
        return slider;
    }

}
