package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import com.sellenia.sitesurvey.heatmap.levels.Level;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Holds one colour per heatmap level, in level order, after a leading transparent bin. Equality
 * and hash depend only on the colour list.
 */
public class ColorBins {

    private final ArrayList<Color> colors = new ArrayList<>();

    public ColorBins(List<Level> levels) {
        // Bin 0 is transparent, so level i sits at texel i + 1.
        colors.add(Color.TRANSPARENT);
        for (Level level : levels) {
            Color color = HeatmapUtils.toJfxColor(level.getPaint());
            colors.add(color);
        }
    }

    /**
     * Builds a one pixel high texture with one texel per color bin, the first one being transparent.
     */
    public Image getTexture() {
        final int size = colors.size();
        WritableImage image = new WritableImage(size, 1);
        final PixelWriter pixelWriter = image.getPixelWriter();
        for (int i = 0; i < size; i++) {
            final Color color = colors.get(i);
            pixelWriter.setColor(i, 0, color);
        }
        return image;
    }

    /**
     * Get the x texture coordinate at the center of the texel for a discrete level index.
     * The leading transparent texel is skipped.
     */
    public float getTexCoordAtIndex(int level) {
        // Centre of texel level + 1. With 3 levels, size is 4 and level 0 gives 1.5 / 4 = 0.375,
        // the middle of the span 0.25 to 0.5.
        return (1.5f + level) / colors.size();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((colors == null) ? 0 : colors.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ColorBins other = (ColorBins)obj;
        if (colors == null) {
            if (other.colors != null) return false;
        } else if (!colors.equals(other.colors)) return false;
        return true;
    }

}
