/*
 * Computes a point-to-point link budget in dB. Received level equals transmit dBm minus transmit
 * line loss, plus transmit gain, minus path loss, plus receive gain, minus receive line loss. Path
 * loss is basePathLoss plus airAbsorption times log10(meters), and basePathLoss depends only on
 * frequency, so it is cached and rebuilt by setFrequency. When an Antenna3D is set and a ray
 * direction is given, that antenna's directional gain replaces the fixed dBi value. getDistance
 * and getMaxDistance invert the same formula.
 */
package com.sellenia.math.radio.threed;

import com.sellenia.wifi.physics.Power;

import java.util.Optional;

public class RadioSignalPropagation3D {

    /**
     * 1 mW is 0 dBm.
     */
    private double transmitPower = 1.0e-3;
    /**
     * This works only because transmitPower is declared above it. setTransmitPower must keep both
     * fields in step.
     */
    private double transmitPowerDbm = Power.wattsToDBm(transmitPower);
    private double transmitAntennaGain = 0.0;
    private double receiveAntennaGain = 0.0;
    private double transmitLineLoss = 0.0;
    private double receiveLineLoss = 0.0;
    private double frequencyMHz = 2445.0;
    /**
     * Multiplies log10 of distance, so 30 adds 30 dB of loss for every tenfold increase in
     * distance.
     */
    private double airAbsorption = 30.0;
    /**
     * Relies on frequencyMHz being declared above it. If moved higher, frequencyMHz would still be
     * 0 and log10(0) would give negative infinity. With 2445 MHz the value is 32.4 +
     * 20·log10(2.445), about 40.17 dB.
     */
    private double basePathLoss = getBasePathLoss();

    private Antenna3D transmitterAntenna = null;
    private Antenna3D receiverAntenna = null;
    private static final double UNSPECIFIED_ANTENNA_ANGLE_DEGREES = Double.NaN;

    public void setFrequency(double mhz) {
        this.frequencyMHz = mhz;
        // The cached base must be rebuilt here. setAirAbsorption needs no refresh because
        // airAbsorption is read on each call.
        basePathLoss = getBasePathLoss();
    }

    public void setAirAbsorption(double airAbsorption) {
        this.airAbsorption = airAbsorption;
    }

    public void setTransmitPower(double w) {
        this.transmitPower = w;
        this.transmitPowerDbm = Power.wattsToDBm(transmitPower);
    }

    public void setTransmitLineLoss(double db) {
        this.transmitLineLoss = db;
    }

    public void setReceiveLineLoss(double db) {
        this.receiveLineLoss = db;
    }

    public void setTransmitAntennaGain(double dbi) {
        this.transmitAntennaGain = dbi;
    }

    public void setReceiveAntennaGain(double dbi) {
        this.receiveAntennaGain = dbi;
    }

    public double getTransmitterAntennaElevationInDegrees () {

        return this.transmitterAntenna != null ? this.transmitterAntenna.getAntennaElevationAngleInDegrees() : UNSPECIFIED_ANTENNA_ANGLE_DEGREES;
    }

    public double getTransmitterAntennaAzimuthInDegrees () {

        return this.transmitterAntenna != null ? this.transmitterAntenna.getAntennaAzimuthAngleInDegrees() : UNSPECIFIED_ANTENNA_ANGLE_DEGREES;
    }

    public double getReceiverAntennaElevationInDegrees () {

        return this.receiverAntenna != null ? this.receiverAntenna.getAntennaElevationAngleInDegrees() : UNSPECIFIED_ANTENNA_ANGLE_DEGREES;
    }

    public double getReceiverAntennaAzimuthInDegrees () {

        return this.receiverAntenna != null ? this.receiverAntenna.getAntennaAzimuthAngleInDegrees() : UNSPECIFIED_ANTENNA_ANGLE_DEGREES;
    }

    public double getReceiverAntennaGain(Optional<RayDirection> rayDirection) {

        // Falls back to the fixed dBi value when no antenna is set or the ray direction is absent.
        double gain = this.receiverAntenna != null && rayDirection.isPresent() ? this.receiverAntenna.getGain(rayDirection.get()) : this.receiveAntennaGain;
        return gain;
    }

    public double getTransmitterAntennaGain(Optional<RayDirection> rayDirection) {

        double gain = this.transmitterAntenna != null && rayDirection.isPresent() ? this.transmitterAntenna.getGain(rayDirection.get()) : this.transmitAntennaGain;
        return gain;
    }

