/*
 * Position hypothesis centred on a MapPoint, built for a context and time with a probability and
 * optional radius, belief, evidence, continuity and estimate type. The shorter constructors chain
 * into the nine-argument one. They fill missing scores with 1 and a missing type with
 * UNSPECIFIED_ESTIMATE. Scores, time and type are fixed once built. The map point, quality level,
 * quality flag and supplementary flag stay mutable through setters. Quality is kept in one double
 * field, and the int and exact accessors are two views of it.
 */
package com.sellenia.positioning.estimate.imp;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.estimate.PositionEstimateType;
import com.sellenia.positioning.estimate.PositionHypothesis;

public class MapPointHypothesis implements PositionHypothesis {
	
	private long context;
	private MapPoint mapPoint;
	private long time;
	private double prob;
	
	private double belief;
	private double evidence;
	private double continuity;
	
	private double radius;
	
	/**
	 * A hypothesis counts as meeting quality requirements until setMeetsQualityRequirements(false)
	 * is called.
	 */
	private boolean highQuality = true;
	private double qualityLevel = 0;
	
	private PositionEstimateType estimateType = PositionEstimateType.UNSPECIFIED_ESTIMATE;
	
	/**
	 * Starts false until setSupplementary is called.
	 */
	private boolean supplementaryHypothesis;

	public MapPointHypothesis(long context_, MapPoint mapPoint_, long time_, double prob_) {
		this(context_, mapPoint_, time_, prob_, PositionEstimateType.UNSPECIFIED_ESTIMATE);
	}
	
	public MapPointHypothesis(long context_, MapPoint mapPoint_, long time_, double prob_,
			PositionEstimateType estimateType_) {
		this(context_, mapPoint_, time_, prob_, 1, 1, 1, 1, estimateType_);
	}
	
	public MapPointHypothesis(long context_, MapPoint mapPoint_, long time_, 
			double prob_, double radius_, double belief_, double evidence_, double continuity_) {
		this(context_, mapPoint_, time_, prob_, radius_, belief_, evidence_, continuity_, 
				PositionEstimateType.UNSPECIFIED_ESTIMATE);
	}
	
	public MapPointHypothesis(long context_, MapPoint mapPoint_, long time_, 
			double prob_, double radius_, double belief_, 
			double evidence_, double continuity_, PositionEstimateType estimateType_) {
		
		this.context = context_;
		this.mapPoint = mapPoint_;
		this.prob = prob_;
		this.time = time_;		
		
		this.estimateType = estimateType_;
		
		this.radius = radius_;
		this.belief = belief_;
		this.evidence = evidence_;
		this.continuity = continuity_;
	}

	@Override
    public double getProbability() {
		return prob;
	}
	
	@Override
    public double getBelief() {
		return belief;
	}

	@Override
    public double getEvidence() {
		return evidence;
	}

	@Override
    public double getContinuity() {
		return continuity;
	}
	
	@Override
    public long getTime() {
		return time;
	}
	
	@Override
    public int getType() {
		// Returns the enum ordinal, so reordering PositionEstimateType constants changes the
		// number; UNSPECIFIED_ESTIMATE gives 0.
		return estimateType.ordinal();
	}

	@Override
    public Object getLegacyEstimate() {
		// The legacy form is the same MapPoint object that getMapPoint returns, so setMapPoint
		// changes both results.
		return mapPoint;
	}

	@Override
    public MapPoint getMapPoint() {
		return mapPoint;
	}
	
	@Override
    public String toString() {
		// Text for debugging; q shows the exact quality level, and the final value is the
		// quality-requirement flag.
		return "HYPO("	+	context					
					+ 	"," 	+	mapPoint				
					+ 	"," 	+	time					
					+ 	",q=" 	+ 	qualityLevel			
					+ 	",p="	+	prob					
					+ 	",b=" 	+	belief					
					+ 	",r=" 	+	radius
					+ 	",e=" 	+	evidence				
					+ 	",c=" 	+	continuity	
					+ 	","		+	highQuality				
					+ 	")";
	}

	@Override
    public long getContext() {
		return context;
	}
	
	@Override
    public double getRadius() {
		return radius;
	}

	@Override
    public boolean meetsQualityRequirements() {
		return this.highQuality;
	}
	
	@Override
    public void setMeetsQualityRequirements(boolean ok_) {
		this.highQuality = ok_;
	}

	@Override
    public int getQualityLevel() {
		// The cast truncates toward zero: an exact level of 2.7 reads as 2 and -0.5 reads as 0.
		return (int) qualityLevel;
	}
	
	@Override
	public double getExactQualityLevel(){
		return qualityLevel;
	}

	@Override
    public void setQualityLevel(int qualityLevel) {
		// Writes the same field as setExactQualityLevel, so it overwrites any fractional level set
		// earlier.
		this.qualityLevel = qualityLevel;
	}
	
	public void setExactQualityLevel(double qualityLevel) {
		this.qualityLevel = qualityLevel;
	}
	
	public PositionEstimateType getEstimateType(){
		return estimateType;
	}

	@Override
    public boolean isSupplementary() {
		return supplementaryHypothesis;
    }
	
	@Override
    public void setSupplementary(boolean value_) {
		this.supplementaryHypothesis = value_;
    }

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	
	
}
