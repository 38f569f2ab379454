/*
 * Fills a square of the given side, starting at the origin, with the colour that the heatmap
 * fail-reason table gives for a measurement function's fail reason. The colour is looked up once,
 * in the constructor, so each later paint call reuses it.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

public class CriteriaIconPainter {
    private Paint paint;
    private final int side;
    
    public CriteriaIconPainter(MeasurementListFunction<?> function, int side) {
        this.side = side;
        // The lookup is keyed by the function's fail reason.
        paint = NetworkIssuesHeatmapType.FAIL_REASON_COLORS.get(function.getFailReason());
    }
    
    public void paint(Graphics graphics) {
        Graphics2D graphics2D = (Graphics2D) graphics;
        graphics2D.setPaint(paint);
        graphics2D.fillRect(0, 0, side, side);
    }
}
