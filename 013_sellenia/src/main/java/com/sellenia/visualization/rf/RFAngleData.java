package com.sellenia.visualization.rf;

/**
 * Encapsulates the values of angles and distances.
 */
public class RFAngleData implements Comparable<RFAngleData>{

    /**
     * All fields are final, so an instance never changes after construction.
     */
    private final double angleDegrees;
    private final double distanceM;
    private final double weight;
    private final double maxSpaceDistanceForAngleM;

    /**
     * Creates a new RFAngleData instance.
     *
     * @param angleDegrees angle value in degrees
     * @param distanceM distance value measured in meters
     * @param maxSpaceDistanceForAngleM maximum space distance for the angle measured in meters
     * @param weight is the weight for this distance.
     */
    public RFAngleData(double angleDegrees, double distanceM, double maxSpaceDistanceForAngleM, double weight) {
        this.angleDegrees = angleDegrees;
        this.distanceM = distanceM;
        this.maxSpaceDistanceForAngleM = maxSpaceDistanceForAngleM;
        this.weight = weight;
    }

    /**
     * Returns the angle in degrees.
     */
    public double getAngleDegrees() {
        return angleDegrees;
    }
    
    /**
     * Returns the maximum space distance for this angle in meters.
     */
    public double getMaxSpaceDistanceForAngleM() {
        return maxSpaceDistanceForAngleM;
    }

    /**
     * Returns the distance measured in meters.
     */
    public double getDistanceM() {
        return distanceM;
    }

    /**
     * Returns the weight value.
     *
     * @return weight
     */
    public double getWeight() {
        return weight;
    }

    @Override
    public int compareTo(RFAngleData o) {
        // Ordering compares the angle only. Samples with equal angles but different distances
        // compare as 0. Double.compare places -0.0 before 0.0 and NaN after every other value.
        return Double.compare(angleDegrees, o.angleDegrees);
    }

    @Override
	public String toString() {
        // Only the angle and distance are printed; weight and space distance are left out.
        return "[" + "angleDegrees=" + angleDegrees + ", distanceM=" + distanceM + "]";
    }

}
