package com.sellenia.tracking;

/**
 * Interface for work item listeners
 *
 */
public interface WorkItemListener {
    /**
     * Handle work item once it is available
     * @param item Work item
     */
    void handle(GeometricSignalModel item);
}
