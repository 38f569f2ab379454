package com.sellenia.tracking;

import com.sellenia.positioning.estimate.PositioningProblem;

/**
 * Provides access to a positioning problem
 * 
 */
public interface PositioningProblemProvider
    extends ScoreSource
{

    /**
     * Returns the positioning problem behind this analysis record.
     */
    PositioningProblem getProblem();

}
