/*
 * Turns a hyphen-separated option string such as "lightblue-darkblue" into an ordered list of
 * ColorName entries, and back again. ColorName.parse resolves each token against knownColorNames,
 * by name or by decoded color. A token that decodes but matches no entry becomes a new entry named
 * by its own text. RangeColorType.parse collects the tokens and rejects the whole string on any
 * bad one; the resulting RangeColorTypeValue writes the names back joined by "-" and hands their
 * colors, in order, to ColorRange.createTranslucentFromList.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.visualization.options.ParseableVisualizationVariableType;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import java.awt.Color;

public class RangeColorType extends ParseableVisualizationVariableType {

	/**
	 * Preset values; their lists come from Arrays.asList and so are fixed-size, and RED_GREEN
	 * prints as "red-green".
	 */
	public static final RangeColorType.RangeColorTypeValue RED_GREEN = new RangeColorType.RangeColorTypeValue(Arrays.asList(RangeColorType.ColorName.RED, RangeColorType.ColorName.GREEN));
	public static final RangeColorType.RangeColorTypeValue GREEN_RED = new RangeColorType.RangeColorTypeValue(Arrays.asList(RangeColorType.ColorName.GREEN, RangeColorType.ColorName.RED));
	public static final RangeColorType.RangeColorTypeValue GREEN_RED_LIGHT = new RangeColorType.RangeColorTypeValue(Arrays.asList(RangeColorType.ColorName.LIGHT_GREEN, RangeColorType.ColorName.LIGHT_RED));
	public static final RangeColorType.RangeColorTypeValue BROWN_FROM_LIGHT_TO_DARK = new RangeColorType.RangeColorTypeValue(Arrays.asList(RangeColorType.ColorName.LIGHT_BROWN, RangeColorType.ColorName.DARK_BRONW));

	public static final RangeColorType.RangeColorTypeValue BLUE_GREEN_RED = new RangeColorType.RangeColorTypeValue(Arrays.asList(RangeColorType.ColorName.BLUE, RangeColorType.ColorName.GREEN, RangeColorType.ColorName.RED));
	public static final RangeColorType.RangeColorTypeValue RED_GREEN_LIGHT = new RangeColorType.RangeColorTypeValue(Arrays.asList(RangeColorType.ColorName.LIGHT_RED, RangeColorType.ColorName.LIGHT_GREEN));
	public static final RangeColorType.RangeColorTypeValue BLUE_FROM_DARK_TO_LIGHT = new RangeColorType.RangeColorTypeValue(Arrays.asList(RangeColorType.ColorName.DARK_BLUE, RangeColorType.ColorName.LIGHT_BLUE));
	public static final RangeColorType.RangeColorTypeValue BLUE_FROM_LIGHT_TO_DARK = new RangeColorType.RangeColorTypeValue(Arrays.asList(RangeColorType.ColorName.LIGHT_BLUE, RangeColorType.ColorName.DARK_BLUE));

	@Override
	public VisualizationVariableValue parse(String value) {

		// StringTokenizer skips empty tokens, so "red--green" and "-red-green-" both yield just
		// red and green, and a hyphen can never be part of a token.
		StringTokenizer tokenizer = new StringTokenizer(value, "-");

		List<RangeColorType.ColorName> list = new ArrayList<>();
		while (tokenizer.hasMoreTokens()) {
			String colorString = tokenizer.nextToken();
			RangeColorType.ColorName colorName = RangeColorType.ColorName.parse(colorString);
			if (colorName != null) {
				list.add(colorName);
			} else {
				// One unknown token rejects the whole string rather than just dropping that color.
				return null;
			}
		}

		// An empty string, or one of only hyphens, gives no tokens and so no value.
		if (list.isEmpty() ) {
			return null;
		}

		return new RangeColorType.RangeColorTypeValue(list);
	}

	/**
	 * A color name value. Can either have a known value like "Red" or an arbitrary value, then it is a "Hex" value of a Java Color
	 * object.
	 */
	public static class ColorName {

		/**
		 * Traditional heatmap colors.
		 */
		public static final RangeColorType.ColorName RED = new ColorName("red", ColorRange.RED_COLOR);
		public static final RangeColorType.ColorName LIGHT_RED = new ColorName("lightred", Color.RED);
		public static final RangeColorType.ColorName GREEN = new ColorName("green", ColorRange.GREEN_COLOR);
		public static final RangeColorType.ColorName LIGHT_GREEN = new ColorName("lightgreen", Color.GREEN);

		/**
		 * Basic colors.
		 */
		public static final RangeColorType.ColorName WHITE = new ColorName("white", Color.WHITE);
		public static final RangeColorType.ColorName LIGHTGRAY = new ColorName("lightgray", Color.LIGHT_GRAY);
		public static final RangeColorType.ColorName GRAY = new ColorName("gray", Color.GRAY);
		public static final RangeColorType.ColorName DARKGRAY = new ColorName("darkgray", Color.DARK_GRAY);
		public static final RangeColorType.ColorName BLACK = new ColorName("black", Color.BLACK);
		public static final RangeColorType.ColorName PINK = new ColorName("pink", Color.PINK);
		public static final RangeColorType.ColorName ORANGE = new ColorName("orange", Color.ORANGE);
		public static final RangeColorType.ColorName YELLOW = new ColorName("yellow", Color.YELLOW);
		public static final RangeColorType.ColorName MAGENTA = new ColorName("magenta", Color.MAGENTA);
		public static final RangeColorType.ColorName CYAN= new ColorName("cyan", Color.CYAN);
		public static final RangeColorType.ColorName BLUE= new ColorName("blue", Color.BLUE);

		public static final RangeColorType.ColorName LIGHT_BROWN= new ColorName("lightbrown", new Color(255, 220, 158));
		public static final RangeColorType.ColorName DARK_BRONW= new ColorName("darkbrown", new Color(36, 0, 0));

		public static final RangeColorType.ColorName LIGHT_BLUE= new ColorName("lightblue", new Color(150, 229, 246));
		public static final RangeColorType.ColorName DARK_BLUE= new ColorName("darkblue", new Color(49, 11, 159));

		/**
		 * Order matters: parse returns the first entry whose name or color matches, and LIGHT_RED
		 * and LIGHT_GREEN (Color.RED, Color.GREEN) come before the basic colors.
		 */
		public static final List<RangeColorType.ColorName> knownColorNames = Arrays.asList(RED, LIGHT_RED, GREEN, LIGHT_GREEN, WHITE, LIGHTGRAY, GRAY,
				DARKGRAY, BLACK, PINK, ORANGE, YELLOW, MAGENTA, CYAN, BLUE,
				LIGHT_BROWN, DARK_BRONW, LIGHT_BLUE, DARK_BLUE);

		private final String name;

		private final Color color;

		private ColorName(String name, Color color) {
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
		 * Tries Color.decode first, which accepts decimal, octal and hex integers such as
		 * "#FF8800" or "0xFF8800". It then walks knownColorNames in order, and an entry wins if
		 * its name matches ignoring case or its color equals the decoded one. A matched entry's
		 * name, not the input text, is what toString later writes; decodable text matching nothing
		 * keeps the input as its name, and anything else gives null.
		 */
		public static RangeColorType.ColorName parse(String value) {

			Color hexColor = null;
			try {
				hexColor = Color.decode(value);
			} catch (NumberFormatException e) {
				// ignore - this just means the value is not a hex definition.
			}

			for (RangeColorType.ColorName colorName : knownColorNames) {
				if (colorName.getName().equalsIgnoreCase(value)) {
					return colorName;
				} else if (hexColor != null && hexColor.equals(colorName.getColor())) {
					return colorName;
				}
			}

			if (hexColor != null) {
				// value is a hex definition
				return new ColorName(value, hexColor);
			}

			return null;
		}
	}

	public static class RangeColorTypeValue extends VisualizationVariableValue {

		/**
		 * Kept by reference, not copied; its order is the order of the colors in the range.
		 */
		private List<RangeColorType.ColorName> definition;

		public RangeColorTypeValue(List<RangeColorType.ColorName> definition) {
			this.definition = definition;
		}

		@Override
		public int hashCode() {
			return definition.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			// Exact class match, so a subclass instance never equals this one.
			if (!obj.getClass().equals(getClass())) {
				return false;
			}
			final RangeColorType.RangeColorTypeValue other = (RangeColorType.RangeColorTypeValue) obj;
			// ColorName has no equals of its own, so this list comparison matches entries by
			// identity: known colors compare equal, but two values parsed from the same hex text
			// hold different ColorName objects and are unequal.
			return definition.equals(other.definition);
		}

		/**
		 * Maps each entry to its Color in list order, e.g. BLUE_GREEN_RED gives Color.BLUE,
		 * ColorRange.GREEN_COLOR, ColorRange.RED_COLOR.
		 */
		public ColorRange toColorRange() {
			List<Color> result = new ArrayList<>();
			for (RangeColorType.ColorName name : definition) {
				result.add(name.getColor());
			}
			return ColorRange.createTranslucentFromList(result);
		}

		@Override
		public String toString() {

			// No trailing hyphen, so the output parses back to the same known entries: for
			// [LIGHT_BLUE, DARK_BLUE], i=0 appends "lightblue-" and i=1 appends "darkblue".
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < definition.size(); i++) {
				RangeColorType.ColorName colorName = definition.get(i);
				result.append(colorName.getName());
				if (i < definition.size() - 1) {
					result.append("-");
				}
			}
			return result.toString();


		}

		@Override
		public String toOptionString() {
			// The option string is the same hyphen form that parse reads.
			return toString();
		}
	}
}
