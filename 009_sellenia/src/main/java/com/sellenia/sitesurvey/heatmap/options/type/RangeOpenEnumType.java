/*
 * Defines the four open/closed states of a two-bound range, registered with the base enum type in
 * order 0 to 3. valueOf builds a state from two flags, and isLowOpen/isUpOpen read it back. The
 * top flag maps to the start (low) side and the bottom flag to the end (up) side.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.visualization.options.EnumTypeValue;
import com.sellenia.visualization.options.VisualizationVariableEnumType;

/**
 * For ranges with two bounds there can be open bounds. Example (x, y) has an open start of x and open end of y.
 */
public class RangeOpenEnumType extends VisualizationVariableEnumType {

	public static final RangeOpenEnumType.RangeOpenEnumTypeValue CLOSED =
			new RangeOpenEnumType.RangeOpenEnumTypeValue("closed", 0);
	public static final RangeOpenEnumType.RangeOpenEnumTypeValue OPEN_START =
			new RangeOpenEnumType.RangeOpenEnumTypeValue("open-start", 1);
	public static final RangeOpenEnumType.RangeOpenEnumTypeValue OPEN_END =
			new RangeOpenEnumType.RangeOpenEnumTypeValue("open-end", 2);
	public static final RangeOpenEnumType.RangeOpenEnumTypeValue OPEN =
			new RangeOpenEnumType.RangeOpenEnumTypeValue("open", 3);

	public RangeOpenEnumType() {
		super(new EnumTypeValue[]{CLOSED, OPEN_START, OPEN_END, OPEN});
	}

	@Override
	public RangeOpenEnumType.RangeOpenEnumTypeValue[] values() {
		// Copies the base class's values array into a typed array; each element must be a
		// RangeOpenEnumTypeValue or the cast throws ClassCastException.
		RangeOpenEnumType.RangeOpenEnumTypeValue[] ret = new RangeOpenEnumType.RangeOpenEnumTypeValue[values.length];
		for (int i = 0; i < values.length; i++) {
			ret[i] = (RangeOpenEnumType.RangeOpenEnumTypeValue) values[i];
		}
		return ret;
	}

	/**
	 * Example: valueOf(true, false) gives OPEN_START, whose isLowOpen() is true and isUpOpen()
	 * false.
	 */
	public RangeOpenEnumType.RangeOpenEnumTypeValue valueOf(boolean openTop, boolean openBottom) {
		if (openTop && openBottom) {
			return OPEN;
		} else if (openTop) {
			return OPEN_START;
		} else if (openBottom) {
			return OPEN_END;
		} else {
			return CLOSED;
		}
	}

	public static class RangeOpenEnumTypeValue extends EnumTypeValue<String> {

		public RangeOpenEnumTypeValue(String value, int order) {
			super(value, order);
		}

		@Override
		public int hashCode() {
			return name().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (!obj.getClass().equals(getClass())) {
				return false;
			}
			final RangeOpenEnumType.RangeOpenEnumTypeValue other = (RangeOpenEnumType.RangeOpenEnumTypeValue) obj;
			// Equality and hashCode use only name(), so separately built values with equal names
			// match the constants.
			return name().equals(other.name());
		}

		public boolean isLowOpen() {
			return RangeOpenEnumType.OPEN.equals(this) || RangeOpenEnumType.OPEN_START.equals(this);
		}

		public boolean isUpOpen() {
			return RangeOpenEnumType.OPEN.equals(this) || RangeOpenEnumType.OPEN_END.equals(this);
		}
	}
}
