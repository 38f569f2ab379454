/*
 * Formats count-valued heatmap levels as whole numbers, using localized "none", "more than" and
 * "or more" wording. An optional singular or plural unit name is added, and an empty unit name
 * adds nothing.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;

public class CountUnitFormat extends DefaultUnitFormat {
	protected static final String OR_MORE = Messages.getString("CountUnitFormat.OrMore");
	protected static final String MORE_THAN = Messages.getString("CountUnitFormat.MoreThan");
	protected static final String NONE_STRING = Messages.getString("CountUnitFormat.None");

	private final String singular;
	private final String plural;

	public CountUnitFormat(String singular, String plural) {
		super("");
		this.singular = singular;
		this.plural = plural;
	}

	@Override
	public String describe(double val) {
		// Zero reads as NONE_STRING; any other value is truncated toward zero, so 2.9 gives "2".
		if (val == 0) {
			return NONE_STRING;
		}
		return Integer.toString((int) val);
	}

	@Override
	public String describe(Level level) {
		// With no upper bound, an exclusive low of 5 gives MORE_THAN with "{0}" replaced by "5",
		// and an inclusive low gives "5 or more". With no low bound the text is NONE_STRING.
		// Otherwise the inclusive low bound, or else the upper bound, is shown.
		if (Double.isInfinite(level.upBound())) {
			String suffix = createSuffix(plural);
			if (!level.isLowBoundInclusive()) {
				return MORE_THAN.replace("{0}", describe(level.lowBound())) + suffix;
			}
			return describe(level.lowBound()) + " " + OR_MORE + suffix;
		} else if (Double.isInfinite(level.lowBound())) {
			return NONE_STRING;
		}
		return describe(level.isLowBoundInclusive() ? level.lowBound() : level.upBound());
	}

	@Override
	public String describeWithoutAbbrev(Level level) {
		return describe(level);
	}

	@Override
	public String describeVerbosely(Level level) {
		if (Double.isInfinite(level.upBound())) {
			String suffix = createSuffix(plural);
			if (!level.isLowBoundInclusive()) {
				return MORE_THAN.replace("{0}", describe(level.lowBound())) + suffix;
			}
			return describe(level.lowBound()) + " " + OR_MORE + suffix;
		} else if (isNumber(level, 0)) {
			return NONE_STRING;
		}

		return describe(level) + createSuffix(unitsFor(level));
	}

	private String createSuffix(String units) {
		if (units.equals("")) {
			return "";
		}
		return " " + units;
	}

	private String unitsFor(Level level) {
		if (isNumber(level, 1)) {
			return singular;
		}
		return plural;
	}

	private boolean isNumber(Level level, int number) {
		return level.lowBound() == number && level.upBound() == number + 1;
	}

	@Override
	public String describeUpperBound(Level level) {
		if (Double.isInfinite(level.upBound())) {
			return describe(level.lowBound()) + " " + OR_MORE;
		}
        return describe(level.lowBound());
	}

}
