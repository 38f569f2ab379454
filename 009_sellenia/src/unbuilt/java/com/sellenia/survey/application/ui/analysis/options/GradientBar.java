/*
 * Paints one color range as a 285 by 16 pixel bar. A white rectangle lies underneath, and a canvas
 * on top is filled one pixel column at a time with colors blended inside the color pair covering
 * that column. A bold white number can be shown at the left edge.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.support.ColorBlender;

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

    private static final double BAR_WIDTH = 285;
    private static final double BAR_HEIGHT = 16;

    private final ColorRange colors;
    private final int index;

    GradientBar(ColorRangesOption option, ColorRange colors, int index) {
        this.colors = colors;
        this.index = index;
        paint();
    }

    public void paint() {

        Rectangle background = new Rectangle(BAR_WIDTH, BAR_HEIGHT);
        background.setFill(Color.WHITE);
        getChildren().add(background);

        // The pairs are copied into a list so one iterator can walk them in order, and the walk
        // expects them sorted by position.
        List<ColorPair> colorPairList = new CopyOnWriteArrayList<>();

        for (int i = 0; i < colors.getColorPairSize(); i++) {
            colorPairList.add(colors.getColorPair(i));
        }

        Iterator<ColorPair> colorIt = colorPairList.iterator();
        ColorPair colorPair = colorIt.hasNext() ? colorIt.next() : null;

        Canvas canvas = new Canvas(BAR_WIDTH, BAR_HEIGHT);
        GraphicsContext g = canvas.getGraphicsContext2D();

        getChildren().add(canvas);

        for (int i = 0; i < BAR_WIDTH; i++) {

            // Column position as a fraction of the bar width: column 142 gives 142 / 285 ≈ 0.498.
            double percent = i / BAR_WIDTH;

            // Columns before the current pair's start are not painted, so the white background
            // shows through.
            if (colorPair != null && !(colorPair.getStartPos() > percent)) {
                // Skips pairs that end before this column. Once none remain, painting stops for
                // the rest of the bar.
                while (colorPair.getEndPos() < percent) {
                    if (!colorIt.hasNext()) {
                        colorPair = null;
                        break;
                    }
                    colorPair = colorIt.next();
                }
                if (colorPair == null) {
                    break;
                }

                // The blend weight is the column's position inside the pair. For a pair spanning
                // 0.25 to 0.75, column 142 gives (0.498 − 0.25) / 0.5 ≈ 0.497, near the middle of
                // the two colors.
                Color color = ColorBlender.INSTANCE.interpolate(
                        colorPair.getStartColor(),
                        colorPair.getEndColor(),
                        (percent - colorPair.getStartPos()) / (colorPair.getEndPos() - colorPair.getStartPos())
                );

                g.setStroke(color);
                g.strokeLine(i, 0, i, BAR_HEIGHT);
            }
        }

        // show index of gradient applied
        if (index > 0) {
            Text text = new Text(String.valueOf(index));
            text.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 12));
            text.setFill(Color.WHITE);
            getChildren().add(text);
            AnchorPane.setLeftAnchor(text, 5D);
            // Centers the text vertically: half the bar height, which is 8, minus half the text's
            // layout height.
            AnchorPane.setTopAnchor(text, 0D + BAR_HEIGHT / 2D - text.getLayoutBounds().getHeight() / 2D);
        }
    }
}
