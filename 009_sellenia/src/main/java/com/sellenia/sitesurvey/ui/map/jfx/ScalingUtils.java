/*
 * Computes a uniform scale factor that keeps a map object between a minimum pixel size and a
 * maximum real-world size, optionally multiplied by a prescale.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import java.util.Optional;

public class ScalingUtils {

	public static double calculateScale(double locicalScale, double maxSizeM, double minSizePx, double unitsPerMeter, double currentZoom) {

		return calculateScale(locicalScale, maxSizeM, minSizePx, unitsPerMeter, currentZoom, Optional.empty());
	}
	
	public static double calculateScale(double locicalScale, double maxSizeM, double minSizePx, double unitsPerMeter, double currentZoom,
            Optional<Double> prescale) {

		double scale;

		// Example: maxSizeM 1, zoom 0.25 and unitsPerMeter 20 give 5, which is below minSizePx 9,
		// so the scale is 9 / 0.25 = 36.
		if (maxSizeM * currentZoom * unitsPerMeter < minSizePx) {

			// Limit by min size
			scale = (1 / currentZoom) * minSizePx;
		} else {

			// Limit by max size
			if (locicalScale / currentZoom / unitsPerMeter > maxSizeM) {

				scale = (1 / currentZoom) * (maxSizeM * currentZoom * unitsPerMeter);
			} else {
				scale = (1 / currentZoom) * locicalScale;
			}
		}

		if(prescale.isPresent()) {
		    scale *= prescale.get();
		}
		
		return scale;
	}
	
}
