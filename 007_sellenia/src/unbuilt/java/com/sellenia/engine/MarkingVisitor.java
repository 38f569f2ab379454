/*
 * Scan visitor that marks the index of each visited ScanResult in one shared marker and returns
 * true from all three visit methods. Tree nodes and groups are passed over without marking.
 */
package com.sellenia.engine;

import com.sellenia.math.util.Marker;

class MarkingVisitor implements ScanVisitor
{
    final Marker marker;
    final AbstractClusterVisualization owner;

    MarkingVisitor(AbstractClusterVisualization visualization, Marker marker2)
    {
        owner = visualization;
        marker = marker2;
    }

    public boolean visit(QuantityCalculator treeNode)
    {
        return true;
    }

    public boolean visit(ScanResult comparisonPair)
    {
        marker.setMark(comparisonPair.getIndex());
        return true;
    }

    public boolean visit(ScanResultGroup portion)
    {
        return true;
    }
}
