/*
 * Builds arrays of per-bin colours for binned data. With several base colours, each bin's colour
 * is blended linearly between neighbouring base colours at a fixed alpha. With a single colour,
 * the colour stays the same and only alpha rises from faint to strong across the bins.
 * createColorScheme picks between these two paths, and the getColor overloads compute each entry.
 */
package com.sellenia.util.graphics;

import java.awt.Color;

public class ColorUtils {

	public static final Color[] COLORS_BLUE_GREEN_YELLOW_RED = new Color[] {
			Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED };

	public static final Color[] COLORS_MAGENTA_BLUE_GREEN_YELLOW = new Color[] {
			Color.MAGENTA, Color.BLUE, Color.GREEN, Color.YELLOW };

	public static final Color[] COLORS_RED_YELLOW_GREEN_BLUE = new Color[] {
			Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE };

	public static final Color[] COLORS_MAGENTA_RED_YELLOW_GREEN = new Color[] {
			Color.MAGENTA, Color.RED, Color.YELLOW, Color.GREEN };

	public static final Color[] COLORS_BLUE = new Color[] { Color.BLUE };

	public static final Color[] COLORS_GREEN = new Color[] { Color.GREEN };

	public static final Color[] COLORS_RED = new Color[] { Color.RED };

	public static final Color[] COLORS_GRAY = new Color[] { Color.GRAY };

	/**
	 * Lists the predefined schemes, from four-colour gradients to one-colour shade ramps.
	 */
	public static final Color[][] DEFAULT_BASE_COLORS = new Color[][] {
			COLORS_BLUE_GREEN_YELLOW_RED, COLORS_MAGENTA_BLUE_GREEN_YELLOW,
			COLORS_RED_YELLOW_GREEN_BLUE, COLORS_MAGENTA_RED_YELLOW_GREEN,
			COLORS_BLUE, COLORS_GREEN, COLORS_RED, COLORS_GRAY };

	/**
	 * More than one base colour gives a gradient, exactly one gives an alpha ramp of that colour,
	 * and an empty array falls back to a blue ramp.
	 */
	public static Color[] createColorScheme(Color[] baseColors, int binNumber) {
		if (baseColors.length > 1) {
			return createColors(baseColors, binNumber);
		} else if (baseColors.length == 1) {
			return createColorShades(baseColors[0], binNumber);
		}
		return createColorShades(Color.BLUE, binNumber);
	}

	public static Color[] createColorShades(Color color, int bins) {
		Color[] colors = new Color[bins];
		for (int i = 0; i < bins; i++) {
			Color c = getColor(i, color, bins);
			colors[i] = c;
		}
		return colors;
	}

	public static Color[] createColors(Color[] baseColors, int bins) {
		return createColors(baseColors, bins, 110);
	}

	public static Color[] createColors(Color[] baseColors, int bins, int alpha) {
		Color[] colors = new Color[bins];
		// A single bin takes the first base colour directly, since the loop below divides by bins
		// - 1.
		if (bins == 1) {
			Color c = baseColors[0];
			colors[0] = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
			return colors;
		}
		for (int i = 0; i < bins; i++) {
			// Maps bin i onto the base-colour index range, e.g. 5 bins over 4 colours puts i = 2
			// at 2/4*3 = 1.5, halfway between the second and third colours.
			double loc = (double) i / (bins - 1) * (baseColors.length - 1);
			Color c = getColor(baseColors, loc, alpha);
			colors[i] = c;
		}
		return colors;
	}

	public static Color getColor(int bin, Color color, int binNumber) {
		// With one bin MAX would be 0 and m would be NaN, so a fixed alpha is used instead.
		if (binNumber == 1) {
			return new Color(color.getRed(), color.getGreen(), color.getBlue(),
					111);
		}
		final double MAX = binNumber - 1;
		if (bin < 0) {
			bin = 0;
		}
		if (bin >= binNumber) {
			bin = binNumber - 1;
		}
		double m = bin / MAX;
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();

		// Alpha runs from 10 at the first bin to 210 at the last, e.g. 3 bins, bin 1: m = 0.5, 100
		// + 10 + 0.5 = 110.5, truncated to 110.
		int alpha = (int) (200.0 * m + 10.0 + 0.5);

		return new Color(red, green, blue, alpha);
	}

	public static Color getColor(Color[] colors, double location) {
		return getColor(colors, location, 110);
	}

	public static Color getColor(Color[] colors, double location, int alpha) {
		// Clamps location into [0, length-1], so an out-of-range value gets the end colour.
		if (location < 0) {
			location = 0;
		} else if (location > (colors.length - 1)) {
			location = (colors.length - 1);
		}

		int firstColIndex = (int) Math.floor(location);

		Color firstCol = colors[firstColIndex];
		Color secondCol;
		// At the last index there is no next colour, so the colour blends with itself.
		if (firstColIndex == (colors.length - 1) || colors.length < 2) {
			secondCol = firstCol;
		} else {
			secondCol = colors[firstColIndex + 1];
		}

		// The fractional part weights the second colour, e.g. 1.5 between GREEN (0,255,0) and
		// YELLOW (255,255,0) gives sp 0.5, which yields (127,255,0).
		float sp = (float) location - firstColIndex; // secondcolor perc
		float fp = 1 - sp; // firstcolor perc

		float r1 = firstCol.getRed();
		float g1 = firstCol.getGreen();
		float b1 = firstCol.getBlue();

		float r2 = secondCol.getRed();
		float g2 = secondCol.getGreen();
		float b2 = secondCol.getBlue();

		return new Color((int) (r1 * fp + r2 * sp), (int) (g1 * fp + g2 * sp),
				(int) (b1 * fp + b2 * sp), alpha);
	}

}
