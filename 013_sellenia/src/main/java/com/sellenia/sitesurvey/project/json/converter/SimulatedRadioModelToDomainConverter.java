/*
 * Builds or updates a simulated radio domain object from its JSON model and registers it in the
 * DomainReference. The model's radio technology, IEEE 802.11 when absent, picks the Wi-Fi or BLE
 * radio class, and a radio already registered under the model's ID is reused, otherwise a new one
 * is created. Default antennas, transmit power, WLAN band and channel settings, antenna type,
 * placement and mounting are then copied onto it. Antenna types and the access point it names must
 * already be in the DomainReference. Each converted radio is also added to the per-access-point
 * radio map given to the constructor, and unlinkAntennasIfNeeded turns antenna linking off on
 * access points whose simulated radios differ in placement.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.DefaultAntenna;
import com.sellenia.ess.model.Mounting;
import com.sellenia.ess.model.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioAntennaTypes;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.physics.Length;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public class SimulatedRadioModelToDomainConverter extends AbstractRadioModelToDomainConverter implements ModelToDomainConverter<SimulatedRadio> {

    /**
     * The map is held by the superclass and filled by modelToDomain, keyed by the access point ID
     * of each radio.
     */
    public SimulatedRadioModelToDomainConverter(Map<ID, List<Radio>> radiosByAccessPoint) {
        super(radiosByAccessPoint);
    }

    @Override
    public void modelToDomain(SimulatedRadio model, DomainReference domainReference)
            throws InvalidProjectFormatException {
        // A fresh, empty antenna-type table that is used only when a new radio has to be created;
        // an existing radio keeps its own.
        RadioAntennaTypes radioAntennaTypes = new RadioAntennaTypes();
        RadioTechnology radioTechnology = RadioTechnology.IEEE802_11;
        if (model.getRadioTechnology() != null) {
            radioTechnology = ConverterUtils.radioTechnologyModelToDomain(model.getRadioTechnology());
        }
        com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio<?,?> domain;
        // The technology decides which domain class the lookup by ID uses, and the lookup returns
        // null when no such radio exists yet; any technology other than IEEE 802.11 or Bluetooth
        // rejects the whole project.
        if (radioTechnology == RadioTechnology.IEEE802_11) {
            domain = domainReference.getDomainObject(new ID(model.getId()), SimulatedWifiRadioImpl.class);
        } else if (radioTechnology == RadioTechnology.BLUETOOTH) {
            domain = domainReference.getDomainObject(new ID(model.getId()), SimulatedBleRadioImpl.class);
        } else {
            throw new InvalidProjectFormatException("Unhandled radio type: " + radioTechnology.toString());
        }
        if (domain == null) {
            // A new radio gets the model's ID, and the steps below fill it in the same way as an
            // existing one.
            domain = create(model.getId(), radioTechnology, radioAntennaTypes);
        }

        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        // Update rest of the simulated radio fields
        if (model.getDefaultAntennas() != null) {
            // Each entry stores its resolved antenna type in the radio's default-antenna table
            // under that entry's own technology and frequency band; an antenna type ID that does
            // not resolve fails the load.
            for (DefaultAntenna defaultAntenna : model.getDefaultAntennas()) {
                AntennaType domainAntenna = domainReference.getDomainObject(new ID(defaultAntenna.getAntennaTypeId()), AntennaType.class);
                if (domainAntenna == null) {
                    throw new InvalidProjectFormatException("Simulated radio " + model.getId() + " refers to nonexistent default antenna type "+ defaultAntenna.getAntennaTypeId());
                }
                domain.getAllDefaultAntennaTypes().set(ConverterUtils.radioTechnologyModelToDomain(defaultAntenna.getRadioTechnology()),
                        ConverterUtils.frequencyBandModelToDomain(defaultAntenna.getFrequencyBand()), domainAntenna);
            }
        }

        // When the model omits transmit power, the radio keeps its current value, or the value it
        // was created with.
        if (model.getTransmitPower() != null) {
            domain.setTransmitPower(ConverterUtils.powerModelToDomain(model.getTransmitPower()));
        }

        // Band, channel, stream count, guard interval and greenfield apply only to WLAN radios,
        // hence the casts. A missing technology gives WlanBand.UNKNOWN and a missing channel gives
        // the UnknownChannel instance, so the band-channel pair is always set.
        if (domain.isWlanRadio()) {
            WlanBand technology = WlanBand.UNKNOWN;
            if (model.getTechnology() != null) {
                technology = ConverterUtils.technologyModelToDomain(model.getTechnology());
            }
            Channel channel = UnknownChannel.getInstance();
            if (model.getChannel() != null) {
                channel = ConverterUtils.channelModelToDomain(model.getChannel(), radioTechnology.isBluetooth());
            }
            ((SimulatedWifiRadioImpl) domain).setBandChannel(new BandChannel(technology, channel));
            ((SimulatedWifiRadioImpl) domain).setSpatialStreamCount(model.getSpatialStreamCount());
            ((SimulatedWifiRadioImpl) domain).setShortGuardInterval(model.isShortGuardInterval());
            // Greenfield is overwritten only when the model carries a value; stream count and
            // guard interval above are copied as given.
            if(model.isGreenfield() != null) {
                ((SimulatedWifiRadioImpl) domain).setGreenField(model.isGreenfield());
            }
        }

        // Unlike the optional fields, the radio's own antenna type is required, and an ID that
        // does not resolve fails the load.
        AntennaType domainAntenna = domainReference.getDomainObject(new ID(model.getAntennaTypeId()), AntennaType.class);
        if (domainAntenna == null) {
            throw new InvalidProjectFormatException("Simulated radio " + model.getId() + " refers to nonexistent antenna type " + model.getAntennaTypeId().toString());
        }
        domain.setAntenna(domainAntenna);
        // Direction and tilt are copied as given. Height, in metres, enabled state and access
        // point index below are set only when the model has them.
        domain.setAntennaDirection(model.getAntennaDirection());
        domain.setAntennaTilt(model.getAntennaTilt());
        if (model.getAntennaHeight() != null) {
            domain.setAntennaHeight(Length.metres(model.getAntennaHeight()));
        }
        if (model.isEnabled() != null) {
            domain.setRadioEnabled(model.isEnabled());
        }
        if (model.getAccessPointIndex() != null) {
            domain.setAccessPointIndex(Optional.of(model.getAccessPointIndex()));
        }
        // With no mounting in the model, the antenna type's default mounting is used. A model
        // mounting other than ceiling, wall or floor leaves the radio's mounting unchanged.
        if (model.getAntennaMounting() == null) {
            domain.setMounting(domainAntenna.getDefaultMounting());
        } else if (model.getAntennaMounting().equals(Mounting.CEILING)) {
            domain.setMounting(AntennaType.Mounting.CEILING);
        } else if (model.getAntennaMounting().equals(Mounting.WALL)) {
            domain.setMounting(AntennaType.Mounting.WALL);
        } else if (model.getAntennaMounting().equals(Mounting.FLOOR)) {
            domain.setMounting(AntennaType.Mounting.FLOOR);
        }

        // The access point is only checked for existence here; the radio is tied to it through the
        // shared map.
        AccessPoint accessPoint = domainReference.getDomainObject(new ID(model.getAccessPointId()), AccessPoint.class);
        if (accessPoint == null) {
            throw new InvalidProjectFormatException("Simulated radio " + model.getId().toString() + " refers to nonexistent access point: " + model.getAccessPointId().toString());
        }

        // computeIfAbsent creates the list for the first radio of an access point, so radios of
        // one access point collect in the order they are converted.
        getAllRadiosByAccessPoint().computeIfAbsent(new ID(model.getAccessPointId()), id -> new ArrayList<>()).add(domain);
        // The radio is registered under AbstractRadio whatever its concrete class, so it can be
        // found by ID under that class.
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), (AbstractRadio) domain, AbstractRadio.class);
    }

    /**
     * Creates an empty radio of the matching class; a WLAN radio starts with
     * FrequencyBand.UNKNOWN. Only a technology that is neither WLAN nor Bluetooth reaches the
     * exception.
     */
    private com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio<?,?> create(UUID id, RadioTechnology radioTechnology, RadioAntennaTypes radioAntennaTypes) {
        if (radioTechnology.isWlan()) {
            return SimulatedWifiRadioImpl.create(new ID(id), radioAntennaTypes, FrequencyBand.UNKNOWN);
        } else if (radioTechnology.isBluetooth()) {
            return SimulatedBleRadioImpl.create(new ID(id), radioAntennaTypes);
        } else {
            throw new IllegalArgumentException("Unsupported technology:" + radioTechnology);
        }
    }

    @Override
    public void postConversionOperations(DomainReference domainReference) throws InvalidProjectFormatException {
        // Do nothing
    }

    /**
     * For each access point in the map, every simulated radio from the second one on is compared
     * with its first on antenna height (null-tolerant through Objects.equals), tilt without
     * mounting offset, and direction. The first difference switches antenna linking off and
     * returns from the lambda, which ends only that access point's check. Access points with one
     * radio, or whose radios all match, are left as they are.
     */
    public static void unlinkAntennasIfNeeded(DomainReference domainReference, Map<ID, List<Radio>> radiosByAccessPoint) {
        radiosByAccessPoint.forEach((id, radios) -> {
            AccessPoint ap = domainReference.getDomainObject(id, AccessPoint.class);
            if (ap.hasSimulatedRadios()) {
                List<com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio<?,?>> sRadios = ap.getSimulatedRadios();
                com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio<?,?> firstRadio = sRadios.get(0);
                for (int i = 1; i < sRadios.size(); i++) {
                    if (!Objects.equals(firstRadio.getAntennaHeight(), sRadios.get(i).getAntennaHeight()) || firstRadio.getAntennaTiltWithoutMountingOffset() != sRadios.get(i).getAntennaTiltWithoutMountingOffset() ||
                            firstRadio.getAntennaDirection() != sRadios.get(i).getAntennaDirection()) {
                        ap.setAntennasLinked(false);
                        return;
                    }
                }
            }
        });
    }

}
