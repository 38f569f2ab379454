/*
 * Mutable signal strength reading for one logical signal source within a numbered scan of a survey
 * track. It adds strength, scan channel and optional noise to the inherited measurement fields.
 * Constructors chain down to the full one, defaulting belief to 1.0 and noise to UNKNOWN_NOISE.
 * The with methods copy before changing a field, while the setters change this instance in place.
 */
package com.sellenia.modelservice;

import com.sellenia.util.collections.DiverseObjectPair;

import java.util.Date;
import java.util.UUID;

public class SignalStrengthMeasurement
extends SignalMeasurement
implements GenericSignalStrengthMeasurement
{
    /**
     * Sentinel tested by hasNoise; a real noise reading of Integer.MIN_VALUE would be read as
     * absent.
     */
    static public final int UNKNOWN_NOISE = Integer.MIN_VALUE;

    protected double signalStrength;

    protected int scanChannel; // IEEE 802.11 channel

    protected int noise = UNKNOWN_NOISE;

    public SignalStrengthMeasurement(UUID surveyTrackId,
        Date timestamp, int scanningIndex,
        UUID logicalSignalSourceId, double strength, int channel )
    {
        this(surveyTrackId, timestamp, scanningIndex, logicalSignalSourceId, strength, channel, 1.0f);
    }

    public SignalStrengthMeasurement(UUID surveyTrackId, Date timestamp, int scanningIndex, UUID logicalSignalSourceId, double strength, int channel,
                                     float belief)
    {
        this( surveyTrackId, timestamp, scanningIndex, logicalSignalSourceId, strength, channel, belief, UNKNOWN_NOISE );
    }

    public SignalStrengthMeasurement(UUID surveyTrackId, Date timestamp, int scanningIndex, UUID logicalSignalSourceId, double strength, int channel,
                                     float belief, int noise)
    {
        super( surveyTrackId, timestamp, scanningIndex, logicalSignalSourceId, belief );
        this.signalStrength = strength;
        this.scanChannel = channel;
        this.noise = noise;
    }

    /**
     * Copies the three fields declared here; the superclass copy constructor takes care of the
     * rest.
     */
    public SignalStrengthMeasurement(SignalStrengthMeasurement ss)
    {
        super(ss);
        this.signalStrength = ss.signalStrength;
        this.scanChannel = ss.scanChannel;
        this.noise = ss.noise;
    }

    @Override
    public double getSignalStrength()
    {
        return signalStrength;
    }

    public int getScanChannel() {
        return scanChannel;
    }
    
    public void setSignalStrength( double sig )
    {
        signalStrength = sig;
    }

    public void setScanChannel( int channel )
    {
        scanChannel = channel;
    }

    public void setNoise( int noise )
    {
        this.noise = noise;
    }

    public int getNoise()
    {
        return this.noise;
    }

    public boolean hasNoise()
    {
        return this.noise != UNKNOWN_NOISE;
    }

    @Override
    public String toString()
    {
        // Noise and belief are not printed.
        return "(SIGNAL_STRENGTH" +
            " surveyTrackID=" + surveyTrackId +
            " lssid=" + super.getLogicalSignalSourceId() +
            " scanId=" + super.getScanningIndex() +
            " time=" + timestamp +
            " rssi=" + signalStrength +
            " ch=" + scanChannel +
            ")";
    }

    /**
     * Copies before setting, so the original keeps its channel and other holders of this instance
     * are unaffected.
     */
    public SignalStrengthMeasurement withScanChannel( int accessPointChannel )
    {
        SignalStrengthMeasurement copy = new SignalStrengthMeasurement( this );
        copy.setScanChannel( accessPointChannel );
        return copy;
    }

    public SignalStrengthMeasurement withSignalStrength( double signalStrength )
    {
        SignalStrengthMeasurement copy = new SignalStrengthMeasurement( this );
        copy.setSignalStrength( signalStrength );
        return copy;
    }

    /**
     * Builds a new pair of survey track ID and scanning index on each call, naming the scan this
     * reading came from.
     */
    public DiverseObjectPair<UUID,Integer> getScanningId()
    {
        return new DiverseObjectPair<>(surveyTrackId, Integer.valueOf( scanningIndex ));
    }
}
