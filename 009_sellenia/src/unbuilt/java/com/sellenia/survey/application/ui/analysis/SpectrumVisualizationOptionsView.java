/*
 * Builds a popup panel where the user picks one of five color schemes for spectrum intensity, and
 * shows a legend of the chosen scheme. createColorRange turns each twelve-color array into six
 * gradient pairs. Two parallel lists are built: one feeds the combo box and the other is applied
 * to InspectorStyle, and they differ only in the first scheme's noise color. Selecting an entry
 * finds its index in the combo list, publishes the entry at that index from the other list, then
 * repaints the legend gradient and its labels on a canvas.
 */
package com.sellenia.survey.application.ui.analysis;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendPainter;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorStyle;
import com.sellenia.support.ColorBlender;
import com.sellenia.survey.application.ui.analysis.options.ColorRangesOption;
import com.sellenia.survey.application.ui.analysis.options.VisualizationOption;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.TextAlignment;

import static javafx.scene.paint.Color.rgb;

public class SpectrumVisualizationOptionsView {


    public static final double POPUP_TOTAL_WIDTH = 400.0;





    /**
     * Twelve colors as start/end pairs for the six bands noise, low, fair, good, great and max;
     * indices 2k and 2k+1 form band k.
     */
    private final Color[] defaultColors = new Color[] {rgb(53, 59, 72),rgb(53, 59, 72),  // Noise
            rgb(85, 204, 0),rgb(227, 226, 1),  // Low
            rgb(227, 226, 1),rgb(255, 184, 1),  // Fair
            rgb(255, 184, 1),rgb(255, 95, 1),  // Good
            rgb(255, 95, 1),rgb(236, 1, 1),  // Great
            rgb(236, 1, 1),rgb(63, 1, 1) // Max
    };

    /**
     * Same as defaultColors except for the noise pair; this copy is shown in the combo box, while
     * defaultColors is what a selection applies.
     */
    private final Color[] defaultComboBoxColors = {
            rgb(62, 71, 90),rgb(62, 71, 90),
            rgb(85, 204, 0),rgb(227, 226, 1),
            rgb(227, 226, 1),rgb(255, 184, 1),
            rgb(255, 184, 1),rgb(255, 95, 1),
            rgb(255, 95, 1),rgb(236, 1, 1),
            rgb(236, 1, 1),rgb(63, 1, 1)
    };


    /**
     * In this set and the next three, noise is a flat pair and each band starts with the previous
     * band's end color, so the gradient runs without jumps.
     */
    private final Color[] colorset1 = new Color[] {rgb(37, 37, 37),rgb(37, 37, 37),  // Noise
            rgb(118, 238, 21),rgb(118, 238, 21),  // Low
            rgb(118, 238, 21),rgb(183, 235, 11),  // Fair
            rgb(183, 235, 11),rgb(255, 230, 1),  // Good
            rgb(255, 230, 1),rgb(248, 116, 128),  // Great
            rgb(248, 116, 128),rgb(240, 1, 254) // Max
    };


    private final Color[] colorset2 = new Color[] {rgb(37, 37, 37),rgb(37, 37, 37),  // Noise
            rgb(37, 203, 247),rgb(37, 203, 247),  // Low
            rgb(37, 203, 247),rgb(34, 164, 209),  // Fair
            rgb(34, 164, 209),rgb(31, 124, 172),  // Good
            rgb(31, 124, 172),rgb(28, 85, 135),  // Great
            rgb(28, 85, 135),rgb(24, 45, 98) // Max
    };


    private final Color[] colorset3 = new Color[] {rgb(99, 110, 114),rgb(99, 110, 114),  // Noise
            rgb(253, 67, 147),rgb(253, 67, 147),  // Low
            rgb(253, 67, 147),rgb(198, 60, 162),  // Fair
            rgb(198, 60, 162),rgb(163, 53, 177),  // Good
            rgb(163, 53, 177),rgb(190, 46, 191),  // Great
            rgb(190, 46, 191),rgb(95, 39, 205) // Max
    };


    private final Color[] colorset4 = new Color[] {rgb(37, 37, 37),rgb(37, 37, 37),  // Noise
            rgb(80, 80, 80),rgb(80, 80, 80),  // Low
            rgb(80, 80, 80),rgb(124, 124, 124),  // Fair
            rgb(124, 124, 124),rgb(168, 168, 168),  // Good
            rgb(168, 168, 168),rgb(212, 212, 212),  // Great
            rgb(212, 212, 212),rgb(255, 255, 255) // Max
    };




    private static final String WIFI_ENERGY_LABEL = Messages.getString("SpectrumLegend.WifiEnergyRange");
    private static final int DRAW_LEGEND_PADDING = 12;


