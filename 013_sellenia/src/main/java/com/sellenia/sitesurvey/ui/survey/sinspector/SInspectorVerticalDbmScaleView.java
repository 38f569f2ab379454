/*
 * Draws a vertical power scale in dBm, with tick marks and labels along the right edge of the
 * canvas and a rotated axis title along the left. Tick positions and labels come from a property
 * computed from the dBm range and the canvas height. The view calls update whenever the canvas
 * width or height changes or that property changes, and the drawing itself is done in doUpdate.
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

public class SInspectorVerticalDbmScaleView
        extends SInspectorAbstractGraphicsView {

    public static final double PREFERRED_WIDTH = 50;
    /**
     * Pixel height handed to the scale helper as the room one label needs.
     */
    public static final double ESTIMATED_LABEL_HEIGHT = 14;
    /**
     * Length in pixels of each tick, drawn inward from the right edge.
     */
    public static final double MARKER_LINE_WIDTH = 3;

    private final ObjectProperty<List<SInspectorScaleHelper.ScaleEntry>> scaleEntries;

    public SInspectorVerticalDbmScaleView(SInspectorStyle style,
                                          SInspectorModel model,
                                          double minDbm,
                                          double maxDbm) {
        super(style, model, "SInspectorVerticalDbmScaleView");

        getCanvas().widthProperty().addListener((ChangeListener<Number>) (observable,
                                                                          oldValue,
                                                                          newValue) -> update());
        getCanvas().heightProperty().addListener((ChangeListener<Number>) (observable,
                                                                           oldValue,
                                                                           newValue) -> update());

        // Built from the dBm range and the live canvas height property; the listener below redraws
        // when its entries change.
        scaleEntries = SInspectorScaleHelper.powerScales(minDbm,
                maxDbm,
                getCanvas().heightProperty(),
                (int) ESTIMATED_LABEL_HEIGHT);
        scaleEntries.addListener((ChangeListener<List<SInspectorScaleHelper.ScaleEntry>>) (observable,
                                                                                           oldValue,
                                                                                           newValue) -> update());

        getPane().setPrefWidth(PREFERRED_WIDTH);
        // Draws once right away, so the scale appears before any resize or entry change.
        update();
    }

    @Override
    protected void doUpdate() {
        double canvasWidth = getCanvas().getWidth();
        double canvasHeight = getCanvas().getHeight();
        Rectangle2D visibleRect = new Rectangle2D(0, 0, canvasWidth, canvasHeight);

        GraphicsContext graphicsContext2D = getCanvas()
                .getGraphicsContext2D();
        graphicsContext2D.setFill(getStyle().getGraphBackgroundPaint());
        // Clears the whole canvas with the background colour first, so ticks drawn at a previous
        // size do not remain.
        graphicsContext2D.fillRect(0, 0, canvasWidth, canvasHeight);

        graphicsContext2D.setStroke(getStyle().getOverlayPaint());
        graphicsContext2D.setFill(getStyle().getOverlayPaint());
        graphicsContext2D.setFont(getStyle().getSmallFont());
        for (SInspectorScaleHelper.ScaleEntry scaleEntry : scaleEntries.get()) {
            graphicsContext2D.setTextAlign(TextAlignment.RIGHT);
            graphicsContext2D.setTextBaseline(VPos.BASELINE);

            // Entry locations count upward from the bottom, so y flips them: with a height of 300,
            // an entry at 100 px is drawn at y = 200.
            double y = visibleRect.getMaxY() - scaleEntry.getLocationInPixels();

            // At the preferred width of 50, each tick runs from x = 47 to x = 50 at that y.
            graphicsContext2D.strokeLine(visibleRect.getMaxX() - MARKER_LINE_WIDTH,
                    y,
                    visibleRect.getMaxX(),
                    y);

            // Entries without a label get only a tick.
            if (scaleEntry.getLabel().isPresent()) {
                // Right-aligned with its baseline on the tick and ending 2 px left of it, e.g. at
                // x = 45 on a 50 px wide canvas.
                graphicsContext2D.fillText(scaleEntry.getLabel().get(),
                        visibleRect.getMaxX() - MARKER_LINE_WIDTH - 2,
                        y);
            }
        }

        // Saved so the translation and rotation used for the title do not carry over into later
        // drawing on this context.
        graphicsContext2D.save();
        graphicsContext2D.translate(visibleRect.getMinX() + MARKER_LINE_WIDTH,
                visibleRect.getMaxY() / 2);
        // Rotating by -90 degrees makes the title read bottom to top. CENTER alignment at the
        // translated origin centres it on half the canvas height, and the TOP baseline places it
        // just right of x = 3.
        graphicsContext2D.rotate(-90);

        graphicsContext2D.setTextBaseline(VPos.TOP);
        graphicsContext2D.setTextAlign(TextAlignment.CENTER);
        graphicsContext2D.fillText(Messages.getString("SInspectorVerticalDbmScaleView.Power"),
                0,
                0);
        graphicsContext2D.restore();
    }
}
