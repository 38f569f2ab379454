package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of colors forming one range. Equality and hash follow the list, so [RED, GREEN]
 * differs from [GREEN, RED].
 */
public class RangeColorType$RangeColorTypeValue extends VisualizationVariableValue {

	private List<RangeColorType$ColorName> definition;

	public RangeColorType$RangeColorTypeValue(List<RangeColorType$ColorName> definition) {
		// The list is stored as given, not copied. Changing it afterwards changes this value and
		// its hash.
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
		// Requires an exact class match, so subclasses never compare equal.
		if (!obj.getClass().equals(getClass())) {
			return false;
		}
		final RangeColorType$RangeColorTypeValue other = (RangeColorType$RangeColorTypeValue) obj;
		return definition.equals(other.definition);
	}

	public ColorRange toColorRange() {
		List<Color> result = new ArrayList<>();
		for (RangeColorType$ColorName name : definition) {
			result.add(name.getColor());
		}
		return ColorRange.createTranslucentFromList(result);
	}

	@Override
	public String toString() {

		StringBuilder result = new StringBuilder();
		// Joins the names with "-", the separator parse splits on. For example, [RED, GREEN]
		// becomes "red-green", which parses back to an equal value.
		for (int i = 0; i < definition.size(); i++) {
			RangeColorType$ColorName colorName = definition.get(i);
			result.append(colorName.getName());
			if (i < definition.size() - 1) {
				result.append("-");
			}
		}
		return result.toString();


	}

	@Override
	public String toOptionString() {
		return toString();
	}
}
