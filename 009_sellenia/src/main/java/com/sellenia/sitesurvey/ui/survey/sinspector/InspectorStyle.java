/*
 * Holds the shared fonts, colors, line widths and color tables used to paint the inspector views,
 * plus getters that read theme colors at call time. The fonts and fixed colors are set once when
 * the class loads. The intensity tables are rebuilt from INTENSITY_COLOR_RANGE: once by the static
 * block and again on each change of that property. Callers that cache entries from
 * INTENSITY_COLORS or INTENSITY_COLORS_RGBA must read them again after the range changes. The
 * theme getters convert colors to packed ints for pixel buffers.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.heatmap.colors.ColorPair;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class InspectorStyle {
    
    public final static Font TINY_FONT = ESSFont.REGULAR.getJFXFont(8);
    public final static Font SMALL_FONT = ESSFont.REGULAR.getJFXFont(10);
    public final static Font MEDIUM_FONT = ESSFont.REGULAR.getJFXFont(12);
    public final static Font LARGE_FONT = ESSFont.REGULAR.getJFXFont(16);
    /**
     * Takes its size from MEDIUM_FONT, cast to int, so it stays at 12 while that font is 12 and
     * follows it if that size changes.
     */
    public final static Font MEDIUM_BOLD_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, (int) MEDIUM_FONT.getSize());
            

    public final static Color COMPONENT_BORDER_COLOR = JavaFXStyle.COLOR_SECONDARY_ACCENT;
    public final static Color COMPONENT_SELECTED_COLOR = JavaFXStyle.COLOR_SELECTED;
    public final static Color COMPONENT_SELECTED_TEXT_COLOR = JavaFXStyle.COLOR_SELECTED_TEXT;
    /**
     * The border color at 50% opacity, so grid lines read lighter than borders drawn in the same
     * hue.
     */
    public final static Color COMPONENT_GRID_COLOR = Color.color(COMPONENT_BORDER_COLOR.getRed(), COMPONENT_BORDER_COLOR.getGreen(), COMPONENT_BORDER_COLOR.getBlue(), 0.5);


    /**
     * Stroke widths for signal traces; the selected trace is drawn four times as wide as other
     * radios' traces.
     */
    public static final double OTHER_SIGNAL_WIDTH = 1;
    public static final double MY_SIGNAL_WIDTH = 2;
    public static final double SELECTED_SIGNAL_WIDTH = 4;
    public static final double INTERFERER_PATH_WIDTH = 1.5;

    public final static Color DISABLED_RADIO_COLOR = Color.GRAY;

    public final static Color HOVER_COLOR = Color.rgb(0, 151, 230);
    public final static Color SELECTION_HIGHLIGHT_COLOR = Color.rgb(41, 128, 185);
    public final static Color HOVER_HIGHLIGHT_COLOR = Color.rgb(127, 179, 213);

    public final static Color MARKER_COLOR = Color.rgb(1, 154, 234);
    public final static Color ZOOM_HIGHLIGHT_COLOR = Color.rgb(96, 130, 189, 0.3);

    public final static Color SIGNAL_PAINT = Color.rgb(39, 174, 96);
    public final static Color DISABLED_SIGNAL_PAINT = Color.rgb(147, 214, 175);
    public final static Color NOISE_PAINT = Color.rgb(217, 109, 90);
    public final static Color DISABLED_NOISE_PAINT = Color.rgb(244, 185, 178);

    public final static Color INTERFERER_FILL_PAINT = Color.rgb(255, 0, 0, 0.4);
    public final static Color INTERFERER_FILL_PAINT2 = Color.rgb(255, 0, 0, 0.2);
    public final static Color INTERFERER_STROKE_PAINT = Color.WHITE;

    /**
     * A fixed palette of twelve colors for telling radios apart; any caller that indexes it past
     * the twelfth entry must wrap or clamp the index itself.
     */
    public final static Color[] DISTINCT_RADIO_COLORS = {
        Color.rgb(253, 73, 221),
        Color.rgb(31, 120, 180),
        Color.rgb(30, 80, 29),
        Color.rgb(51, 160, 44),
        Color.rgb(251, 154, 153),
        Color.rgb(227, 26, 28),
        Color.rgb(253, 191, 111),
        Color.rgb(255, 127, 0),
        Color.rgb(202, 178, 214),
        Color.rgb(106, 61, 154),
        Color.rgb(0, 0, 0),
        Color.rgb(177, 89, 40),
    };

    private final static java.awt.Color NOISE_COLOR = ColorUtils.convertJavaFXColorToAwtColor(Color.rgb(0, 0, 200));
    private final static java.awt.Color INTENSITY_COLOR_1 = java.awt.Color.GREEN;
    private final static java.awt.Color INTENSITY_COLOR_2 = java.awt.Color.YELLOW;
    private final static java.awt.Color INTENSITY_COLOR_3 = java.awt.Color.ORANGE;
    private final static java.awt.Color INTENSITY_COLOR_4 = java.awt.Color.RED;
    private final static java.awt.Color INTENSITY_COLOR_5 = ColorUtils.convertJavaFXColorToAwtColor(Color.rgb(62, 0, 0));
    /**
     * Built from the six AWT colors above, in order from the noise color to the darkest red;
     * INTENSITY_COLOR_RANGE starts with this range.
     */
    public static final ColorRange DEFAULT_COLOR_RANGE = ColorRange.create(ColorPair.createColorPairRange(NOISE_COLOR, INTENSITY_COLOR_1, INTENSITY_COLOR_2, INTENSITY_COLOR_3, INTENSITY_COLOR_4, INTENSITY_COLOR_5));

    /**
     * Changing this property rebuilds both intensity tables through the listener in the static
     * block below.
     */
    public final static ObjectProperty<ColorRange> INTENSITY_COLOR_RANGE = new SimpleObjectProperty<>(DEFAULT_COLOR_RANGE);
    /**
     * Both tables have 75 entries: entry 0 is white and entries 1 to 74 are sampled from the
     * current range; the two arrays always hold the same colors, as Color objects and as packed
     * ARGB ints.
     */
    public final static Color[] INTENSITY_COLORS = new Color[75];
    public final static int[] INTENSITY_COLORS_RGBA = new int[75];

    static {
        // Skips null values so the tables keep their last colors instead of failing on a null
        // range; the same-value check avoids a needless rebuild.
        INTENSITY_COLOR_RANGE.addListener((observable, oldValue, newValue) -> {
            if (newValue != null && newValue != oldValue) {
                refreshIntensityColors();
            }
        });
        // The arrays are declared above this block, so they already exist when this first fill
        // runs during class loading.
        refreshIntensityColors();
    }

    /**
     * Reads the current range and overwrites both arrays in place, so every holder of the array
     * references sees the new colors.
     */
    private static void refreshIntensityColors() {
        ColorRange range = INTENSITY_COLOR_RANGE.get();
        int index = 0;
        INTENSITY_COLORS[index] = Color.rgb(255, 255, 255);
        INTENSITY_COLORS_RGBA[index] = 0xFFFFFFFF;
        index++;
        // Runs i from 0 to 73, which is 74 steps filling indices 1 to 74. The fraction i/73 covers
        // 0.0 to 1.0 inclusive, so both ends of the range are sampled: i=0 gives the range start
        // and i=73 gives its end.
        for (double i = 0; i <= INTENSITY_COLORS_RGBA.length - 2; i++) {
            java.awt.Color color = range.interpolateColor(i / (double) (INTENSITY_COLORS_RGBA.length - 2));
            INTENSITY_COLORS[index] = Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
            // Packs the color as 0xAARRGGBB with alpha fixed at 255, in the same layout as the
            // white entry 0xFFFFFFFF at index 0.
            INTENSITY_COLORS_RGBA[index] = ((255 << 24) | (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue());
            index++;
        }
    }


    public static Color getTextColor() {
        return JavaFXStyle.getCurrentTheme().getTextColor();
    }

    public static Color getStrokeColor() {
        return JavaFXStyle.getCurrentTheme().getStrokeColor();
    }

    public static Color getBackgroundColor() {
        return JavaFXStyle.getCurrentTheme().getComponentColor();
    }

    /**
     * Packs the theme background as opaque 0xAARRGGBB; the alpha byte is always 0xFF, whatever
     * opacity the theme color has.
     */
    public static int getBackgroundColorRGBA() {
        Color backgroundColor = getBackgroundColor();
        // Each channel is scaled to 0 to 255 and rounded by adding 0.5 before truncation; for
        // example 0.5 gives 128.0, which becomes 128, or 0x80.
        return 0xFF000000 | (((int) (backgroundColor.getRed()*255 + 0.5)) << 16) | (((int) (backgroundColor.getGreen()*255 + 0.5)) << 8) | ((int) (backgroundColor.getBlue()*255 + 0.5));
    }

    /**
     * Uses the same packing and rounding as getBackgroundColorRGBA, applied to the theme's
     * waterfall background instead.
     */
    public static int getWaterfallBackgroundColorRGBA() {
        Color color = JavaFXStyle.getCurrentTheme().getWaterfallBackgroundColor();
        return 0xFF000000 | (((int) (color.getRed()*255 + 0.5)) << 16) | (((int) (color.getGreen()*255 + 0.5)) << 8) | ((int) (color.getBlue()*255 + 0.5));
    }

}
