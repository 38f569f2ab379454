/*
 * Applies a serialized network capacity setting to the matching domain NetworkCapacitySettings,
 * creating that object if the domain reference holds none for the id. ABG rates are converted
 * first through the reverse tables of the domain-to-model converter. An unsupported rate or state
 * therefore throws before any domain object is fetched or changed. The scalar fields, the rates
 * and band steering are then applied, base fields are copied, and the object is stored back.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.AbgRate;
import com.sellenia.ess.model.NetworkCapacitySetting;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.rate.IEEE80211RateSettings;
import com.sellenia.wifi.rate.IEEE80211RateState;

import java.util.Optional;

public class NetworkCapacitySettingModelToDomainConverter implements ModelToDomainConverter<NetworkCapacitySetting> {

    @Override
    public void modelToDomain(NetworkCapacitySetting model, DomainReference domainReference) 
            throws InvalidProjectFormatException {
        
        // Built from scratch on each call, it holds only the rates listed in the model and is then
        // handed to setRates.
        IEEE80211RateSettings rateSettings = new IEEE80211RateSettings();
        for (AbgRate rate : model.getAbgRates()) {
            IEEE80211NonHTRate r = NetworkCapacitySettingDomainToModelConverter.abgRateModelToDomainMap.get(rate.getRate());
            if (r == null) {
                throw new InvalidProjectFormatException("Network capacity setting "+model.getId()
                        +" has unsupported ABG data rate: "+rate.getRate());
            }
            IEEE80211RateState s = NetworkCapacitySettingDomainToModelConverter.abgStateModelToDomainMap.get(rate.getState());
            if (s == null) {
                throw new InvalidProjectFormatException("Network capacity setting "+model.getId()
                        +" has unsupported ABG data rate state: "+rate.getState());
            }
            rateSettings.setRateState(r, s);
        }
        
        // The frequency band is read only when a new object must be created; an existing domain
        // object keeps the band it already has.
        NetworkCapacitySettings domain = domainReference.getDomainObject(new ID(model.getId()), NetworkCapacitySettings.class);
        if (domain == null) {
            domain = new NetworkCapacitySettings(new ID(model.getId()),
                    ConverterUtils.frequencyBandModelToDomain(model.getFrequencyBand()).getName());
        }

        // A null SSID count, RTS/CTS flag or client limit leaves the current domain value in
        // place. Band steering is set on every call instead, and a null becomes an empty Optional.
        if(model.getNumberOfSsids() != null) domain.setNumberOfSSIDs(model.getNumberOfSsids());
        if(model.isRtsCtsEnabled() != null) domain.setRTSCTS(model.isRtsCtsEnabled());
        domain.setRates(rateSettings);
        domain.setBandSteeringConfiguration(model.getBandSteering() == null ? Optional.<BandSteeringConfiguration>empty() : Optional.of(new BandSteeringConfiguration(model.getBandSteering())));
        if(model.getMaxAssociatedClientsAmount() != null) domain.setMaxAssociatedClientsAmount(model.getMaxAssociatedClientsAmount());
        // Base fields are copied after the specific fields, and the object is stored under its own
        // id and status.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, NetworkCapacitySettings.class);
    }

}
