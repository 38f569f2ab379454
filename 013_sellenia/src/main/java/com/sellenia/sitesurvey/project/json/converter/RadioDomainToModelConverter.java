/*
 * Converts a domain radio into its JSON model, choosing the path by whether the radio is simulated
 * and by its technology. Simulated Wi-Fi and Bluetooth radios become SimulatedRadio models, and
 * measured Wi-Fi radios become MeasuredRadio models that list the IDs of their access point
 * measurements. Measured Bluetooth radios produce no output, and any other kind throws
 * IllegalArgumentException. Measurements and antenna types that a radio refers to are converted on
 * demand by the injected converters, but only when the ModelReference does not already hold a
 * model under that ID, so each is written once however many radios point to it. All output goes
 * into the ModelReference passed in.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.DefaultAntenna;
import com.sellenia.ess.model.MeasuredRadio;
import com.sellenia.ess.model.Mounting;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RadioDomainToModelConverter implements DomainToModelConverter<AbstractRadio> {

    /**
     * Gives each access point measurement the ID and status under which its model is looked up and
     * stored.
     */
    private final NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementIdCache;
    private final NonBaseEntityIdCache<BleDeviceMeasurement> bleDeviceMeasurementIdCache;
    private final AntennaTypeDomainToModelConverter antennaTypeDomainToModelConverter;
    private final AccessPointMeasurementDomainToModelConverter accessPointMeasurementDomainToModelConverter;

    public RadioDomainToModelConverter(NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementIdCache, NonBaseEntityIdCache<BleDeviceMeasurement> bleDeviceMeasurementIdCache, AntennaTypeDomainToModelConverter antennaTypeDomainToModelConverter, AccessPointMeasurementDomainToModelConverter accessPointMeasurementDomainToModelConverter) {
        this.accessPointMeasurementIdCache = accessPointMeasurementIdCache;
        this.bleDeviceMeasurementIdCache = bleDeviceMeasurementIdCache;
        this.antennaTypeDomainToModelConverter = antennaTypeDomainToModelConverter;
        this.accessPointMeasurementDomainToModelConverter = accessPointMeasurementDomainToModelConverter;
    }

    @Override
    public void domainToModel(ID id, EntityStatus status, AbstractRadio domain, ModelReference modelReference) throws InvalidProjectFormatException {
        if (domain.isSimulated()) {
            // Both Wi-Fi and Bluetooth take the simulated path, and the radio is cast to
            // SimulatedRadio there.
            if (domain.isWlanRadio()|| domain.isBluetooth()) {
                simulatedWifiRadioDomainToModel((SimulatedRadio<?,?>)domain, modelReference);
            } else {
                throw new IllegalArgumentException("Unsupported radio type:" + domain.getRadioTechnology());
            }
        } else {
            if (domain.isWlanRadio()) {
                measuredWifiRadioDomainToModel((MeasuredWifiRadio)domain, modelReference);
            } else if (domain.isBluetooth()) {
                // measured Bluetooth radios are not converted
            } else {
                throw new IllegalArgumentException("Unsupported radio type:" + domain.getRadioTechnology());
            }
        }
    }

    /**
     * Writes a MeasuredRadio model tied to its owning access point, converting any of its
     * measurements not yet in the ModelReference and recording their IDs in the order the radio
     * returns them.
     */
    public void measuredWifiRadioDomainToModel(MeasuredWifiRadio domain, ModelReference modelReference) throws InvalidProjectFormatException {
        MeasuredRadio model = new MeasuredRadio();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        if (domain.getLegacyId().isPresent()) {
            model.setLegacyId(domain.getLegacyId().getAsLong());
        }
        model.setAccessPointId(domain.getOwner().getId().toUuid());
        // An overriding channel is written only for an OverridingChannelConfiguration; for any
        // other configuration the field stays unset.
        if (domain.getChannelConfiguration() instanceof OverridingChannelConfiguration) {
            model.setOverridingChannel(ConverterUtils.channelDomainToModel(((OverridingChannelConfiguration) domain.getChannelConfiguration()).getChannel()));
        }
        List<UUID> apmIds = new ArrayList<>();
        for (com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement apm : domain.getMeasurements()) {
            ID id = accessPointMeasurementIdCache.getOrCreateIdFor(apm);
            // A measurement already in the ModelReference is reused; otherwise it is converted
            // first and then read back, so its ID comes from the registered model.
            com.sellenia.ess.model.AccessPointMeasurement apmModel = modelReference.getModelObject(id.toUuid(), com.sellenia.ess.model.AccessPointMeasurement.class);
            if (apmModel == null) {
                accessPointMeasurementDomainToModelConverter.domainToModel(id, accessPointMeasurementIdCache.getStatus(apm), apm, modelReference);
                apmModel = modelReference.getModelObject(id.toUuid(), com.sellenia.ess.model.AccessPointMeasurement.class);
            }
            apmIds.add(apmModel.getId());
        }
        model.setAccessPointMeasurementIds(apmIds);
        modelReference.putModelObject(model, MeasuredRadio.class);
    }

    /**
     * Writes a SimulatedRadio model with its power, channel, antenna and mounting settings,
     * converting every antenna type it uses that the ModelReference doesn't hold yet.
     */
    public void simulatedWifiRadioDomainToModel(SimulatedRadio<?,?> domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.SimulatedRadio model = new com.sellenia.ess.model.SimulatedRadio();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        if (domain.getLegacyId().isPresent()) {
            model.setLegacyId(domain.getLegacyId().getAsLong());
        }
        model.setAccessPointId(domain.getOwner().getId().toUuid());
        // Transmit power is written only for enabled radios; disabled radios leave it unset.
        if (domain.isRadioEnabled()) {
            model.setTransmitPower(ConverterUtils.powerDomainToModel(domain.getTransmitPower()));
        }
        if (domain.isWlanRadio()) {
            SimulatedWifiRadio domainWifiRadio = (SimulatedWifiRadio) domain;
            // An unknown channel or band is left unset instead of being converted.
            if (domainWifiRadio.getChannel().isKnown()) {
                model.setChannel(ConverterUtils.channelDomainToModel(domainWifiRadio.getChannel()));
            }
            if (domainWifiRadio.getWlanBand().isKnown()) {
                model.setTechnology(ConverterUtils.technologyDomainToModel(domainWifiRadio.getWlanBand()));
            }
            model.setSpatialStreamCount(domainWifiRadio.getSpatialStreamCount());
            model.setShortGuardInterval(domainWifiRadio.isShortGuardInterval());
            model.setGreenfield(domainWifiRadio.isGreenField());
        }
        // Bluetooth radios get fixed values, one spatial stream and no short guard interval, and
        // greenfield is not written for them.
        if (domain.isBluetooth()) {
            model.setSpatialStreamCount(1);
            model.setShortGuardInterval(Boolean.FALSE);
        }
        model.setAntennaTypeId(domain.getAntennaType().getId().toUuid());
        // The radio's own antenna type is converted before the default antennas, and
        // antennaTypeToModel skips it if it is already present.
        antennaTypeToModel(domain.getAntennaType(), modelReference);
        model.setAntennaDirection(domain.getAntennaDirection());
        // The tilt is stored without the mounting offset.
        model.setAntennaTilt(domain.getAntennaTiltWithoutMountingOffset());
        // Antenna height is stored in metres.
        model.setAntennaHeight(domain.getAntennaHeight().toMetres());
        
        List<DefaultAntenna> defaultAntennas = new ArrayList<>();
		// Every technology and band pair is checked, and a DefaultAntenna is written for each pair
		// the radio's default table contains, in enum declaration order; for example, one Wi-Fi
		// entry for each of two bands gives two entries.
		for (RadioTechnology radioTechnology : RadioTechnology.values()) {
			for (FrequencyBand frequencyBand : FrequencyBand.values()) {
				if (domain.getAllDefaultAntennaTypes().contains(radioTechnology, frequencyBand)) {
					DefaultAntenna defaultAntenna = new DefaultAntenna();
					defaultAntenna.setRadioTechnology(ConverterUtils.radioTechnologyDomainToModel(radioTechnology));
					defaultAntenna.setFrequencyBand(ConverterUtils.frequencyBandDomainToModel(frequencyBand));
					AntennaType antennaType = domain.getAllDefaultAntennaTypes().get(radioTechnology, frequencyBand);
					antennaTypeToModel(antennaType, modelReference);
					defaultAntenna.setAntennaTypeId(antennaType.getId().toUuid());
					defaultAntennas.add(defaultAntenna);
				}
			}
		}
		model.setDefaultAntennas(defaultAntennas);
        
        
        model.setEnabled(domain.isRadioEnabled());
        if (domain.getRadioTechnology() != null) {
            model.setRadioTechnology(ConverterUtils.radioTechnologyDomainToModel(domain.getRadioTechnology()));
        }
        // The access point index is written only when the radio has one.
        domain.getAccessPointIndex().ifPresent(index -> model.setAccessPointIndex(index));

        // The three known mountings map one to one; any other value leaves the model's antenna
        // mounting unset.
        if (domain.getMounting().equals(AntennaType.Mounting.CEILING)){
        	model.setAntennaMounting(Mounting.CEILING);
        }
        else if (domain.getMounting().equals(AntennaType.Mounting.WALL)) {
        	model.setAntennaMounting(Mounting.WALL);
        }
        else if (domain.getMounting().equals(AntennaType.Mounting.FLOOR)) {
        	model.setAntennaMounting(Mounting.FLOOR);
        }

        modelReference.putModelObject(model, com.sellenia.ess.model.SimulatedRadio.class);
    }

    /**
     * Converts the antenna type only when the ModelReference has no AntennaType model under its
     * ID, so an antenna type shared by several radios or default slots is written once.
     */
    private void antennaTypeToModel(AntennaType  domain, ModelReference modelReference) throws InvalidProjectFormatException {
        if (modelReference.getModelObject(domain.getId().toUuid(), com.sellenia.ess.model.AntennaType.class) == null) {
            antennaTypeDomainToModelConverter.domainToModel(domain.getId(), domain.getStatus(), domain, modelReference);
        }
    }
    
}
