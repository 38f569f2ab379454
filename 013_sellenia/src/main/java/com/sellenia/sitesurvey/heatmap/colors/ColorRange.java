/*
 * Maps a position between 0 and 1 to a color, using an ordered list of color pairs. Each pair
 * spans a start and an end position, and one interpolator blends between a pair's two colors.
 * Value ranges are colored in one of two ways: by where their middle falls between reference
 * bounds, or simply by their index. Predefined palettes are built through translucent factories,
 * and then the using method picks the interpolator. Every operation that changes something returns
 * a new ColorRange, so instances are never modified after construction.
 */
package com.sellenia.sitesurvey.heatmap.colors;

import com.sellenia.accesspoint.ColorInterpolator;
import com.sellenia.accesspoint.ColorPalette;
import com.sellenia.accesspoint.HsbColorInterpolator;
import com.sellenia.accesspoint.HueInterpolator;
import com.sellenia.commons.math.LinearInterpolation;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * ColorRange is a set of colorpairs.
 * 
 * @see ColorPair
 */
public class ColorRange
{

    /**
     * The static createTranslucent factories apply this alpha, out of 255, to every start and end
     * color.
     */
    public final static int DEFAULT_TRANSLUCENT_ALPHA = 180;

    public static final Color RED_COLOR = new Color(241,0,0);
    public static final Color GREEN_COLOR = new Color(0,107,18);
    public static final Color FOREST_GREEN_COLOR = new Color(5, 196, 107);
    public static final Color DARKER_GREEN = new Color(0f, 0.95f, 0f);

    /**
     * The static translucent factories always set the hue interpolator. Each constant that needs a
     * different interpolator therefore chains using; constants without using keep the hue
     * interpolator.
     */
    public final static ColorRange RAINBOW_HOT_COLD =
        createTranslucent(
            ColorPair.createColorPairRange(Color.RED, DARKER_GREEN, Color.BLUE))
            .using(HueInterpolator.INSTANCE);

    public final static ColorRange RAINBOW_COLD_HOT =
        createTranslucent(
            ColorPair.createColorPairRange(Color.BLUE, DARKER_GREEN, Color.RED))
            .using(HueInterpolator.INSTANCE);

    public final static ColorRange GREEN_RED_LIGHT =
        createTranslucent(
            ColorPair.createColorPairRange(DARKER_GREEN, Color.RED))
            .using(HsbColorInterpolator.INSTANCE);

    public final static ColorRange RED_GREEN_LIGHT =
        createTranslucent(
            ColorPair.createColorPairRange(Color.RED, DARKER_GREEN))
            .using(HsbColorInterpolator.INSTANCE);

    public final static ColorRange BROWN_FROM_DARK_TO_LIGHT =
        createTranslucent(ColorPair.createColorPairRange(
            new Color(36, 0, 0),
            new Color(255, 220, 158)))
            .using(HsbColorInterpolator.INSTANCE);

    public final static ColorRange BROWN_FROM_LIGHT_TO_DARK =
        createTranslucent(ColorPair.createColorPairRange(
            new Color(255, 220, 158),
            new Color(36, 0, 0)))
            .using(HueInterpolator.INSTANCE);

    public final static ColorRange BLUE_FROM_DARK_TO_LIGHT =
        createTranslucent(ColorPair.createColorPairRange(
            new Color(54, 20, 152),
            new Color(194, 244, 255)))
            .using(HsbColorInterpolator.INSTANCE);

    public final static ColorRange BLUE_FROM_LIGHT_TO_DARK =
        createTranslucent(ColorPair.createColorPairRange(
            new Color(150, 229, 246),
            new Color(49, 11, 159)))
            .using(HueInterpolator.INSTANCE);

    public final static ColorRange GREEN_RED = 
        createTranslucent(
            ColorPair.createColorPairRange(new Color(76, 203, 7), new Color(255, 65, 65)))
            .using(HsbColorInterpolator.INSTANCE);

    public final static ColorRange RED_GREEN = 
        createTranslucent(ColorPair.createColorPairRange(RED_COLOR, GREEN_COLOR))
            .using(HsbColorInterpolator.INSTANCE);
    
    public final static ColorRange BLUE_GREEN_YELLOW_RED = 
        createTranslucent(
            ColorPair.createColorPairRange(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED));

    public final static ColorRange RED_YELLOW_GREEN = 
        createTranslucent(ColorPair.createColorPairRange(Color.RED, Color.YELLOW, Color.GREEN));

    public final static ColorRange GREEN_YELLOW_RED = 
    createTranslucent(ColorPair.createColorPairRange(Color.GREEN, Color.YELLOW, Color.RED));