    private double getMaxReceiverAntennaGain() {
        // Uses the antenna's peak gain, which getMaxDistance needs for its best-orientation
        // distance.
        return this.receiverAntenna != null ? this.receiverAntenna.getMaxGain() : this.receiveAntennaGain;
    }

    private double getMaxTransmitterAntennaGain() {
        return this.transmitterAntenna != null ? this.transmitterAntenna.getMaxGain() : this.transmitAntennaGain;
    }

    public void setTransmitterAntenna(Antenna3D antenna) {
        this.transmitterAntenna = antenna;
    }

    public void setReceiverAntenna(Antenna3D antenna) {
        this.receiverAntenna = antenna;
    }

    private double getPathLoss(double meters) {

        // Clamping below 1 m keeps log10 at or above zero, so path loss never drops under
        // basePathLoss. At 0.5 m this gives 40.17 dB at 2445 MHz, and at 10 m 40.17 + 30 = 70.17
        // dB.
        if (meters < 1.0) {
            meters = 1.0;
        }
        return basePathLoss + airAbsorption * Math.log10(meters);
    }

    public double getMaxSignalStrength() {
        // Covers only the transmit side and converts watts again instead of reading the cached dBm
        // value.
        return Power.wattsToDBm(transmitPower) + transmitAntennaGain - transmitLineLoss;
    }

    /**
     *
     * @param meters distance of the ray
     * @param txRayInTransmitterAntennaCoordinates ray direction in the transmit antenna's local coordinate system;
     * if absent or no transmitter antenna is set, the fixed transmit antenna gain is used.
     * @param rxRayInReceiverAntennaCoordinates ray direction in the receive antenna's local coordinate system;
     * if absent or no receiver antenna is set, the fixed receive antenna gain is used.
     * @return received signal strength in dBm
     */
    public double getReceivedSignalStrength(double meters, Optional<RayDirection> txRayInTransmitterAntennaCoordinates,
                                            Optional<RayDirection> rxRayInReceiverAntennaCoordinates)
    {
        // Example with defaults, 10 m and absent rays: 0 − 0 + 0 − 70.17 + 0 − 0, about −70.17
        // dBm.
        return transmitPowerDbm - transmitLineLoss
               + getTransmitterAntennaGain(txRayInTransmitterAntennaCoordinates)
               - getPathLoss(meters)
               + getReceiverAntennaGain(rxRayInReceiverAntennaCoordinates)
               - receiveLineLoss;
    }

    /**
     * Always uses the fixed gains and ignores any Antenna3D that is set.
     */
    public double getReceivedSignalStrength(double meters) {

        return transmitPowerDbm
               - getPathLoss(meters)
               + receiveAntennaGain
               + transmitAntennaGain
               - transmitLineLoss
               - receiveLineLoss;
    }

    public double getBasePathLoss() {
        // Converts MHz to GHz before taking log10.
        return 32.4 + 20.0 * Math.log10(frequencyMHz / 1000.0);
    }

    public double getBaseSignalStrength() {
        // Every link term except path loss, so getReceivedSignalStrength(meters) equals this minus
        // getPathLoss(meters).
        return transmitPowerDbm + transmitAntennaGain - transmitLineLoss + receiveAntennaGain - receiveLineLoss;
    }

    public double getDistance(double rssi) {
        // Solves the received-level formula for distance with fixed gains and no 1 m clamp. With
        // defaults, an rssi of −70.17 gives an exponent of 1, so 10 m. An rssi above the base
        // level minus basePathLoss gives less than 1 m, and an airAbsorption of 0 divides by zero.
        double d = Math.pow(10.0, (transmitPowerDbm + receiveAntennaGain + transmitAntennaGain - transmitLineLoss - receiveLineLoss - basePathLoss - rssi) / airAbsorption);
        return d;
    }

    public double getMaxDistance(double rssi) {
        // Same inversion, but with each antenna's peak gain when that antenna is set.
        double d = Math.pow(10.0, ((transmitPowerDbm + getMaxReceiverAntennaGain() + getMaxTransmitterAntennaGain() - transmitLineLoss - receiveLineLoss - basePathLoss - rssi) / airAbsorption));
        return d;
    }

    public double getAirAbsorption() {
        return airAbsorption;
    }

    /**
     * @return transmit power in dBm
     */
    public double getTransmitPower_dBm() {
        return transmitPowerDbm;
    }
}
