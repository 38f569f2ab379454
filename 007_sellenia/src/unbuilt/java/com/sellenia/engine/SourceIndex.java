package com.sellenia.engine;

import java.util.List;

/**
 * This interface provides the methods for querying data about
 * available signal sources
 *
 */
public interface SourceIndex {
    
    /**
     * Used to determine if we have sources available for calculations
     * 
     * @return if there are any available sources
     */
    public boolean hasSources();
    
    /**
     * Returns the measurement cells recorded for the given access point.
     */
    public Measurement[] getCells(AccessPoint ap);

    public List getFloorsForBuilding(long buildingId);

    /**
     * Refreshes the index.
     */
    void refresh();
}