    private final VBox optionsBox = new VBox(15);
    private final ComboBox<ColorRange> colorRangesComboBox;
    private final Pane spectrumLegendPane;
    private final Pane currentSpectrumPane;
    /**
     * Created in createCurrentSpectrumPane, which must run before the first selection draws on it.
     */
    private Canvas legendCanvas;
    private List<ColorRange> colorRanges = new ArrayList<>();
    /**
     * Parallel to colorRanges: the same index picks the same scheme in both lists.
     */
    private List<ColorRange> comboBoxColorRanges;


    public SpectrumVisualizationOptionsView() {
        colorRanges.add(createColorRange(defaultColors));
        colorRanges.add(createColorRange(colorset1));
        colorRanges.add(createColorRange(colorset2));
        colorRanges.add(createColorRange(colorset3));
        colorRanges.add(createColorRange(colorset4));

        comboBoxColorRanges = new ArrayList<>();
        comboBoxColorRanges.add(createColorRange(defaultComboBoxColors));
        comboBoxColorRanges.add(createColorRange(colorset1));
        comboBoxColorRanges.add(createColorRange(colorset2));
        comboBoxColorRanges.add(createColorRange(colorset3));
        comboBoxColorRanges.add(createColorRange(colorset4));


        optionsBox.setPadding(VisualizationOptionsView.POPUP_INSETS);

        colorRangesComboBox = new ColorRangesOption().getComboBox();

        // Must run before the listener is attached and item 0 is selected below, because the
        // listener draws on legendCanvas.
        currentSpectrumPane = createCurrentSpectrumPane();

        spectrumLegendPane = createComboboxAndPane();
        // Selecting index 0 fires the listener, which applies the default scheme and draws the
        // first legend.
        colorRangesComboBox.getSelectionModel().select(0);

        addOptions();

    }

    private void addOptions() {

        addToOptions(spectrumLegendPane);
        addToOptions(currentSpectrumPane);

    }

    private void addToOptions(Pane pane) {
        if (!optionsBox.getChildren().contains(pane)) {
            optionsBox.getChildren().add(pane);
        }
    }

    /**
     * Noise takes the first 0.1333 (2/15) of the 0..1 range, and the remaining 13/15 is split into
     * five equal bands of 13/75. For example, low ends at about 0.3067 and max ends at about 1.0.
     * The array must hold at least twelve colors.
     */
    private ColorRange createColorRange(Color[] colors) {

        final double NOISE_MAX = 1.0 * 0.13333333333333333;
        final double LOW_MAX = NOISE_MAX + 1.0 * ((1 - NOISE_MAX) / 5.0);
        final double FAIR_MAX = NOISE_MAX + 2.0 * ((1 - NOISE_MAX) / 5.0);
        final double GOOD_MAX = NOISE_MAX + 3.0 * ((1 - NOISE_MAX) / 5.0);
        final double GREAT_MAX = NOISE_MAX + 4.0 * ((1 - NOISE_MAX) / 5.0);
        final double MAX_MAX = NOISE_MAX + 5.0 * ((1 - NOISE_MAX) / 5.0);


        ColorPair noise = new ColorPair(colors[0], 0.0, colors[1], NOISE_MAX);
        ColorPair low = new ColorPair(colors[2], NOISE_MAX, colors[3],LOW_MAX);
        ColorPair fair = new ColorPair(colors[4], LOW_MAX, colors[5], FAIR_MAX);
        ColorPair good = new ColorPair(colors[6], FAIR_MAX, colors[7], GOOD_MAX);
        ColorPair great = new ColorPair(colors[8], GOOD_MAX, colors[9], GREAT_MAX);
        ColorPair max = new ColorPair(colors[10], GREAT_MAX, colors[11], MAX_MAX);

        return ColorRange.create(noise, low, fair, good, great, max);
    }

    private Pane createComboboxAndPane() {
        colorRangesComboBox.getItems().setAll(comboBoxColorRanges);
        colorRangesComboBox.getSelectionModel().selectedItemProperty()
                .addListener((ChangeListener<ColorRange>) (observable, oldValue, newValue) -> {
                    // indexOf searches the combo list, so the range published is the colorRanges
                    // entry at the same index; the first scheme is therefore drawn with the combo
                    // noise color but applied with defaultColors.
                    int selectedIndex = comboBoxColorRanges.indexOf(newValue);
                    InspectorStyle.INTENSITY_COLOR_RANGE.set(colorRanges.get(selectedIndex));
                    drawLegend(newValue);
                    strokeLegendLabels(newValue);

                });
        return VisualizationOption.getOptionWithoutLabel(colorRangesComboBox);
    }

