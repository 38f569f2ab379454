package com.sellenia.positioning.estimate;

import com.sellenia.modelservice.MapPoint;

public interface PositionHypothesis {
	
	public final static int REALTIME = 0;
	
	public final static int ACCURATE = 1;
	
	/**
	 * Shared null-object hypothesis. Every numeric getter returns 0, the map point and legacy
	 * estimate are null, and the setters ignore their arguments, so this single instance never
	 * changes state.
	 */
	public final static PositionHypothesis EMPTY = new PositionHypothesis() {
	
		@Override
        public double getBelief() {
	        return 0;
        }

		@Override
        public long getContext() {
	        return 0;
        }

		@Override
        public double getContinuity() {
	        return 0;
        }

		@Override
        public double getEvidence() {
	        return 0;
        }

		@Override
        public Object getLegacyEstimate() {
	        return null;
        }

		@Override
        public MapPoint getMapPoint() {
	        return null;
        }

		@Override
        public double getProbability() {
	        return 0;
        }

		@Override
        public int getQualityLevel() {
	        return 0;
        }

		@Override
        public double getRadius() {
	        return 0;
        }

		@Override
        public long getTime() {
	        return 0;
        }

		@Override
        public int getType() {
	        // Reports the ordinal of UNSPECIFIED_ESTIMATE, matching getEstimateType() below.
	        return PositionEstimateType.UNSPECIFIED_ESTIMATE.ordinal();
        }

		@Override
        public boolean meetsQualityRequirements() {
	        // Always false; the setter below cannot change it.
	        return false;
        }

		@Override
        public void setMeetsQualityRequirements(boolean value_) {
        }

		@Override
        public void setQualityLevel(int qualityLevel_) {
        }

	    public double getExactQualityLevel() {
		    return 0;
	    }
	    
	    public PositionEstimateType getEstimateType(){
	    	return PositionEstimateType.UNSPECIFIED_ESTIMATE;
	    }
	    
	    @Override
        public boolean isSupplementary() {
	        return false;
        }
        
	    @Override
        public void setSupplementary(boolean value_) {
        }

		
	};
	
	
	/**
	 * Returns the probability of this hypothesis.
	 */
	public double getProbability();
	
	public double getBelief();
	
	public double getEvidence();
	
	public double getContinuity();
	
	/**
	 * Returns the quality level of this hypothesis. The meaning of the values
	 * returned depend on the PositionEstimationLogic that created this
	 * hypothesis.
	 * 
	 * @see #meetsQualityRequirements()
	 */
	public int getQualityLevel();
	
	/**
	 * Unrounded form of getQualityLevel(). In MapPointHypothesis the int level is this value cast,
	 * so 2.7 gives 2.
	 */
	public double getExactQualityLevel();
	
	/**
	 * Returns <code>true</code> if this hypothesis is considered to meet the
	 * quality requirements of the system.
	 * 
	 * @see #getQualityLevel()
	 */
	public boolean meetsQualityRequirements();
	
	/**
	 * Returns the time when this estimate was computed.
	 */
	public long getTime();
	
	/**
	 * In the shown implementations this is the ordinal of getEstimateType(), so it shifts if enum
	 * constants are reordered.
	 */
	public int getType();
	
	public PositionEstimateType getEstimateType();
	
	public long getContext();
	
	public MapPoint getMapPoint();
	
	public double getRadius();
	
	
	/**
	 * Returns the estimate in its legacy form.
	 */
	public Object getLegacyEstimate();
	
	/**
	 * Implementations may ignore this; EMPTY does.
	 */
	public void setMeetsQualityRequirements(boolean value_);
	
	public void setQualityLevel(int qualityLevel_);
	
	
	public void setSupplementary(boolean value_);
	
	public boolean isSupplementary();
	
}
