package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.visualization.options.EnumTypeValue;

/**
 * Equality and hash use the name only, so any instance named "open" equals OPEN.
 */
public class RangeOpenEnumType$RangeOpenEnumTypeValue extends EnumTypeValue<String> {

	public RangeOpenEnumType$RangeOpenEnumTypeValue(String value, int order) {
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
		final RangeOpenEnumType$RangeOpenEnumTypeValue other = (RangeOpenEnumType$RangeOpenEnumTypeValue) obj;
		return name().equals(other.name());
	}

	/**
	 * The low side is open for OPEN and OPEN_START. isUpOpen is true for OPEN and OPEN_END.
	 */
	public boolean isLowOpen() {
		return RangeOpenEnumType.OPEN.equals(this) || RangeOpenEnumType.OPEN_START.equals(this);
	}

	public boolean isUpOpen() {
		return RangeOpenEnumType.OPEN.equals(this) || RangeOpenEnumType.OPEN_END.equals(this);
	}
}