    private Pane createCurrentSpectrumPane() {
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER);
        vBox.setPadding(new Insets(-2, 0, 0, 300));
        vBox.getChildren().add(createHeaderLabel());
        // The 14-pixel gradient bar sits at the top, and the rest of the 50-pixel height holds the
        // labels drawn at the bottom edge.
        legendCanvas = new Canvas(320, 50);
        vBox.getChildren().add(legendCanvas);
        Pane options = VisualizationOption.getOptionWithoutLabel(vBox);
        return options;
    }


    private void drawLegend(ColorRange selectedColorRange) {

        GraphicsContext g = legendCanvas.getGraphicsContext2D();
        double x = 10;
        double width = 300;
        double height = 14;
        g.setFill(Color.WHITE);
        // Paints the previous scheme's bar area white before repainting.
        g.fillRect(x, 0, width, height);

        List<ColorPair> colorPairs = new CopyOnWriteArrayList<>();
        for (int i = 0; i < selectedColorRange.getColorPairSize(); i++) {
            colorPairs.add(selectedColorRange.getColorPair(i));
        }

        Iterator<ColorPair> iter = colorPairs.iterator();
        ColorPair colorPair = iter.hasNext() ? iter.next() : null;

        // Walks 312 pixel columns, mapping column i to pos = i / 312, and advances through the
        // pairs as pos passes each pair's end. For example, column 42 gives pos ≈ 0.1346, which is
        // past the noise end of 0.1333, so the low pair is used.
        for (int i = 0; i < width + DRAW_LEGEND_PADDING; i++) {

            double pos = i / (width + DRAW_LEGEND_PADDING);

            // Columns before the first pair's start are skipped and keep the white fill.
            if (colorPair == null || colorPair.getStartPos() > pos) {
                continue;
            }

            while (colorPair.getEndPos() < pos) {
                if (iter.hasNext()) {
                    colorPair = iter.next();
                } else {
                    colorPair = null;
                    break;
                }

            }

            // Stops once pos runs past the last pair's end.
            if (colorPair == null) {
                break;
            }

            // Position within the current pair, 0 at its start and 1 at its end, used as the blend
            // fraction.
            double pos2 = (pos - colorPair.getStartPos()) / (colorPair.getEndPos() - colorPair.getStartPos());
            Color interpolate = ColorBlender.INSTANCE.interpolate(colorPair.getStartColor(), colorPair.getEndColor(), pos2);
            g.setStroke(interpolate);
            g.strokeLine(i, 0, i, height);
        }
        // Clear unnecessary right side
        g.clearRect(x + width + 1, 0, 10, height);

    }

    private Label createHeaderLabel() {
        Label headerLabel = new Label(WIFI_ENERGY_LABEL);
        JavaFXStyle.styleLabel(headerLabel);
        headerLabel.setPadding(new Insets(0, 0, 0, 0));
        return headerLabel;
    }

    /**
     * Draws each SpectrumLabels text under the bar at x = band position × 300. The noise label is
     * centered 15 pixels left of its band end, the low label 15 pixels right of its start (0.1333
     * × 300 + 15 = 55), and the rest just after their starts. A final "100" goes at the right end,
     * and the previous fill is restored afterwards.
     */
    private void strokeLegendLabels(ColorRange selectedColorRange) {
        GraphicsContext gc = legendCanvas.getGraphicsContext2D();
        Paint temp = gc.getFill();
        gc.setTextBaseline(VPos.BOTTOM);
        gc.setFont(LegendPainter.LEGEND_FONT);
        gc.setFill(JavaFXStyle.getCurrentTheme().getTextColor());

        for (int i = 0; i < selectedColorRange.getColorPairSize(); i++) {
            if (i == 0) {
                gc.setTextAlign(TextAlignment.CENTER);
                gc.fillText(SpectrumLabels.get(i), selectedColorRange.getColorPair(i).getEndPos() * 300 - 15, gc.getCanvas().getHeight());
            } else if (i == 1) {
                gc.setTextAlign(TextAlignment.CENTER);
                gc.fillText(SpectrumLabels.get(i), selectedColorRange.getColorPair(i).getStartPos() * 300 + 15, gc.getCanvas().getHeight());
            } else {
                gc.setTextAlign(TextAlignment.JUSTIFY);
                gc.fillText(SpectrumLabels.get(i), selectedColorRange.getColorPair(i).getStartPos() * 300 + 1, gc.getCanvas().getHeight());
            }
        }
        gc.setTextAlign(TextAlignment.JUSTIFY);
        gc.fillText("100", 300 - 9, gc.getCanvas().getHeight());

        gc.setFill(temp);
    }

    /**
     * Returns the pane that holds the header and legend canvas, not the combo box pane.
     */
    public Pane getSpectrumLegendPane() {
        return currentSpectrumPane;
    }

    public Pane getOptionsPanel() {
        return optionsBox;
    }
}
