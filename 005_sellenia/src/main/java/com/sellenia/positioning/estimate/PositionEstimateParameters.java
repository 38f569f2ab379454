/*
 * Mutable holder for the options of one estimate request: a quality requirement specification ID,
 * a minimum estimate time, a time of interest and an estimate type, each with a default.
 */
package com.sellenia.positioning.estimate;

public class PositionEstimateParameters {
	
	public static final String DEFAULT_SPECIFICATION_ID = "DEFAULT";

	private String qualityRequirementSpecificationID = DEFAULT_SPECIFICATION_ID;

	/**
	 * Both times start at -1 and keep it until their setter is called; nothing here checks the
	 * values.
	 */
	private long minimumEstimateTime = -1;
	
	private long timeOfInterest = -1;
	
	private PositionEstimateType estimateType = PositionEstimateType.XY_IN_ZONE_ESTIMATE;
	

	/**
	 * The ID is stored as given, so passing null replaces DEFAULT with null.
	 */
	public PositionEstimateParameters(String specID_){
		this.qualityRequirementSpecificationID = specID_;
	}
	public PositionEstimateParameters() {
	}
	
	public void setQualityRequirementSpecificationID(String specID_) {
		this.qualityRequirementSpecificationID = specID_;
	}

	public void setTimeOfInterest(long time_) {
		this.timeOfInterest = time_;
	}
	
	public void setEstimateType(PositionEstimateType estimateType_) {
		this.estimateType = estimateType_;
	}
	
	public String getQualityRequirementSpecificationID() {
		return qualityRequirementSpecificationID;
	}
	
	public long getTimeOfInterest() {
		return timeOfInterest;
	}
	
	public PositionEstimateType getEstimateType() {
		return estimateType;
	}
	
	public long getMinimumEstimateTime() {
		return minimumEstimateTime;
	}

	public void setMinimumEstimateTime(long minimumEstimateTime) {
		this.minimumEstimateTime = minimumEstimateTime;
	}

}
