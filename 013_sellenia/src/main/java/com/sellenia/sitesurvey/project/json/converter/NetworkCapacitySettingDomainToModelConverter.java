/*
 * Turns a network capacity settings domain object into its serialized model form and registers the
 * result with the model reference. Static tables pair each domain rate and rate-state enum value
 * with a model enum value. Every reverse table is filled by inverting its forward table, so the
 * two directions cannot drift apart. The model-to-domain converter reads the ABG reverse tables
 * from here. A domain value with no table entry aborts the conversion with
 * InvalidProjectFormatException instead of producing a partial model.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.AbgRate;
import com.sellenia.ess.model.McsRate;
import com.sellenia.ess.model.NetworkCapacitySetting;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.phy.IEEE80211ReferenceRate;
import com.sellenia.wifi.rate.IEEE80211RateState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkCapacitySettingDomainToModelConverter implements DomainToModelConverter<NetworkCapacitySettings> {
    
    /**
     * Forward table for non-HT rates; domainToModel throws for any configurable rate that has no
     * key here.
     */
    public final static Map<IEEE80211NonHTRate, AbgRate.RateEnum> abgRateDomainToModelMap = new HashMap<>();
    /**
     * Filled only by the inversion in the static block; because all twenty model values are
     * distinct, each model rate maps back to exactly one domain rate.
     */
    public final static Map<AbgRate.RateEnum, IEEE80211NonHTRate> abgRateModelToDomainMap = new HashMap<>();
    /**
     * Three states in each direction; a domain state with no key here makes domainToModel throw.
     */
    public final static Map<IEEE80211RateState, AbgRate.StateEnum> abgStateDomainToModelMap = new HashMap<>();
    public final static Map<AbgRate.StateEnum, IEEE80211RateState> abgStateModelToDomainMap = new HashMap<>();
    /**
     * MCS tables are built the same way as the ABG tables, with ten rates and the same three
     * states.
     */
    public final static Map<IEEE80211ReferenceRate, McsRate.RateEnum> mcsRateDomainToModelMap = new HashMap<>();
    public final static Map<McsRate.RateEnum, IEEE80211ReferenceRate> mcsRateModelToDomainMap = new HashMap<>();
    public final static Map<IEEE80211RateState, McsRate.StateEnum> mcsStateDomainToModelMap = new HashMap<>();
    public final static Map<McsRate.StateEnum, IEEE80211RateState> mcsStateModelToDomainMap = new HashMap<>();
    
    static {
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R1, AbgRate.RateEnum.R1);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R1_5, AbgRate.RateEnum.R1D5);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R2, AbgRate.RateEnum.R2);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R2_5, AbgRate.RateEnum.R2D5);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R3, AbgRate.RateEnum.R3);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R4_5, AbgRate.RateEnum.R4D5);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R5_5, AbgRate.RateEnum.R5D5);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R6, AbgRate.RateEnum.R6);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R9, AbgRate.RateEnum.R9);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R11, AbgRate.RateEnum.R11);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R12, AbgRate.RateEnum.R12);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R13_5, AbgRate.RateEnum.R13D5);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R18, AbgRate.RateEnum.R18);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R22, AbgRate.RateEnum.R22);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R24, AbgRate.RateEnum.R24);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R27, AbgRate.RateEnum.R27);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R33, AbgRate.RateEnum.R33);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R36, AbgRate.RateEnum.R36);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R48, AbgRate.RateEnum.R48);
        abgRateDomainToModelMap.put(IEEE80211NonHTRate.R54, AbgRate.RateEnum.R54);
        // The inversion runs only after all forward entries are in place; run earlier, it would
        // leave the reverse table missing those entries. If two domain keys ever shared a model
        // value, the one iterated last would silently win.
        abgRateDomainToModelMap.forEach((d, m) -> abgRateModelToDomainMap.put(m, d));
        
        abgStateDomainToModelMap.put(IEEE80211RateState.DISABLED, AbgRate.StateEnum.DISABLED);
        abgStateDomainToModelMap.put(IEEE80211RateState.MANDATORY, AbgRate.StateEnum.MANDATORY);
        abgStateDomainToModelMap.put(IEEE80211RateState.SUPPORTED, AbgRate.StateEnum.SUPPORTED);
        // Same inversion for ABG states; both maps end with exactly three entries.
        abgStateDomainToModelMap.forEach((d, m) -> abgStateModelToDomainMap.put(m, d));
        
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R6_5, McsRate.RateEnum.R6D5);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R13, McsRate.RateEnum.R13);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R19_5, McsRate.RateEnum.R19D5);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R26, McsRate.RateEnum.R26);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R39, McsRate.RateEnum.R39);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R52, McsRate.RateEnum.R52);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R58_5, McsRate.RateEnum.R58D5);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R65, McsRate.RateEnum.R65);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R78, McsRate.RateEnum.R78);
        mcsRateDomainToModelMap.put(IEEE80211ReferenceRate.R87, McsRate.RateEnum.R87);
        // Reverse MCS rate table, filled from the forward map just completed.
        mcsRateDomainToModelMap.forEach((d, m) -> mcsRateModelToDomainMap.put(m, d));
        
        mcsStateDomainToModelMap.put(IEEE80211RateState.DISABLED, McsRate.StateEnum.DISABLED);
        mcsStateDomainToModelMap.put(IEEE80211RateState.MANDATORY, McsRate.StateEnum.MANDATORY);
        mcsStateDomainToModelMap.put(IEEE80211RateState.SUPPORTED, McsRate.StateEnum.SUPPORTED);
        // Reverse MCS state table, filled the same way.
        mcsStateDomainToModelMap.forEach((d, m) -> mcsStateModelToDomainMap.put(m, d));
    }

    /**
     * Builds a new model object on each call and never returns it; the only output is the
     * putModelObject registration at the end. The id and status arguments are not read here.
     */
    @Override
    public void domainToModel(ID id, EntityStatus status, NetworkCapacitySettings domain, ModelReference modelReference) throws InvalidProjectFormatException {
        NetworkCapacitySetting model = new NetworkCapacitySetting();
        
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setFrequencyBand(ConverterUtils.frequencyBandDomainToModel(domain.getFrequencyBand()));
        model.setNumberOfSsids(domain.getNumberOfSSIDs());
        model.setRtsCtsEnabled(domain.isRTSCTSEnabled());
        model.setMaxAssociatedClientsAmount(domain.getMaxAssociatedClientsAmount());
        // With no band steering configuration, the model's band steering field is left unset. The
        // reverse converter maps a null value back to an empty Optional.
        if(domain.getBandSteeringConfiguration().isPresent()) {
            model.setBandSteering(domain.getBandSteeringConfiguration().get().getTrafficShareInBand());
        }
        
        // Entries follow the iteration order of getConfigurableRates, one AbgRate per configurable
        // rate.
        List<AbgRate> abgRates = new ArrayList<>();
        for (IEEE80211NonHTRate rate : domain.getConfigurableRates()) {
            AbgRate abgRate = new AbgRate();
            // A null result means the domain rate has no model counterpart. For example,
            // IEEE80211NonHTRate.R5_5 gives RateEnum.R5D5, while a rate absent from the table
            // gives null and the exception below.
            AbgRate.RateEnum r = abgRateDomainToModelMap.get(rate); // map might return null and it's OK
            if (r == null) {
                throw new InvalidProjectFormatException("Network capacity settings "+domain.getId().toString()
                        +" has unsupported ABG rate: "+rate);
            }
            abgRate.setRate(r);
            // The state is looked up per rate, so MANDATORY becomes StateEnum.MANDATORY. A null
            // state from getRateState also finds no entry and ends in the exception below.
            AbgRate.StateEnum s = abgStateDomainToModelMap.get(domain.getRateState(rate)); // map might return null and it's OK
            if (s == null) {
                throw new InvalidProjectFormatException("Network capacity settings "+domain.getId().toString()
                        +" has unsupported ABG rate state: "+domain.getRateState(rate));
            }
            abgRate.setState(s);
            abgRates.add(abgRate);
        }
        model.setAbgRates(abgRates);
        
        // Registration happens only after every rate has converted, so a failing rate leaves
        // nothing registered.
        modelReference.putModelObject(model, NetworkCapacitySetting.class);
    }
}
