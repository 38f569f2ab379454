/*
 * Forwards similarity range updates to the owning cluster visualization unchanged.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class SimilarityRangeListener extends PlanningDataBase
{
    final AbstractClusterVisualization owner;

    SimilarityRangeListener(AbstractClusterVisualization visualization)
    {
        super();
        owner = visualization;
    }

    public void similarityRangeUpdated(Range[] ranges)
    {
        owner.setSimilarityRanges(ranges);
    }
}
