/*
 * Holds a location's RF figures together with map-wide medians and total area for display.
 * Distances, weight, area, score, quality score and deployment space metric are all set once in
 * the constructor and then read through getters and toString. Values are stored exactly as passed;
 * the class computes and checks nothing.
 */
package com.sellenia.visualization.rf;

import com.sellenia.math.quality.MultiVariableQualityScore;

/**
 * Wraps information calculated for a point (x, y) on map for HUD displaying.
 *
 */
public class LocationRFMetricInfo {

    private final double halfDistanceBeamwidthDegrees;
    /**
     * Filled from the constructor parameter maxMedianDistanceShare and read back through
     * getLocalMaxMedianDistanceShare.
     */
    private final double localMaxMedianDistanceShare;
    private final double maxDistanceM;
    private final double mapMedianMaxDistance;
    private final double mapMedianAllDistances;
    private final double maxWeight;
    private final double locationArea;
    private final double mapTotalArea;
    private final double localMedianDistance;
    private final double localAverageDistance;
    private final double locationScore;
    /**
     * This and the field below keep the references passed in, unchecked for null, so any later
     * change to those objects shows through the getters.
     */
    private final MultiVariableQualityScore qualityScore;
    private final DeploymentSpaceMetric deploymentSpaceMetric;

    public double getLocationScore() {
        return locationScore;
    }
    
    /**
     * Parameters follow a different order from the field declarations, and the first eleven are
     * all doubles. Swapping two of them, such as mapMedianMaxDistance and mapMedianAllDistances,
     * still compiles and silently stores each value under the wrong name.
     */
    public LocationRFMetricInfo(double locationScore, 
                                double maxDistanceM, 
                                double localMedianDistance, 
                                double localAverageDistance, 
                                double halfDistanceBeamwidthDegrees, 
                                double maxMedianDistanceShare, 
                                double maxWeight,
                                double locationArea,
                                double mapMedianMaxDistance,
                                double mapMedianAllDistances,
                                double mapTotalArea,
                                MultiVariableQualityScore qualityScore,
                                DeploymentSpaceMetric deploymentSpaceMetric) {
        this.locationScore = locationScore;
        this.maxDistanceM = maxDistanceM;
        this.localMedianDistance = localMedianDistance;
        this.localAverageDistance = localAverageDistance;
        this.halfDistanceBeamwidthDegrees = halfDistanceBeamwidthDegrees;
        this.localMaxMedianDistanceShare = maxMedianDistanceShare;
        this.maxWeight = maxWeight;
        this.locationArea = locationArea;
        this.mapMedianMaxDistance = mapMedianMaxDistance;
        this.mapMedianAllDistances = mapMedianAllDistances;
        this.mapTotalArea = mapTotalArea;
        this.qualityScore = qualityScore;
        this.deploymentSpaceMetric = deploymentSpaceMetric;
    }

   public double getHalfDistanceBeamwidthDegrees() {
        return halfDistanceBeamwidthDegrees;
    }

    public double getLocalMaxMedianDistanceShare() {
        return localMaxMedianDistanceShare;
    }

    public double getMaxDistanceM() {
        return maxDistanceM;
    }

    public double getMapMedianMaxDistance() {
        return mapMedianMaxDistance;
    }

    public double getMapMedianAllDistances() {
        return mapMedianAllDistances;
    }

    public double getMaxWeight() {
        return maxWeight;
    }
    
    public double getLocationArea() {
        return locationArea;
    }
    
    public double getMapTotalArea() {
        return mapTotalArea;
    }

    public double getLocalMedianDistance() {
        return localMedianDistance;
    }

    public double getLocalAverageDistance() {
        return localAverageDistance;
    }
    
    public MultiVariableQualityScore getQualityScore() {
    	return qualityScore;
    }
    
    public DeploymentSpaceMetric getDeploymentSpaceMetric() {
    	return deploymentSpaceMetric;
    }

    @Override
    public String toString() {
        // Lists fields in declaration order rather than constructor order. The two object fields
        // appear through their own toString, or as null.
        return "LocationRFMetricInfo [halfDistanceBeamwidthDegrees=" + halfDistanceBeamwidthDegrees
                + ", localMaxMedianDistanceShare=" + localMaxMedianDistanceShare + ", maxDistanceM=" + maxDistanceM
                + ", mapMedianMaxDistance=" + mapMedianMaxDistance + ", mapMedianAllDistances="
                + mapMedianAllDistances + ", maxWeight=" + maxWeight + ", locationArea=" + locationArea
                + ", mapTotalArea=" + mapTotalArea + ", localMedianDistance=" + localMedianDistance
                + ", localAverageDistance=" + localAverageDistance + ", locationScore=" + locationScore
                + ", qualityScore=" + qualityScore + ", deploymentSpaceMetric=" + deploymentSpaceMetric + "]";
    }
}
