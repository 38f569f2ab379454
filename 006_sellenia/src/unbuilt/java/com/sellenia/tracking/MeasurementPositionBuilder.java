package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.quantity.PositionMeasurementBuilder;

/**
 * Position measurement builder that adds each given position as a point quantity.
 */
class MeasurementPositionBuilder extends QuantityCollector implements PositionMeasurementBuilder {
    
    /**
     * Creates a builder whose quantities use the owner's reserved quantity.
     */
    MeasurementPositionBuilder(SignalSourceRegistry owner) {
        // Quantities added here all use owner.reservedQuantity5.
        this.owner = owner;
    }
    
    /**
     * Adds a measured location with its accuracy.
     */
    public void setPosition(MapPoint measuredLocation, double accuracy) {
        // Each call adds a quantity rather than replacing one, so repeated calls leave several
        // positions.
        addQuantity(new PointQuantity(owner.reservedQuantity5, measuredLocation, accuracy));
    }

    /**
     * Adds an estimated location.
     */
    public void setEstimatedPosition(MapPoint estimatedLocation, 
                                     double estimationConstant, 
                                     double accuracy) {
        // Same reserved quantity as setPosition, with the estimation constant added.
        addQuantity(new PointQuantity(owner.reservedQuantity5, 
                            estimatedLocation, 
                            estimationConstant, 
                            accuracy));
    }

    final SignalSourceRegistry owner;
    
}
