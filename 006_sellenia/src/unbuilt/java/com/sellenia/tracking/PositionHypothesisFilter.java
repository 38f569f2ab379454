/*
 * Accepts or rejects position hypotheses against six lower or upper bounds read from
 * configuration. The name stays "unknown" until configure runs. With the defaults, every bound is
 * 0 or unset, so any hypothesis with non-negative values passes.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.estimate.PositionHypothesis;

import org.apache.avalon.framework.configuration.Configuration;

/**
 * configurable filter for hypotheses
 * 
 */
public class PositionHypothesisFilter implements HypothesisFilter {
	private String name = "unknown";
	private float minProbability = 0.0F;
	private float minBelief = 0.0F;
	/**
	 * NaN means no radius limit: accepts skips the radius check while this stays NaN, and widening
	 * the float to double keeps it NaN.
	 */
	private float maxRadius = (0.0F / 0.0F);
	private float minEvidence = 0.0F;
	private float minContinuity = 0.0F;
	private int minQuality = 0;

	/**
	 * Returns true once every value is read. Missing children keep the current values, and a
	 * missing id attribute sets the name to "DEFAULT". If reading throws, it prints the stack
	 * trace and returns false, and fields read before the failure keep their new values.
	 */
	public boolean configure(Configuration configuration) {
		try {
			this.name = configuration.getAttribute("id", "DEFAULT");

			this.minProbability = configuration.getChild("minProb").getValueAsFloat(this.minProbability);
			this.minBelief = configuration.getChild("minBelief").getValueAsFloat(this.minBelief);
			this.maxRadius = configuration.getChild("maxRadius").getValueAsFloat(this.maxRadius);
			this.minEvidence = configuration.getChild("minEvidence").getValueAsFloat(this.minEvidence);
			this.minContinuity = configuration.getChild("minContinuity").getValueAsFloat(this.minContinuity);
			this.minQuality = configuration.getChild("minQuality").getValueAsInteger(this.minQuality);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public boolean accepts(PositionHypothesis hypothesis) {
		// A hypothesis passes only when every check holds. All comparisons are inclusive, so a
		// probability exactly equal to minProbability passes.
		return (hypothesis.getProbability() >= this.minProbability)
				&& (hypothesis.getBelief() >= this.minBelief)
				&& ((Double.isNaN(this.maxRadius)) || (hypothesis.getRadius() <= this.maxRadius))
				&& (hypothesis.getEvidence() >= this.minEvidence)
				&& (hypothesis.getContinuity() >= this.minContinuity)
				&& (hypothesis.getQualityLevel() >= this.minQuality);
	}
}
