/*
 * Draws a vertical power scale: tick marks and right-aligned labels taken from
 * InspectorScaleHelper.powerScales for the given min..max range, plus a rotated axis title. The
 * entry list is a property built from the canvas height. Resizing the canvas or a change of
 * entries repaints through update.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.text.TextAlignment;

public class InspectorVerticalDbmScaleView extends InspectorAbstractGraphicsView {

    public static final double PREFERRED_WIDTH = 50.0;
    public static final double ESTIMATED_LABEL_HEIGHT = 14.0;
    public static final double MARKER_LINE_WIDTH = 3.0;
    /**
     * Built from min, max and the canvas height property; its listener repaints whenever the list
     * changes.
     */
    private final ObjectProperty<List<InspectorScaleHelper.ScaleEntry>> scaleEntries;

    public InspectorVerticalDbmScaleView(InspectorModel model, double min, double max) {
        super(model, "SInspectorVerticalDbmScaleView");
        getCanvas().widthProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> update());
        getCanvas().heightProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> update());

        this.scaleEntries =
                InspectorScaleHelper.powerScales(
                        min,
                        max,
                        getCanvas().heightProperty(),
                        14);
        this.scaleEntries.addListener((ChangeListener<List<InspectorScaleHelper.ScaleEntry>>) (observable, oldValue, newValue) -> update());

        getPane().setPrefWidth(PREFERRED_WIDTH);
        update();
    }

    @Override
    protected void doUpdate() {
        double w = getCanvas().getWidth();
        double h = getCanvas().getHeight();
        Rectangle2D bounds = new Rectangle2D(0, 0, w, h);
        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        clearCanvas();
        gc.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
        gc.setFill(InspectorStyle.COMPONENT_BORDER_COLOR);
        gc.setFont(InspectorStyle.SMALL_FONT);
        for (InspectorScaleHelper.ScaleEntry scaleEntry : scaleEntries.get()) {
            gc.setTextAlign(TextAlignment.RIGHT);
            gc.setTextBaseline(VPos.BASELINE);
            // Entry locations count up from the bottom, so y flips them, e.g. h = 200 and a
            // location of 50 give y = 150.
            double y = bounds.getMaxY() - scaleEntry.getLocationInPixels();
            // A 3 px tick flush with the right edge; entries without a label get only this tick.
            gc.strokeLine(bounds.getMaxX() - MARKER_LINE_WIDTH, y, bounds.getMaxX(), y);
            if (scaleEntry.getLabel().isPresent()) {
                double markerLineWidth = MARKER_LINE_WIDTH;
                double textOffset = 2;
                // The label's right edge sits 2 px left of the tick, with its baseline on the
                // tick's y.
                gc.fillText(scaleEntry.getLabel().get(), bounds.getMaxX() - markerLineWidth - textOffset, y);
            }
        }
        // save and restore confine the translate and rotate to the title. The origin moves to x =
        // 3 at half height, and the -90 degree turn makes the text read bottom to top, centred
        // there. The TOP baseline makes the glyphs extend to the right of the origin.
        gc.save();
        gc.translate(bounds.getMinX() + MARKER_LINE_WIDTH, bounds.getMaxY() / 2.0);
        gc.rotate(-90);
        gc.setTextBaseline(VPos.TOP);
        gc.setTextAlign(TextAlignment.CENTER);
        gc.fillText(Messages.getString("SInspectorVerticalDbmScaleView.Power"), 0, 0); //$NON-NLS-1$
        gc.restore();
    }
}