    public final static ColorRange RED_BLUE_GREEN = 
        createTranslucent(ColorPair.createColorPairRange(Color.RED, Color.BLUE, Color.GREEN));
    
    public final static ColorRange BLUE_GREEN_RED = 
        createTranslucent(ColorPair.createColorPairRange(Color.BLUE, Color.GREEN, Color.RED));
    
    public final static ColorRange GREEN_YELLOW_ORANGE_RED = 
        createTranslucent(ColorPair.createColorPairRange(Color.GREEN, Color.YELLOW, Color.ORANGE, Color.RED));

    /**
     * Built with create rather than createTranslucent, so these colors keep their own opacity.
     */
    public final static ColorRange BLACK_WHITE = 
        create(ColorPair.createColorPairRange(Color.BLACK, Color.WHITE));

    public final static ColorRange BLUE_ORANGE_RED = 
        createTranslucent(ColorPair.createColorPairRange(
            new Color(0, 5, 75),
            new Color(100, 100, 255),
            new Color(255, 0, 1)));

    public final static ColorRange WHITE_TO_FOREST_GREEN =
        createTranslucent(ColorPair.createColorPairRange(Color.WHITE, FOREST_GREEN_COLOR))
            .using(HsbColorInterpolator.INSTANCE);
    
	    
	public final static ColorRange OUTSIDE_CRITERION_COLOR_RANGE =
		    ColorRange.createTranslucent(Color.GRAY, Color.DARK_GRAY);
	
	public final static ColorRange OUTSIDE_CRITERION_COLOR_RANGE_INVERTED =
		    ColorRange.createTranslucent(Color.DARK_GRAY, Color.GRAY);

	/**
	 * This must stay below every constant that createDefaultRanges reads. Static fields initialize
	 * in text order, so a constant declared after this line would still be null when the list is
	 * built.
	 */
	public final static List<ColorRange> DEFAULT_RANGES = createDefaultRanges();

	
    /**
     * The constructor makes its own copy, so later changes to the caller's list do not reach this
     * range.
     */
    private final List<ColorPair> colors;
    private final ColorInterpolator colorInterpolation;
    
    /**
     * The create factories keep the alpha values as given and use the hue interpolator.
     */
    public static ColorRange create(ColorPair... colors) {
    	return new ColorRange(Arrays.asList(colors));
    }

    public static ColorRange create(Color... colors) {
        return new ColorRange(Arrays.asList(ColorPair.createColorPairRange(colors)));
    }

    public static ColorRange createFromList(List<Color> colors) {
        return new ColorRange(Arrays.asList(
            ColorPair.createColorPairRange(
                colors.toArray(new Color[colors.size()]))));
    }

    public static ColorRange createTranslucent(ColorPair... colors) {
        return createTranslucent(Arrays.asList(colors));
    }

    public static ColorRange createTranslucent(Color... colors) {
        return createTranslucent(
            ColorPair.createColorPairRange(colors));
    }

    /**
     * Each pair is rebuilt with alpha 180 on both colors and its positions unchanged. The result
     * always uses the hue interpolator, whatever the source range used.
     */
    public static ColorRange createTranslucent(List<ColorPair> colors) {
        List<ColorPair> newColors = new ArrayList<ColorPair>(colors.size());
        for (ColorPair colorPair : colors) {
            newColors.add(new ColorPair(ColorPalette.withAlpha(colorPair.getStartColorAwt(), DEFAULT_TRANSLUCENT_ALPHA), colorPair.getStartPos(),
                ColorPalette.withAlpha(colorPair.getEndColorAwt(), DEFAULT_TRANSLUCENT_ALPHA), colorPair.getEndPos()));
        }
        return new ColorRange(newColors);
    }

    /**
     * Unlike the static factories, this keeps this range's interpolator and accepts any alpha.
     */
    public ColorRange createTranslucent(int alpha)
    {
        List<ColorPair> newColors = new ArrayList<>(colors.size());
        for (ColorPair colorPair : colors) {
            newColors.add(new ColorPair(ColorPalette.withAlpha(colorPair.getStartColorAwt(), alpha), colorPair.getStartPos(),
                ColorPalette.withAlpha(colorPair.getEndColorAwt(), alpha), colorPair.getEndPos()));
        }
        return new ColorRange(newColors, colorInterpolation);
    }

    public static ColorRange createTranslucentFromList(List<Color> colors) {
        return createTranslucent(
            ColorPair.createColorPairRange(
                colors.toArray(new Color[colors.size()])));
    }

    /**
     * This goes through the static factory, so the copy gets alpha 180 and the hue interpolator,
     * not this range's interpolator.
     */
    public ColorRange createTranslucent() {
        return createTranslucent(this.colors);
    }

