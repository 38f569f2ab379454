package com.sellenia.visualization.capacity;

/**
 * Band steering of a band: the share (0 to 1) of the clients' traffic that is steered to it.
 */
public final class BandSteeringConfiguration {

    private final double trafficShareInBand;

    public BandSteeringConfiguration(double trafficShareInBand) {
        this.trafficShareInBand = trafficShareInBand;
    }

    public double getTrafficShareInBand() {
        return trafficShareInBand;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BandSteeringConfiguration
                && Double.compare(((BandSteeringConfiguration) obj).trafficShareInBand, trafficShareInBand) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(trafficShareInBand);
    }

    @Override
    public String toString() {
        return "BandSteering<" + trafficShareInBand + ">";
    }
}
