/*
 * Holds a named min/max range with its curve and segment array for an owning RadioBandSet, and
 * tests it for overlap with another range.
 */
package com.sellenia.tracking;

import com.sellenia.math.curve.Curve;
import com.sellenia.math.util.BasicMathUtils;

class CurveRange
	{
	String name;
	double min;
	double max;
	Curve curve;
	FrequencyEntry[] segments;
	final RadioBandSet owner;

	CurveRange(RadioBandSet owner, String category, double lowRange,
			double highRange, Curve curveTemplate,
			FrequencyEntry[] segmentArray)
		{
		this.owner = owner;
		name = category;
		min = lowRange;
		max = highRange;
		curve = curveTemplate;
		segments = segmentArray;
		}

	/**
	 * Delegates to BasicMathUtils.rangesOverlap with both pairs of bounds; the fields are mutable,
	 * so the answer uses the current values.
	 */
	boolean overlaps(CurveRange other)
		{
		return BasicMathUtils.rangesOverlap(min, max, other.min,
				other.max);
		}
	}