    public ColorRange() {
        this(new ArrayList<ColorPair>());
    }

    public ColorRange(List<ColorPair> colors) {
        this(colors, HueInterpolator.INSTANCE);
    }

    public ColorRange(List<ColorPair> colors, ColorInterpolator colorInterpolation) {
        this.colors = new ArrayList<ColorPair>(colors);
        this.colorInterpolation = colorInterpolation;
    }

    public ColorInterpolator getColorInterpolation() {
        return colorInterpolation;
    }

    /**
     * Neighboring pairs share an inner boundary, so n pairs give n+1 boundary colors. For example,
     * 2 pairs give 3, and an empty list gives 0.
     */
    public int getSize() {
        return colors.isEmpty() ? 0 : colors.size() + 1;
    }
    
    /**
     * Level i below n returns pair i's start color, and level n returns the last pair's end color.
     * For example, with 2 pairs, level 2 is the end of pair 1. A negative level, or one above n,
     * throws from the list.
     */
    public Color getColor (int level) {
        if (colors.size() == 0) {
            return null;
        } if (level == colors.size()) {
            return colors.get(level-1).getEndColorAwt();
        } else {
            return colors.get(level).getStartColorAwt();
        }
    }
    
    public int getColorPairSize() {
        return colors.size();
    }
    
    public ColorPair getColorPair(int index) {
        return colors.get(index);
    }
    
    /**
     * Colors each range by its middle value, scaled between the middles of the first and last range.
     */
    public Color[] divideBetweenRangeValues(Range[] ranges) {
        // Example: for ranges (-inf,0], [0,10], [10,20] and [20,inf), the average finite width is
        // 10. So min is 0 - 5 = -5 and max is 20 + 5 = 25, and the middles 5 and 15 are scaled
        // within -5..25.
        double min = min(ranges);
        double max = max(ranges);
        return divideBetweenRangeValues(ranges, new RangeImp(min, max));
    }
    
    /**
     * Colors each range by where its middle value falls within the given range.
     */
    public Color[] divideBetweenRangeValues(Range[] ranges, Range maxRange) {
        Color[] colors = new Color[ranges.length];
        // The maxRange bounds are the reference points for the LinearInterpolation ratio of each
        // middle value.
        LinearInterpolation interpolation = new LinearInterpolation(maxRange.getLowerBound(), maxRange.getUpperBound());
        for (int i = 0; i < ranges.length; i++) {
            colors[i] = interpolateColor(interpolation.ratio(middle(ranges[i])));
        }
        return colors;
    }

    /**
     * Gets the colors to ranges by just ordering them.
     */
    public Color[] divideBetweenRanges(Range[] ranges) {
        Color[] color = new Color[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            // The position is i divided by the count, so 4 ranges get 0, 0.25, 0.5 and 0.75. The
            // last range never reaches position 1.
            color[i] = interpolateColor((i)/(double)ranges.length);
        }
        return color;
    }

    /**
     * The upper reference is the last range's middle. If that range is open above, it is instead
     * its lower bound plus half the average width. A null or empty array gives NaN.
     */
    private double max(Range[] ranges) {
        if (ranges == null || ranges.length == 0) {
            return Double.NaN;
        }
        double ret = middle(ranges[ranges.length - 1]);
        if (ranges[ranges.length - 1].getUpperBound() == Double.POSITIVE_INFINITY) {
            ret = ranges[ranges.length - 1].getLowerBound() + (averageLevelWidth(ranges) / 2);
        }
        return ret;
    }

    /**
     * This mirrors max. The first range's middle is used, or, if the range is open below, its
     * upper bound minus half the average width.
     */
    private double min(Range[] ranges) {
        if (ranges == null || ranges.length == 0) {
            return Double.NaN;
        }
        double ret = middle(ranges[0]);
        if (ranges[0].getLowerBound() == Double.NEGATIVE_INFINITY) {
            ret = ranges[0].getUpperBound() - (averageLevelWidth(ranges) / 2);
        }
        return ret;
    }

    private double averageLevelWidth(Range[] ranges) {
        double sum = 0;
        int infiteRange = 0;
        for (int i = 0; i < ranges.length; i++) {
            // A range counts only when both bounds are finite or both are infinite. Half-open
            // ranges are skipped. If no range counts, the division is 0/0 and gives NaN.
            if ((!Double.isInfinite(ranges[i].getUpperBound())) == (!Double.isInfinite(ranges[i].getLowerBound()))) {
                sum += ranges[i].getUpperBound() - ranges[i].getLowerBound();
                infiteRange++;
            }
        }
        return sum / infiteRange;
    }
    
