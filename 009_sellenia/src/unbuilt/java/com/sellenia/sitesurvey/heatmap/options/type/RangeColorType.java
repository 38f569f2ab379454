package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.visualization.options.ParseableVisualizationVariableType;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Parses a color range option such as "red-green" into the ordered list of colors it names.
 */
public class RangeColorType extends ParseableVisualizationVariableType {

	/**
	 * Each constant lists colors from the start of the range to its end. Order matters, because
	 * equality and the option string both follow the list order.
	 */
	public static final RangeColorType$RangeColorTypeValue RED_GREEN = new RangeColorType$RangeColorTypeValue(Arrays.asList(RangeColorType$ColorName.RED, RangeColorType$ColorName.GREEN));
	public static final RangeColorType$RangeColorTypeValue GREEN_RED = new RangeColorType$RangeColorTypeValue(Arrays.asList(RangeColorType$ColorName.GREEN, RangeColorType$ColorName.RED));
	public static final RangeColorType$RangeColorTypeValue GREEN_RED_LIGHT = new RangeColorType$RangeColorTypeValue(Arrays.asList(RangeColorType$ColorName.LIGHT_GREEN, RangeColorType$ColorName.LIGHT_RED));
	public static final RangeColorType$RangeColorTypeValue BROWN_FROM_LIGHT_TO_DARK = new RangeColorType$RangeColorTypeValue(Arrays.asList(RangeColorType$ColorName.LIGHT_BROWN, RangeColorType$ColorName.DARK_BRONW));

	public static final RangeColorType$RangeColorTypeValue BLUE_GREEN_RED = new RangeColorType$RangeColorTypeValue(Arrays.asList(RangeColorType$ColorName.BLUE, RangeColorType$ColorName.GREEN, RangeColorType$ColorName.RED));
	public static final RangeColorType$RangeColorTypeValue RED_GREEN_LIGHT = new RangeColorType$RangeColorTypeValue(Arrays.asList(RangeColorType$ColorName.LIGHT_RED, RangeColorType$ColorName.LIGHT_GREEN));
	public static final RangeColorType$RangeColorTypeValue BLUE_FROM_DARK_TO_LIGHT = new RangeColorType$RangeColorTypeValue(Arrays.asList(RangeColorType$ColorName.DARK_BLUE, RangeColorType$ColorName.LIGHT_BLUE));
	public static final RangeColorType$RangeColorTypeValue BLUE_FROM_LIGHT_TO_DARK = new RangeColorType$RangeColorTypeValue(Arrays.asList(RangeColorType$ColorName.LIGHT_BLUE, RangeColorType$ColorName.DARK_BLUE));

	@Override
	public VisualizationVariableValue parse(String value) {

		// Tokens are split on "-", so a color name or hex token can never contain a hyphen.
		// StringTokenizer skips empty tokens, so "red--green" gives red, green.
		StringTokenizer tokenizer = new StringTokenizer(value, "-");

		List<RangeColorType$ColorName> list = new ArrayList<>();
		while (tokenizer.hasMoreTokens()) {
			String colorString = tokenizer.nextToken();
			RangeColorType$ColorName colorName = RangeColorType$ColorName.parse(colorString);
			if (colorName != null) {
				list.add(colorName);
			} else {
				// One unrecognized token rejects the whole value rather than dropping that color.
				return null;
			}
		}

		// An empty or all-hyphen string produces no tokens and is rejected the same way.
		if (list.isEmpty() ) {
			return null;
		}

		return new RangeColorType$RangeColorTypeValue(list);
	}
}
