/*
 * Draws one colour range as a horizontal bar: a white rectangle under a canvas, with an optional
 * white index number at the left. The canvas is painted one pixel column at a time, each with the
 * colour interpolated from the ColorPair whose span covers that column. All drawing happens once,
 * from the constructor.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.accesspoint.ColorInterpolator;
import com.sellenia.accesspoint.HsbColorInterpolator;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

class GradientBar extends AnchorPane {
    
    /**
     * Derived from the popup's 350 by 24 legend bar, giving a bar of 320 by 16 pixels.
     */
    private static final double BAR_WIDTH = LegendRangePopupMenu.OPTIONS_LEGEND_BAR_WIDTH - 30;
    
    private static final double BAR_HEIGHT = LegendRangePopupMenu.OPTIONS_LEGEND_BAR_HEIGHT - 8;
    
    private final ColorRange colors;
    
    private final int index;

    final LegendRangePopupMenu menu;

    GradientBar(LegendRangePopupMenu menu, ColorRange colors, int index) {
        this.menu = menu;
        this.colors = colors;
        this.index = index;
        paint();
    }

    public void paint() {
        Rectangle bg = new Rectangle(BAR_WIDTH, BAR_HEIGHT);
        bg.setFill(Color.WHITE);
        getChildren().add(bg);

        // Pairs are copied out of the range by index so that a single iterator can walk them in
        // their stored order.
        List<ColorPair> pairs = new CopyOnWriteArrayList<>();
        for (int i = 0; i < colors.getColorPairSize(); i++) {
            pairs.add(colors.getColorPair(i));
        }

        Iterator<ColorPair> it = pairs.iterator();
        ColorPair currentPair = it.hasNext() ? it.next() : null;

        Canvas canvas = new Canvas(BAR_WIDTH, BAR_HEIGHT);
        GraphicsContext gc = canvas.getGraphicsContext2D();

        getChildren().add(canvas);

        // Each column i maps to position i / 320, in [0, 1). Columns before the first pair's start
        // are skipped and stay white. The iterator only moves forward, so pairs are consumed in
        // their stored order.
        for (int i = 0; i < BAR_WIDTH; i++) {
            double currentPos = i / BAR_WIDTH;
            if (currentPair == null || currentPair.getStartPos() > currentPos) {
                continue;
            }

            // Skips pairs that end before this column. Once none remain, painting stops for all
            // remaining columns.
            while (currentPair.getEndPos() < currentPos) {
                if (!it.hasNext()) {
                    currentPair = null;
                    break;
                }
                currentPair = it.next();
            }
            if (currentPair == null) {
                break;
            }

            Color startColor = currentPair.getStartColor();
            Color endColor = currentPair.getEndColor();
            double currentColorPos = currentPos;
            // This is the fraction within the pair. For example, a pair from 0.25 to 0.75 at
            // column 160 (position 0.5) gives (0.5 - 0.25) / 0.5 = 0.5.
            double pairSize = currentPair.getEndPos() - currentPair.getStartPos();
            double pairPos = currentColorPos - currentPair.getStartPos();

            ColorInterpolator interpolator = HsbColorInterpolator.INSTANCE;
            Color c = interpolator.interpolate2(startColor, endColor, pairPos / pairSize);

            int x = i;
            gc.setStroke(c);
            gc.strokeLine(x, 0, x, BAR_HEIGHT);
        }

        // A value of zero or less draws no number, as when the cell passes -1 + 1.
        if (index > 0) {
            final Text indexText = new Text(String.valueOf(index));
            indexText.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 12));
            indexText.setFill(Color.WHITE);

            getChildren().add(indexText);

            AnchorPane.setLeftAnchor(indexText, 5d);
            // The top anchor centres the text's bounds on y = 8, half of the 16-pixel bar height.
            AnchorPane.setTopAnchor(indexText, 8d - indexText.getLayoutBounds().getHeight() / 2d);
        }
    }
}