    /**
     * A range open on one side yields an infinite middle on that side. A finite range yields its
     * midpoint, for example [10,20] gives 15.
     */
    private double middle(Range range){
        if (range.getLowerBound() == Double.NEGATIVE_INFINITY) {
            return Double.NEGATIVE_INFINITY;
        } else if (range.getUpperBound() == Double.POSITIVE_INFINITY) {
            return Double.POSITIVE_INFINITY;
        } else {
            return range.getLowerBound() + ((range.getUpperBound() - range.getLowerBound()) / 2);
        }
    }
    
    public Color interpolateColor(double pos) {
        // Infinite positions read the end pairs directly, so they need a non-empty list.
        if(pos == Double.POSITIVE_INFINITY){
            return colors.get(colors.size()-1).getEndColorAwt();
        }
        if(pos == Double.NEGATIVE_INFINITY){
            return colors.get(0).getStartColorAwt();
        }
        // Clamping keeps finite positions outside 0..1 on the edge colors.
        if (pos < 0) {
            pos = 0.0;
        } else if (pos > 1.0) {
            pos = 1.0;
        }
    	// The first pair whose end position is at or beyond pos is used, and pos is rescaled to
    	// that pair. Example: with pairs spanning 0–0.5 and 0.5–1, pos 0.75 skips the first pair
    	// and gives (0.75-0.5)/0.5 = 0.5 within the second.
    	for(int i = 0; i < colors.size(); i++){
    	    ColorPair colorPair = colors.get(i);
    	    if (colorPair.getEndPos() < pos) {
    	        continue;
    	    }
    	    return interpolateColor(
    	        (pos-colorPair.getStartPos())/(colorPair.getEndPos()-colorPair.getStartPos()),
    	        colorPair.getStartColorAwt(),
    	        colorPair.getEndColorAwt());
    	}
        // White is returned when no pair reaches pos, for instance when the list is empty.
        return Color.WHITE;
    }

    /**
     * Here pos is the local ratio within this single from–to pair, and the interpolator does the
     * blending.
     */
    public Color interpolateColor(double pos, Color from, Color to) {
        return colorInterpolation.interpolate2(from, to, pos);
    }

    /**
     * Returns a new range with copied pairs and a different interpolator. This range is left as it
     * is.
     */
    public ColorRange using(ColorInterpolator interpolation) {
        return new ColorRange(colors, interpolation);
    }

    /**
     * The array holds the boundary colors from getColor, so its length is getSize.
     */
    public Color[] toArray() {
        Color[] array = new Color[getSize()];
        for (int i = 0; i < getSize(); i++) {
            array[i] = getColor(i);
        }
        return array;
    }
    
    @Override
    public int hashCode() {
        // Only the pairs are hashed. Equal ranges always have equal pairs, so this stays
        // consistent with equals, which also compares the interpolators.
        return colors.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        ColorRange colorRange = (ColorRange) obj;
        return colorRange.colors.equals(this.colors) && colorRange.colorInterpolation.equals(this.colorInterpolation);
    }
    
    @Override
    public String toString() {
        return this.colors.toString();
    }

    /**
     * Builds 15 palettes in a fixed order. The four unnamed palettes are new instances on every
     * call, and the returned list cannot be modified.
     */
    public static List<ColorRange> createDefaultRanges() {
        List<ColorRange> l = new ArrayList<>();
        l.add(RAINBOW_HOT_COLD);
        l.add(RAINBOW_COLD_HOT);
        l.add(GREEN_RED_LIGHT);
        l.add(RED_GREEN_LIGHT);
        l.add(GREEN_RED);
        l.add(RED_GREEN);
        l.add(BROWN_FROM_DARK_TO_LIGHT);
        l.add(BROWN_FROM_LIGHT_TO_DARK);
        l.add(BLUE_FROM_LIGHT_TO_DARK);
        l.add(BLUE_FROM_DARK_TO_LIGHT);
        l.add(ColorRange.createTranslucent(
            ColorPair.createColorPairRange(
                new Color(201,7,7),
                new Color(255,233,120))).using(HsbColorInterpolator.INSTANCE));
        l.add(ColorRange.createTranslucent(
            ColorPair.createColorPairRange(
                new Color(252,229,179),
                new Color(175,0,0))).using(HueInterpolator.INSTANCE));
        l.add(ColorRange.createTranslucent(
            ColorPair.createColorPairRange(
                new Color(139,237,107),
                new Color(0,15,3))).using(HsbColorInterpolator.INSTANCE));
        l.add(ColorRange.createTranslucent(
            ColorPair.createColorPairRange(
                new Color(5,55,53),
                new Color(178, 245, 78))).using(HsbColorInterpolator.INSTANCE));
        l.add(WHITE_TO_FOREST_GREEN);
        return Collections.unmodifiableList(l);
    }
}
