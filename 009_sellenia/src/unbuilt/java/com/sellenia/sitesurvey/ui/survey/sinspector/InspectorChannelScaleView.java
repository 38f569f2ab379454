/*
 * Draws the channel axis of a frequency-based inspector chart onto its canvas. Each scale entry
 * gets a tick and an optional label, each frequency gap gets a small mark, and a "Channels" title
 * is added. Drawing runs along the top edge when aligned horizontally and along the right edge
 * otherwise. Changes to the scale entries or to the model's focus interval for the band trigger a
 * redraw.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorScaleHelper.ScaleEntry;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.text.TextAlignment;

public class InspectorChannelScaleView extends InspectorAbstractFrequencyBasedView {

    public static final double PREFERRED_WIDTH = 50;
    public static final double PREFERRED_HEIGHT = 40;

    /**
     * Pixels from either end within which a horizontal label is aligned to that end instead of
     * centred. For example, on a 200 px canvas x=2 is left-aligned and x=197 is right-aligned.
     */
    public static final double EDGE_THRESHOLD = 5;

    public InspectorChannelScaleView(InspectorModel model, FrequencyBand frequencyBand, boolean alignedHorizontally, boolean negativeDirection) {
        super(model, frequencyBand, alignedHorizontally, negativeDirection);

        getScaleEntries().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> update());

        // Only the size across the axis is fixed; the length along the axis is left to the layout.
        if (alignedHorizontally)
            getPane().setPrefHeight(PREFERRED_HEIGHT);
        else
            getPane().setPrefWidth(PREFERRED_WIDTH);
        model.focusFrequencyIntervalProperty(frequencyBand).addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> update());
        update();
    }

    @Override
    protected void doUpdate() {
        double cw = getCanvas().getWidth();
        double ch = getCanvas().getHeight();

        Rectangle2D drawBox = new Rectangle2D(0, 0, cw, ch);

        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        clearCanvas();

        gc.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
        gc.setFill(InspectorStyle.COMPONENT_BORDER_COLOR);
        gc.setFont(InspectorStyle.SMALL_FONT);

        List<ScaleEntry> scaleEntries = getScaleEntries().get();
        for (ScaleEntry scaleEntry : scaleEntries) {
            if (isHorizontal()) {
                // Entry locations are pixel offsets from the left edge. The tick runs 3 px down
                // from the top, and the label sits 1 px below the tick.
                double x = drawBox.getMinX() + scaleEntry.getLocationInPixels();

                gc.setTextBaseline(VPos.TOP);
                if (x < EDGE_THRESHOLD)
                    gc.setTextAlign(TextAlignment.LEFT);
                else if (x > drawBox.getWidth() - EDGE_THRESHOLD)
                    gc.setTextAlign(TextAlignment.RIGHT);
                else
                    gc.setTextAlign(TextAlignment.CENTER);
                gc.strokeLine(x, drawBox.getMinY(), x, drawBox.getMinY() + 3);
                if (scaleEntry.getLabel().isPresent())
                    gc.fillText(scaleEntry.getLabel().get(), x, drawBox.getMinY() + 3 + 1);
            } else {
                gc.setTextAlign(TextAlignment.RIGHT);
                gc.setTextBaseline(VPos.BASELINE);

                // Vertical offsets count upward from the bottom edge. The label is right-aligned 2
                // px left of the 3 px tick at the right edge.
                double y = drawBox.getMaxY() - scaleEntry.getLocationInPixels();
                gc.strokeLine(drawBox.getMaxX() - 3, y, drawBox.getMaxX(), y);
                if (scaleEntry.getLabel().isPresent())
                    gc.fillText(scaleEntry.getLabel().get(), drawBox.getMaxX() - 3 - 2, y);
            }
        }

        // Gap locations are fractions of the axis length; for example, 0.5 on a 200 px wide canvas
        // gives x = 100. Two strokes meet at a point 6 px in from the edge to form the mark.
        List<Double> gapLocations = getFreqIntervalHelper().getGapLocationsRel();
        for (Double gapLocation : gapLocations) {
            if (isHorizontal()) {
                double x = drawBox.getMinX() + drawBox.getWidth() * gapLocation;
                gc.strokeLine(x - 2, drawBox.getMinY(), x, drawBox.getMinY() + 6);
                gc.strokeLine(x + 2, drawBox.getMinY(), x, drawBox.getMinY() + 6);
            } else {
                double y = drawBox.getMaxY() - drawBox.getHeight() * gapLocation;

                gc.strokeLine(drawBox.getMaxX() - 6, y, drawBox.getMaxX(), y - 2);
                gc.strokeLine(drawBox.getMaxX() - 6, y, drawBox.getMaxX(), y + 2);
            }
        }

        if (isHorizontal()) {
            gc.setTextBaseline(VPos.BOTTOM);
            gc.setTextAlign(TextAlignment.CENTER);
            gc.fillText(Messages.getString("SInspectorChannelScaleView.Channels"), drawBox.getMaxX() / 2, drawBox.getMaxY() - 3);
        } else {
            // Saving and restoring the canvas state keeps the rotation from affecting later draws.
            // Rotating -90 degrees about a point 3 px from the left at mid-height makes the title
            // read bottom to top.
            gc.save();
            gc.translate(drawBox.getMinX() + 3, drawBox.getMaxY() / 2);
            gc.rotate(-90);

            gc.setTextBaseline(VPos.TOP);
            gc.setTextAlign(TextAlignment.CENTER);
            gc.fillText(Messages.getString("SInspectorChannelScaleView.Channels"), 0, 0);

            gc.restore();
        }
    }

}
