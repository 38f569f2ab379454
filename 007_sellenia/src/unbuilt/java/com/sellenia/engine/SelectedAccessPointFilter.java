/*
 * Scan result filter that lets every result, group and sample pass and only records results of
 * selected access points in a LocationCoverageLevelMatcher. The selection is read from the
 * QuantityIdManager on each call, so it follows changes without rebuilding the filter.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.visualization.LocationCoverageLevelMatcher;
import com.sellenia.visualization.administration.QuantityIdManager;

class SelectedAccessPointFilter implements ScanResultFilter {

    private final QuantityIdManager quantityIdManager;
    private LocationCoverageLevelMatcher matcher;

    SelectedAccessPointFilter(QuantityIdManager quantityIdManager) {
        this.quantityIdManager = quantityIdManager;
    }

    public boolean accept(ScanResult scanResult) {
        int accessPointIndex = scanResult.getAccessPointId();
        // Unselected results are still accepted, just not recorded.
        if(!isSelected(accessPointIndex))
            return true;
        // The matcher must be set through setMatcher before a selected result arrives; the access
        // point id is passed as both arguments.
        matcher.add(scanResult.getAccessPointId(), scanResult.getAccessPointId());
        return true;
    }

    private boolean isSelected(int accessPointIndex) {
        QuantityIDSet selectedAccessPoints = quantityIdManager.getSelectedAccessPoints();
        // With no selection, every access point counts as unselected.
        if (selectedAccessPoints == null)
            return false;
        return selectedAccessPoints.contains(accessPointIndex);
    }

    public boolean acceptCriteria(ScanResultGroup criteria) {
        return true;
    }

    public boolean acceptSample(QuantityCalculator criteria) {
        return true;
    }

    public void setMatcher(LocationCoverageLevelMatcher matcher) {
        this.matcher = matcher;
    }

}
