/*
 * Immutable properties of one radio: its technology, transmit power, parent access point ID,
 * enabled flag and simulated flag, on top of the inherited physical signal source ID. Instances
 * come only from the static factories and withPower, and each of these goes through the private
 * constructor that rejects a null parent ID. An enabled simulated radio must have a finite power,
 * and a disabled one gets NaN power. Measured radios are always enabled and keep whatever power is
 * given.
 */
package com.sellenia.modelservice;

import com.sellenia.visualization.RadioTechnology;

import java.util.UUID;

/**
 * Properties of a Radio, which is an individual
 * wireless interface inside an Access Point.
 */
public class RadioProperties
extends PhysicalSignalSourceProperties
{
    /**
     * NaN marks an unknown power, which isPowerKnown reports; a disabled simulated radio always
     * has NaN here.
     */
    private final double transmitPower;

    /**
     * ID of the parent Access Point.  Never null.
     */
    private final UUID parentAccessPointId;

    private final boolean bRadioEnabledState;

    private final boolean bSimulatedRadio;

    private final RadioTechnology radioTechnology;

    /**
     * Shortcut for an enabled simulated IEEE 802.11 radio, so the power must be finite.
     */
    public static RadioProperties createWifiSimulatedRadio(UUID physicalSignalSourceId,
                                            double transmitPower,
                                            UUID parentAccessPointId)
    {
        return createSimulatedRadio(RadioTechnology.IEEE802_11, physicalSignalSourceId, transmitPower, parentAccessPointId);
    }

    static public RadioProperties createSimulatedRadio(RadioTechnology radioTechnology,
                                                        UUID physicalSignalSourceId,
                                                        double transmitPower,
                                                        UUID parentAccessPointId)
    {
        return createSimulatedRadio( radioTechnology, physicalSignalSourceId, transmitPower, parentAccessPointId, true );
    }

    /**
     * An enabled radio needs a finite power: NaN or an infinity throws IllegalArgumentException. A
     * disabled radio has its power replaced by NaN, e.g. passing 20.0 with bRadioEnabledState
     * false yields isPowerKnown() == false.
     */
    static public RadioProperties createSimulatedRadio(RadioTechnology radioTechnology,
                                                        UUID physicalSignalSourceId,
                                                        double transmitPower,
                                                        UUID parentAccessPointId,
                                                        boolean bRadioEnabledState)
    {
        if( bRadioEnabledState )
        {
            if( !Double.isFinite(transmitPower))
            {
                throw new IllegalArgumentException("Simulated radio must have valid power defined. transmitPower:"+transmitPower);
            }
        }
        else
        {
            transmitPower = Double.NaN;
        }

        return new RadioProperties(radioTechnology, physicalSignalSourceId, transmitPower, parentAccessPointId, bRadioEnabledState, true);
    }

    /**
     * No power check is made here, so a measured radio may carry NaN (unknown) power.
     */
    static public RadioProperties createMeasuredRadio(RadioTechnology radioTechnology,
                                                       UUID physicalSignalSourceId,
                                                       double transmitPower,
                                                       UUID parentAccessPointId )
    {
        // Measured Radios are always enabled
        return new RadioProperties(
            radioTechnology,
            physicalSignalSourceId,
            transmitPower,
            parentAccessPointId,
            true, false);
    }

    /**
     * Returns a copy that differs only in power. The finite-power and disabled-means-NaN rules of
     * createSimulatedRadio are not applied, so the value is stored as given.
     */
    public RadioProperties withPower( double transmitPower_mW )
    {
        return new RadioProperties(
                radioTechnology,
                physicalSignalSourceId,
                transmitPower_mW,
                parentAccessPointId,
                bRadioEnabledState,
                bSimulatedRadio
        );
    }

    // Use the factory methods for making objects
    private RadioProperties(RadioTechnology radioTechnology,
                            UUID physicalSignalSourceId,
                            double transmitPower,
                            UUID parentAccessPointId,
                            boolean bRadioEnabledState,
                            boolean bSimulatedRadio )
    {
        super(physicalSignalSourceId);
        this.radioTechnology = radioTechnology;
        // The check runs after super because Java requires the superclass call first; every
        // factory and withPower reach this constructor, so no instance can hold a null parent.
        if (parentAccessPointId == null)
        {
            throw new IllegalArgumentException("Parent Access Point ID must not be null, parentAccessPointId:"+parentAccessPointId);
        }
        this.transmitPower = transmitPower;
        this.parentAccessPointId = parentAccessPointId;

        this.bRadioEnabledState = bRadioEnabledState;
        this.bSimulatedRadio = bSimulatedRadio;
    }

    public double getTransmitPower()
    {
        return transmitPower;
    }

    public boolean isPowerKnown()
    {
        // Only NaN counts as unknown; an infinite power reads as known.
        return !Double.isNaN( transmitPower );
    }

    public UUID getParentAccessPointId()
    {
        return parentAccessPointId;
    }

    public boolean isRadioEnabled()
    {
        return bRadioEnabledState;
    }

    public boolean isSimulated()
    {
        return bSimulatedRadio;
    }

    @Override
    public String toString()
    {
        return "RADIOPROPERTIES("+getPhysicalSignalSourceId()+";"+transmitPower+")";
    }

    public RadioTechnology getRadioTechnology()
    {
        return radioTechnology;
    }
}
