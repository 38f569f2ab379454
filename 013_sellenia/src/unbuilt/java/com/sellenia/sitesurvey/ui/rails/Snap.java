package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.survey.model.map.Position;

public class Snap {
    
    /**
     * Fallback threshold used by the one-argument constructor; it is passed to isWithinDistance
     * together with the scale transform.
     */
    private static final int DEFAULT_THRESHOLD = 5;

    private final ScaleTransform transform;
    private final double threshold;
    
    public Snap(ScaleTransform transform) {
        this(transform, DEFAULT_THRESHOLD);
    }

    /**
     * Only the transform is checked for null; the threshold is taken as given.
     */
    public Snap(ScaleTransform transform, double threshold) {
        if (transform == null) {
            throw new IllegalArgumentException("transform: null");
        }
        this.transform = transform;
        this.threshold = threshold;
    }

    /**
     * Create new factory,  which will use the point of the derived snap position
     * 
     * @return {@code RailPointFactory} to create new factory; 
     * Will be {@code null}, if the candidate is rejected or the new position is not within the threshold.
     */
    public RailPointFactory createFactory(Position candidatePosition, RailPointFactoryFactory factoryFactory) {
        // A rejected candidate returns null at once, without querying snapPosition or creating a
        // factory.
        if (!factoryFactory.updateCandidate(candidatePosition)) {
            return null;
        }
        Position snapPosition = factoryFactory.snapPosition();
        // Returns null when the snap position is beyond the threshold, even though the candidate
        // was accepted.
        if (!isWithinThreshold(candidatePosition, snapPosition)) {
            return null;
        }
        return factoryFactory.createFactory();
    }

    private boolean isWithinThreshold(Position position, Position snapPosition) {
        return snapPosition.isWithinDistance(position, threshold, transform);
    }
}
