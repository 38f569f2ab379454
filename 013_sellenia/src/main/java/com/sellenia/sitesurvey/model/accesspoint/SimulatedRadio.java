/*
 * Defines the shared contract of a simulated radio. It covers power, antenna geometry and
 * mounting, the owning access point and its index, technology and band, and the link to the
 * measurements the radio generates. It is generic over the address type and the measurement type,
 * so Wi-Fi (MACAddress) and BLE (BdAddress) radios can share it.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * APM_TYPE must be a GenericDeviceMeasurement keyed by the same ADDRESS_TYPE, which ties each
 * radio's measurements to its address kind.
 */
public interface SimulatedRadio<ADDRESS_TYPE, APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE>>
    extends Radio, ContextAwareEntity<AbstractRadio>
{

    void setRadioEnabled(boolean enabled);

    AntennaType getDefaultAntennaType(FrequencyBand frequencyBand);

    Power getTransmitPower();

    void setTransmitPower(Power transmitPower);

    void setAntenna(AntennaType antennaType);

    AntennaType getAntennaType();

    void setAntennaDirection(double antennaDirection);

    double getAntennaDirection();

    double getAntennaTilt();

    /**
     * Tilt is kept as a base value plus a mounting offset. copyWithId copies the base value, then
     * copies the mounting.
     */
    double getAntennaTiltWithoutMountingOffset();

    double getAntennaTiltMountingOffset();

    void setAntennaTilt(double antennaTilt);

    Length getAntennaHeight();

    void setAntennaHeight(Length antennaHeight);

    MimoDefinition getMimoDefinition();

    @Override
    AccessPoint getOwner();

    /**
     * Empty means the radio has no index within its access point.
     */
    void setAccessPointIndex(Optional<Integer> accessPointIndex);

    Optional<Integer> getAccessPointIndex();

    FrequencyBand calculateFrequencyBandForRadio();

    void setRadioTechnology(RadioTechnology radioTechnology);

    RadioAntennaTypes getAllDefaultAntennaTypes();

    boolean isAntennaRotatable();

    AntennaType.Mounting getMounting();

    void setMounting(AntennaType.Mounting mounting);

    Stream<APM_TYPE> accessPointMeasurements();

    boolean isSourceOfAnyMeasurementIn(Set<APM_TYPE> measurements);

    boolean containsMatchingMeasurements(Specification<APM_TYPE> specification);

    /**
     * Implementations decide the source by the address inside the measurement, as the BLE radio
     * does through its back-reference.
     */
    boolean isSourceOf(APM_TYPE m);

    /**
     * Creates a measurement whose address identifies this radio, so that isSourceOf accepts it.
     */
    APM_TYPE createAccessPointMeasurement();

    Stream<ADDRESS_TYPE> bssIdValues();
}
