package com.sellenia.positioning.estimate;

/**
 * Logic that picks one hypothesis out of a set of position hypotheses.
 */
public interface PositionHypothesisSelectionLogic {

	// Public methods
    
	public void reset();
    
	/**
	 * Selects a position hypothesis from the given set of
	 * hypotheses.
	 * @param hypotheses The set of hypotheses to select from
	 * @param currentTime The time when this method was called
	 * @return The selected hypothesis or <code>null</code> if
	 *  no hypotheses were provided
	 */
	public PositionHypothesis selectHypothesis(PositionHypothesis[] hypotheses, long currentTime);	
	
	/**
	 * Implementations supply a name identifying the logic; this interface sets no rule on its
	 * format or uniqueness.
	 */
	public String getName();	
}
