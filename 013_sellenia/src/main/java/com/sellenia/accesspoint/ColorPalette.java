/*
 * Named AWT color constants plus helpers that rebuild a color with a chosen alpha or from hue,
 * saturation and brightness. POSITIVE and NEGATIVE are aliases of GREEN and RED, so editing those
 * also changes them.
 */
package com.sellenia.accesspoint;

import java.awt.Color;

public class ColorPalette {

	public static final Color ORANGE = new Color(0xff, 0x66, 0x00);
	public static final Color LIGHT_ORANGE = new Color(0xff, 0x99, 0x33);
	public static final Color GRAY_DARK = new Color(0x66, 0x66, 0x66);
	public static final Color GRAY = new Color(0xad, 0xad, 0xad);
	public static final Color GRAY_LIGHT = new Color(0xf2, 0xf2, 0xf2);
	public static final Color GREEN_DARK = new Color(0x52, 0xaa, 0x26);
	public static final Color GREEN = new Color(0x7e, 0xe0, 0x4d);
	
	public static final Color BLUE = new Color(0x00, 0x83, 0xd7);
	public static final Color BLUE_LIGHT = new Color(0x58, 0xb3, 0xe7);
	
	public static final Color RED = new Color(0xc8, 0x1d, 0x1d);
	public static final Color RED_DARK = new Color(0x64, 0x0c, 0x0c);
	public static final Color RED_LIGHT = new Color(0xd2, 0x81, 0x81);
	public static final Color RED_DEEP = new Color(0x7d, 0x00, 0x00);
	
	public static final Color YELLOW = new Color(0xf4, 0xcb, 0x28);
	public static final Color YELLOW_LIGHT = new Color(0xf4, 0xda, 0x89);
	
	public static final Color WHITE = Color.WHITE;
	public static final Color BLACK = Color.BLACK;
	
	public static Color withHalfAlpha(Color color) {
		// 0x80 is 128 out of 255, just over half opacity.
		return withAlpha(color, 0x80);
	}

	/**
	 * Alpha must be in 0..255, because AWT's Color constructor throws IllegalArgumentException for
	 * other values. The alpha of the source color is dropped.
	 */
	public static Color withAlpha(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	public final static Color POSITIVE = GREEN;
	public final static Color NEGATIVE = RED;
	/**
	 * Computed once, when the class loads, from POSITIVE through AWT's brighter().
	 */
	public final static Color POSITIVE_BRIGHT = POSITIVE.brighter();
	
	/**
	 * White with zero alpha, so it draws nothing.
	 */
	public static final Color TRANSPARENT = new Color(1f, 1f, 1f, 0f);

	public static final Color NAVY = new Color(10, 10, 120);

	/**
	 * Needs at least three entries in hue, saturation, brightness order, as returned by
	 * Color.RGBtoHSB.
	 */
	public static Color fromHsb(float[] hsb, int alpha) {
		return fromHsb(hsb[0], hsb[1], hsb[2], alpha);
	}
	
	public static Color fromHsb(float hue, float saturation, float brightness, int alpha) {
		// The true flag makes AWT read the top byte as alpha instead of forcing the color opaque.
		return new Color(hsbToArgb(hue, saturation, brightness, alpha), true);
	}
	
	/**
	 * The mask puts alpha in the top byte, replacing the opaque 0xff. For alpha 0x80 the result is
	 * 0x80 followed by the RGB bytes. Only the low 8 bits of alpha survive the shift.
	 */
	private static int hsbToArgb(float hue, float saturation, float brightness, int alpha) {
		// HSBtoRGB returns 0xff000000 | rgb
		return Color.HSBtoRGB(hue, saturation, brightness) & ((alpha << 24) | 0x00FF_FFFF);
	} 
}
