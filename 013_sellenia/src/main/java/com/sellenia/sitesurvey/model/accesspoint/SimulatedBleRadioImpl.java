/*
 * Simulates a Bluetooth LE radio that is fixed to the 2.4 GHz band (FrequencyBand.TWO), whatever
 * antenna or technology settings it carries. Instances come only from the static factories,
 * because both constructors are private. copy and copyWithId rebuild a radio property by property.
 * Measurements created here carry a SimulatedBdAddress that refers back to this radio, and
 * isSourceOf uses that reference to match a measurement to its radio.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;

import java.util.Collections;

public class SimulatedBleRadioImpl
    extends AbstractSimulatedRadio<BdAddress, BleDeviceMeasurement>
    implements SimulatedBleRadio
{
    /**
     * Returned by getDefaultTransmitPower for every band, since BLE here only ever uses 2.4 GHz.
     */
    public static final Power DEFAULT_TRANSMIT_POWER_BLUETOOTH_2_4_GHZ = Power.milliWatts(1);

    /**
     * Uses the constructor without default antenna types, unlike the two factories below.
     */
    public static SimulatedBleRadioImpl createBluetooth()
    {
        return new SimulatedBleRadioImpl(new ID(), RadioTechnology.BLUETOOTH);
    }

    public static SimulatedBleRadioImpl createBluetooth(RadioAntennaTypes defaultAntennaTypes)
    {
        return new SimulatedBleRadioImpl(new ID(), defaultAntennaTypes, RadioTechnology.BLUETOOTH);
    }

    public static SimulatedBleRadioImpl create(ID id, RadioAntennaTypes allDefaultAntennas)
    {
        return new SimulatedBleRadioImpl(id, allDefaultAntennas, RadioTechnology.BLUETOOTH);
    }

    private SimulatedBleRadioImpl(ID id, RadioTechnology inRadioTechnology)
    {
        super(id, inRadioTechnology, FrequencyBand.TWO);
    }

    private SimulatedBleRadioImpl(ID id, RadioAntennaTypes allDefaultAntennas, RadioTechnology radioTechnology)
    {
        super(id, allDefaultAntennas, radioTechnology, FrequencyBand.TWO);
    }

    @Override
    public AbstractRadio copy()
    {
        // The fresh ID gives the copy its own identity, while copyWithId carries over every other
        // setting.
        return copyWithId(new ID());
    }

    @Override
    public BleDeviceMeasurement createAccessPointMeasurement()
    {
        // The address wraps this radio so that isSourceOf can later recognise the measurement. The
        // remaining fields are given null, an empty byte array and an empty set.
        return new BleDeviceMeasurement(new SimulatedBdAddress(this), null, new byte[0], Collections.emptySet());
    }

    @Override
    public boolean isSourceOf(BleDeviceMeasurement apm)
    {
        BdAddress mac = apm.getMac();
        // Only a SimulatedBdAddress holds a source radio, so any other address type yields false.
        if (mac instanceof SimulatedBdAddress) {
            SimulatedBdAddress simulatedMac = (SimulatedBdAddress) mac;
            return simulatedMac.isFromRadio(this);
        }
        return false;
    }

    @Override
    public FrequencyBand calculateFrequencyBandForRadio()
    {
        return FrequencyBand.TWO;
    }

    @Override
    public String toString()
    {
        return String.format(
            "%s<%s, %s>",
            getClass().getSimpleName(),
            getRadioTechnology(),
            getAntennaDirection()
        );
    }

    /**
     * The band argument is ignored, so every call returns the 1 mW default.
     */
    public static Power getDefaultTransmitPower(FrequencyBand frequencyBand)
    {
        return DEFAULT_TRANSMIT_POWER_BLUETOOTH_2_4_GHZ;
    }

    @Override
    public AbstractRadio copyWithId(ID id)
    {
        // Built through create with the same default antenna types, then each setting is copied
        // one by one. The tilt is taken without its mounting offset, and the mounting is copied
        // separately.
        SimulatedBleRadioImpl copy = create(id, defaultAntennaTypes);
        copy.setTransmitPower(getTransmitPower());
        copy.setRadioEnabled(isRadioEnabled());
        copy.setRadioTechnology(getRadioTechnology());

        AntennaType antennaType = getAntennaType();
        // A Bluetooth copy never inherits an unknown antenna type and falls back to the default
        // for FrequencyBand.UNKNOWN instead. Otherwise the same AntennaType is reused.
        if (copy.isBluetooth() && !antennaType.isKnown()) {
            copy.setAntenna(getDefaultAntennaType(FrequencyBand.UNKNOWN));
        } else {
            copy.setAntenna(antennaType);
        }

        copy.setAntennaHeight(getAntennaHeight());
        copy.setAntennaTilt(getAntennaTiltWithoutMountingOffset());
        copy.setAntennaDirection(getAntennaDirection());
        copy.setMounting(getMounting());
        copy.setOwner(getOwner());
        copy.setAccessPointIndex(getAccessPointIndex());
        return copy;
    }

    @Override
    public FrequencyBand getFrequencyBand()
    {
        return FrequencyBand.TWO;
    }

    @Override
    protected BdAddress createBssId()
    {
        // Every call produces the same six bytes with the LE public type byte, so this value
        // cannot tell radios apart. isSourceOf relies on SimulatedBdAddress instead.
        return new BdAddress(new byte[6], BdAddress.BdAddrType.LE_PUBLIC.getByteValue());
    }

}
