package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

/**
 * A color name value. Can either have a known value like "Red" or an arbitrary value, then it is a "Hex" value of a Java Color
 * object.
 */
public class RangeColorType$ColorName {

	/**
	 * Traditional heatmap colors.
	 */
	public static final RangeColorType$ColorName RED = new RangeColorType$ColorName("red", ColorRange.RED_COLOR);
	public static final RangeColorType$ColorName LIGHT_RED = new RangeColorType$ColorName("lightred", Color.RED);
	public static final RangeColorType$ColorName GREEN = new RangeColorType$ColorName("green", ColorRange.GREEN_COLOR);
	public static final RangeColorType$ColorName LIGHT_GREEN = new RangeColorType$ColorName("lightgreen", Color.GREEN);

	/**
	 * Basic colors.
	 */
	public static final RangeColorType$ColorName WHITE = new RangeColorType$ColorName("white", Color.WHITE);
	public static final RangeColorType$ColorName LIGHTGRAY = new RangeColorType$ColorName("lightgray", Color.LIGHT_GRAY);
	public static final RangeColorType$ColorName GRAY = new RangeColorType$ColorName("gray", Color.GRAY);
	public static final RangeColorType$ColorName DARKGRAY = new RangeColorType$ColorName("darkgray", Color.DARK_GRAY);
	public static final RangeColorType$ColorName BLACK = new RangeColorType$ColorName("black", Color.BLACK);
	public static final RangeColorType$ColorName PINK = new RangeColorType$ColorName("pink", Color.PINK);
	public static final RangeColorType$ColorName ORANGE = new RangeColorType$ColorName("orange", Color.ORANGE);
	public static final RangeColorType$ColorName YELLOW = new RangeColorType$ColorName("yellow", Color.YELLOW);
	public static final RangeColorType$ColorName MAGENTA = new RangeColorType$ColorName("magenta", Color.MAGENTA);
	public static final RangeColorType$ColorName CYAN= new RangeColorType$ColorName("cyan", Color.CYAN);
	public static final RangeColorType$ColorName BLUE= new RangeColorType$ColorName("blue", Color.BLUE);

	public static final RangeColorType$ColorName LIGHT_BROWN= new RangeColorType$ColorName("lightbrown", new Color(255, 220, 158));
	public static final RangeColorType$ColorName DARK_BRONW= new RangeColorType$ColorName("darkbrown", new Color(36, 0, 0));

	public static final RangeColorType$ColorName LIGHT_BLUE= new RangeColorType$ColorName("lightblue", new Color(49, 11, 159));
	public static final RangeColorType$ColorName DARK_BLUE= new RangeColorType$ColorName("darkblue", new Color(150, 229, 246));

	/**
	 * Both the name match and the color match in parse walk this list in order. Only entries
	 * listed here can be found by name.
	 */
	public static final List<RangeColorType$ColorName> knownColorNames = Arrays.asList(RED, LIGHT_RED, GREEN, LIGHT_GREEN, WHITE, LIGHTGRAY, GRAY,
			DARKGRAY, BLACK, PINK, ORANGE, YELLOW, MAGENTA, CYAN, BLUE,
			LIGHT_BROWN, DARK_BRONW, LIGHT_BLUE, DARK_BLUE);

	/**
	 * This name is what RangeColorTypeValue writes into the option string.
	 */
	private final String name;

	private final Color color;

	/**
	 * Private, so new instances come only from these constants or from parse.
	 */
	private RangeColorType$ColorName(String name, Color color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Returns a known entry when the name matches ignoring case, or when the decoded color equals
	 * a known color. Otherwise returns a new entry if Color.decode accepts the value, and null if
	 * it does not.
	 */
	public static RangeColorType$ColorName parse(String value) {

		Color hexColor = null;
		try {
			// Color.decode accepts forms like "#FF0000", "0xFF0000" or plain decimal. Any other
			// text throws NumberFormatException and leaves hexColor null.
			hexColor = Color.decode(value);
		} catch (NumberFormatException e) {
			// ignore - this just means the value is not a hex definition.
		}

		// A hex string equal to a known color resolves to the first such entry, so that entry's
		// name, not the hex text, is written back out.
		for (RangeColorType$ColorName colorName : knownColorNames) {
			if (colorName.getName().equalsIgnoreCase(value)) {
				return colorName;
			} else if (hexColor != null && hexColor.equals(colorName.getColor())) {
				return colorName;
			}
		}

		// An unknown but decodable value keeps the raw token as its name, so it survives a round
		// trip through toString and parse.
		if (hexColor != null) {
			// value is a hex definition
			return new RangeColorType$ColorName(value, hexColor);
		}

		return null;
	}
}
