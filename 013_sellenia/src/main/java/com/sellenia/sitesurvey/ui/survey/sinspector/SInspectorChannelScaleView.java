/*
 * Draws the channel axis strip for one frequency band onto a canvas, either along the top of a
 * horizontal strip or the right edge of a vertical one. The constructor subscribes update() to
 * changes in the inherited scale entries and in the model's focus frequency interval for the band,
 * then draws once. Each redraw in doUpdate clears the canvas and draws one tick, with an optional
 * label, per scale entry. It then draws a V-shaped marker at each gap location from the frequency
 * interval helper, and finally a localized title centered along the axis.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorScaleHelper.ScaleEntry;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;

import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.text.TextAlignment;

public class SInspectorChannelScaleView
        extends SInspectorAbstractFrequencyBasedView {

    /**
     * Only one of the two preferred sizes is applied, depending on orientation.
     */
    public static final double PREFERRED_WIDTH = 50.0;
    public static final double PREFERRED_HEIGHT = 32.0;
    /**
     * Pixel distance from either end within which a horizontal label is anchored inward instead of
     * centered, so it is not clipped. With a width of 400, a tick at x=3 is left-aligned, one at
     * x=397 right-aligned and one at x=200 centered.
     */
    public static final double EDGE_THRESHOLD = 5.0;

    public SInspectorChannelScaleView(SInspectorStyle style,
            SInspectorModel model, FrequencyBand band, boolean horizontal,
            boolean ownAxis) {
        super(style, model, band, horizontal, ownAxis);
        getScaleEntries().addListener( (observable, oldValue, newValue) -> {
            update();
        });
        // Only the thickness across the axis is fixed; the length along the axis is left to
        // layout.
        if (horizontal)
            getPane().setPrefHeight(PREFERRED_HEIGHT);
        else
            getPane().setPrefWidth(PREFERRED_WIDTH);
        model.focusFrequencyIntervalProperty(band).addListener( (observable, oldValue, newValue) -> {
            update();
        });
        update();
    }

    @Override
    protected void doUpdate() {
        double w = getCanvas().getWidth();
        double h = getCanvas().getHeight();
        Rectangle2D area = new Rectangle2D(0, 0, w, h);
        GraphicsContext ctx = getCanvas().getGraphicsContext2D();
        ctx.setFill(getStyle().getGraphBackgroundPaint());
        ctx.fillRect(0, 0, w, h);
        ctx.setStroke(getStyle().getOverlayPaint());
        ctx.setFill(getStyle().getOverlayPaint());
        ctx.setFont(getStyle().getSmallFont());
        List<ScaleEntry> entries = getScaleEntries().get();
        for (ScaleEntry entry : entries) {
            if (isHorizontal()) {
                double x = area.getMinX() + entry.getLocationInPixels();
                ctx.setTextBaseline(VPos.TOP);
                if (x < EDGE_THRESHOLD)
                    ctx.setTextAlign(TextAlignment.LEFT);
                else if (x > (area.getWidth() - EDGE_THRESHOLD))
                    ctx.setTextAlign(TextAlignment.RIGHT);
                else
                    ctx.setTextAlign(TextAlignment.CENTER);
                // A 3-pixel tick hangs down from the top edge, and the label starts one pixel
                // below the end of the tick.
                ctx.strokeLine(x, area.getMinY(), x, area.getMinY() + 3);
                if (entry.getLabel().isPresent()) {
                    ctx.fillText(entry.getLabel().get(), x,
                            area.getMinY() + 3 + 1);
                }
            } else {
                ctx.setTextAlign(TextAlignment.RIGHT);
                ctx.setTextBaseline(VPos.BASELINE);
                // Vertical locations count upward from the bottom edge, so a location of 0 lands
                // on the bottom of the canvas.
                double y = area.getMaxY() - entry.getLocationInPixels();
                ctx.strokeLine(area.getMaxX() - 3, y, area.getMaxX(), y);
                if (entry.getLabel().isPresent()) {
                    // Right-aligned text ends 2 pixels left of the 3-pixel tick at the right edge.
                    ctx.fillText(entry.getLabel().get(),
                            (area.getMaxX() - 3 - 2), y);
                }
            }
        }
        // Gap locations are fractions of the axis length, not pixels: with a width of 400, a
        // relative location of 0.25 gives x=100.
        for (double relLoc : getFreqIntervalHelper().getGapLocationsRel()) {
            if (isHorizontal()) {
                double x = area.getMinX() + area.getWidth() * relLoc;
                // Two strokes meeting 6 pixels in from the edge form a V that is 4 pixels wide,
                // marking where the frequency axis skips a range.
                ctx.strokeLine(x - 2, area.getMinY(), x, area.getMinY() + 6);
                ctx.strokeLine(x + 2, area.getMinY(), x, area.getMinY() + 6);
            } else {
                double y = area.getMaxY() - area.getHeight() * relLoc;
                ctx.strokeLine(area.getMaxX() - 6, y, area.getMaxX(), y - 2);
                ctx.strokeLine(area.getMaxX() - 6, y, area.getMaxX(), y + 2);
            }
        }
        if (isHorizontal()) {
            ctx.setTextBaseline(VPos.BOTTOM);
            ctx.setTextAlign(TextAlignment.CENTER);
            ctx.fillText(Messages.getString("SInspectorChannelScaleView.Channels"), //$NON-NLS-1$
                    area.getMaxX() / 2.0, area.getMaxY() - 3);
        } else {
            // save and restore bracket the translate and rotate, so later drawing on this shared
            // context is not rotated.
            ctx.save();
            ctx.translate(area.getMinX() + 3, area.getMaxY() / 2.0);
            // Rotating by -90 degrees makes the title read from bottom to top, centered halfway up
            // the strip and 3 pixels in from the left.
            ctx.rotate(-90.0);
            ctx.setTextBaseline(VPos.TOP);
            ctx.setTextAlign(TextAlignment.CENTER);
            ctx.fillText(Messages.getString("SInspectorChannelScaleView.Channels"), //$NON-NLS-1$
                    0, 0);
            ctx.restore();
        }
    }
}
