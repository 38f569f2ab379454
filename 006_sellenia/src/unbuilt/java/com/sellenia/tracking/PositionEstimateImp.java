package com.sellenia.tracking;

import com.sellenia.positioning.estimate.PositionEstimate;
import com.sellenia.positioning.estimate.PositionEstimateParameters;
import com.sellenia.positioning.estimate.PositionHypothesis;
import com.sellenia.positioning.estimate.PositioningProblem;
import com.sellenia.positioning.target.TargetObjectID;

class PositionEstimateImp implements PositionEstimate {

	/**
	 * indicates the requested hypotheses
	 */
	Object requestId;
	TargetObjectID targetId;
	PositionEstimateParameters parameters;
	PositioningProblem problem;
	
	/**
	 * computed hypotheses, null indicates
	 * a failure in position estimation
	 */
	private PositionHypothesis[] hypotheses;
	final PositionEstimateFactory owner;
	
	/**
	 * problem and hypotheses start null, so isOK is false until hypotheses are set.
	 */
	public PositionEstimateImp(final PositionEstimateFactory owner,
			Object id, TargetObjectID tag,
			PositionEstimateParameters param) {
		this.owner = owner;
		problem = null;
		requestId = id;
		targetId = tag;
		parameters = param;
	}

	/**
	 * hypotheses and problem keep their earlier values; only clear drops them.
	 */
	public void reset(
			Object id, TargetObjectID tag,
			PositionEstimateParameters param
	) {
		requestId = id;
		targetId = tag;
		parameters = param;
	}
	
	/**
	 * the id of the estimation request that caused 
	 * this result to be computed
	 */
	public Object getEstimateRequestID() {
		return requestId;
	}
	
	/**
	 * all the data stored into this result is
	 * computed for the given object
	 */
	public TargetObjectID getTargetObjectID() {
		return targetId;
	}
	

	/**
	 * true when the result is a valid position estimate;
	 * equals to <code>getHypothesisCount() > 0</code>
	 */
	public boolean isOK() {
		// Equivalent to having a non-null, non-empty hypotheses array.
		return getHypothesisCount() > 0;
	}

	public int getHypothesisCount() {
		// A null array and an empty one both count as 0.
		return hypotheses != null ? hypotheses.length : 0;
	}
	
	public PositionHypothesis getHypothesis(int i) {
		// No check is made here; getHypothesisCount tells which indexes exist.
		return hypotheses[i];
	}

	
	public PositioningProblem getProblem() {
		return problem;
	}
	
	public void setHypotheses(PositionHypothesis [] h) {
		// Stores the given array itself.
		hypotheses = h;
	}
	
	public void setProblem(PositioningProblem p) {
		problem = p;
	}
	
	/**
	 * returns the hypotheses, or the factory's shared array when there are none
	 */
	public PositionHypothesis[] getHypotheses() {
		// The same NO_HYPOTHESES instance is handed to every estimate without hypotheses.
		return hypotheses != null ? hypotheses : PositionEstimateFactory.NO_HYPOTHESES;
	}
	
	public void clear() {
		requestId = null;
		targetId = null;
		parameters = null;
		problem = null;
		hypotheses = null;
	}
}
