/*
 * Read-only view of one positioning result: the request and target it answers, whether it is OK,
 * its indexed hypotheses, and a problem.
 */
package com.sellenia.positioning.estimate;

import com.sellenia.positioning.target.TargetObjectID;

public interface PositionEstimate {
	
	public Object getEstimateRequestID();
	
	public TargetObjectID getTargetObjectID();
	
	public boolean isOK();
	
	public int getHypothesisCount();
	public PositionHypothesis getHypothesis(int pIndex);
	public PositionHypothesis[] getHypotheses();

	public PositioningProblem getProblem();
}
