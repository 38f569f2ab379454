/*
 * Converts a domain requirement into its model form, registers it with a ModelReference, and holds
 * the lookup tables that both conversion directions share. Each pair of tables is filled once in
 * the static block: the domain-to-model map is written by hand and its reverse is derived from it.
 * domainToModel copies the base fields, key, name, noise type and default flag. It then turns each
 * domain criterion into a model Criterion through the tables and throws
 * InvalidProjectFormatException when a required table has no entry for a value.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Criterion;
import com.sellenia.ess.model.Requirement.NoiseTypeEnum;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.requirements.Parameter;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequirementDomainToModelConverter implements DomainToModelConverter<Requirement> {

    /**
     * Keys are lowercase underscore strings, and lookups match exactly, so a criterion type that
     * equals no key makes domainToModel throw.
     */
    public static final Map<String, Criterion.TypeEnum> criterionTypeDomainToModelMap = new HashMap<>();
    public static final Map<Criterion.TypeEnum, String> criterionTypeModelToDomainMap = new HashMap<>();
    /**
     * The domain CO_CHANNEL_INTERFERENCE value is stored in the model as SIMULATED, so a model
     * SIMULATED comes back as CO_CHANNEL_INTERFERENCE through the reverse map.
     */
    public static final Map<NoiseType, NoiseTypeEnum> noiseTypeDomainToModelMap = new HashMap<>();
    public static final Map<NoiseTypeEnum, NoiseType> noiseTypeModelToDomainMap = new HashMap<>();
    public static final Map<FunctionType, Criterion.FunctionEnum> functionTypeDomainToModelMap = new HashMap<>();
    public static final Map<Criterion.FunctionEnum, FunctionType> functionTypeModelToDomainMap = new HashMap<>();
    /**
     * Only TWO and FIVE have entries. Any other domain band, such as UNKNOWN, has no model
     * counterpart, so the model band is left unset.
     */
    public static final Map<FrequencyBand, com.sellenia.ess.model.FrequencyBand> frequencyBandDomainToModelMap = new HashMap<>();
    public static final Map<com.sellenia.ess.model.FrequencyBand, FrequencyBand> frequencyBandModelToDomainMap = new HashMap<>();
    public static final Map<RadioTechnology, com.sellenia.ess.model.RadioTechnology> radioTechnologyDomainToModelMap = new HashMap<>();
    public static final Map<com.sellenia.ess.model.RadioTechnology, RadioTechnology> radioTechnologyModelToDomainMap = new HashMap<>();


    static {
        criterionTypeDomainToModelMap.put("signal_strength", Criterion.TypeEnum.SIGNAL_STRENGTH);
        criterionTypeDomainToModelMap.put("signal_to_noise_ratio", Criterion.TypeEnum.SIGNAL_TO_NOISE_RATIO);
        criterionTypeDomainToModelMap.put("data_rate", Criterion.TypeEnum.DATA_RATE);
        criterionTypeDomainToModelMap.put("number_of_access_points", Criterion.TypeEnum.NUMBER_OF_ACCESS_POINTS);
        criterionTypeDomainToModelMap.put("secondary_signal_strength", Criterion.TypeEnum.SECONDARY_SIGNAL_STRENGTH);
        criterionTypeDomainToModelMap.put("tertiary_signal_strength", Criterion.TypeEnum.TERTIARY_SIGNAL_STRENGTH);
        criterionTypeDomainToModelMap.put("channel_overlap", Criterion.TypeEnum.CHANNEL_OVERLAP);
        criterionTypeDomainToModelMap.put("ping_rtt", Criterion.TypeEnum.PING_RTT);
        criterionTypeDomainToModelMap.put("relative_ping_packet_loss", Criterion.TypeEnum.RELATIVE_PING_PACKET_LOSS);
        // Each reverse map is built only after its forward map is complete. If two domain keys
        // ever shared a model value, whichever HashMap iteration reached last would win in the
        // reverse map, and that order is unspecified.
        criterionTypeDomainToModelMap.forEach((d, m) -> criterionTypeModelToDomainMap.put(m, d));

        noiseTypeDomainToModelMap.put(NoiseType.AUTOMATIC, NoiseTypeEnum.AUTOMATIC);
        noiseTypeDomainToModelMap.put(NoiseType.CO_CHANNEL_INTERFERENCE, NoiseTypeEnum.SIMULATED);
        noiseTypeDomainToModelMap.put(NoiseType.MEASURED, NoiseTypeEnum.MEASURED);
        noiseTypeDomainToModelMap.forEach((d, m) -> noiseTypeModelToDomainMap.put(m, d));

        functionTypeDomainToModelMap.put(FunctionType.AT_LEAST, Criterion.FunctionEnum.LEAST);
        functionTypeDomainToModelMap.put(FunctionType.AT_MOST, Criterion.FunctionEnum.MOST);
        functionTypeDomainToModelMap.forEach((d, m) -> functionTypeModelToDomainMap.put(m, d));
        
        frequencyBandDomainToModelMap.put(FrequencyBand.TWO, com.sellenia.ess.model.FrequencyBand.TWO);
        frequencyBandDomainToModelMap.put(FrequencyBand.FIVE, com.sellenia.ess.model.FrequencyBand.FIVE);
        frequencyBandDomainToModelMap.forEach((d, m) -> frequencyBandModelToDomainMap.put(m, d));

        radioTechnologyDomainToModelMap.put(RadioTechnology.BLUETOOTH, com.sellenia.ess.model.RadioTechnology.BLUETOOTH);
        radioTechnologyDomainToModelMap.put(RadioTechnology.IEEE802_11, com.sellenia.ess.model.RadioTechnology.IEEE802_11);
        radioTechnologyDomainToModelMap.forEach((d, m) -> radioTechnologyModelToDomainMap.put(m, d));
    }


    @Override
    public void domainToModel(ID id,
                              EntityStatus status,
                              Requirement domain,
                              ModelReference modelReference) throws InvalidProjectFormatException {

        com.sellenia.ess.model.Requirement model = new com.sellenia.ess.model.Requirement();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        // A null key leaves the model key unset. The prefix is stripped, so "Requirements.Voice"
        // is stored as "Voice", and a key without the prefix is kept whole.
        if (domain.getName().getKey() != null) {
            String key = domain.getName().getKey();
            if (key.startsWith("Requirements.")) {
                key = key.substring("Requirements.".length());
            }
            model.setKey(key);
        }
        model.setName(domain.getName().getDisplayName());
        // HashMap.get returns null both for a null noise type and for one with no entry, so either
        // case stops the conversion before any criterion is processed.
        NoiseTypeEnum noiseType = noiseTypeDomainToModelMap.get(domain.getNoiseType());
        if (noiseType == null) {
            throw new InvalidProjectFormatException("Unknown noise type for requirement " + domain.getId().toString() + ": " + domain.getNoiseType());
        }
        model.setNoiseType(noiseType);

        model.setIsDefault(domain.isDefault());

        // Criteria are converted in the iterator's order into a fresh list, which is then set on
        // the model as a whole.
        Iterator<RequirementCriterion<?>> critIt = domain.allCriteria();
        List<Criterion> modelCriteria = new ArrayList<>();
        while (critIt.hasNext()) {
            RequirementCriterion<?> domainCrit = critIt.next();
            Criterion modelCrit = new Criterion();

            // A criterion needs both a mapped type and a mapped function. The first miss throws,
            // and nothing is registered in the ModelReference.
            Criterion.TypeEnum type = criterionTypeDomainToModelMap.get(domainCrit.getType());
            if (type == null) {
                throw new InvalidProjectFormatException("Unknown function type type for requirement " + domain.getId().toString() + ": " + domainCrit.getType());
            }
            modelCrit.setType(type);

            Criterion.FunctionEnum function = functionTypeDomainToModelMap.get(domainCrit.getFunctionType());
            if (function == null) {
                throw new InvalidProjectFormatException("Unknown function type type for requirement " + domain.getId().toString() + ": " + domainCrit.getFunctionType());
            }
            modelCrit.setFunction(function);
            // The value is a plain double whose unit depends on the criterion type. The reverse
            // converter reads it back per type, for example dBm for signal strength and Mbit/s for
            // data rate.
            modelCrit.setValue(domainCrit.valueAsDouble());

            // Only the first parameter is carried over as the additional limit. Any further
            // parameters are dropped, and with no parameters the limit stays unset.
            Iterator<Parameter> paramIt = domainCrit.parameters();
            if (paramIt.hasNext()) {
                modelCrit.setAdditionalLimit(paramIt.next().getValueAsDouble());
            }

            // Radio technology and band are optional in the model, and these helpers write them
            // only when the domain value has an entry.
            setRadioTechnology(modelCrit, domainCrit);
            setFrequencyBand(modelCrit, domainCrit);
            
            modelCriteria.add(modelCrit);
        }
        model.setCriteria(modelCriteria);
        // The model is registered only after every criterion has converted, so a failing criterion
        // leaves the reference unchanged.
        modelReference.putModelObject(model, com.sellenia.ess.model.Requirement.class);
    }

    /**
     * Checking containsKey first means a null or unmapped technology leaves the model field
     * untouched instead of having null written into it.
     */
    private void setRadioTechnology(Criterion modelCriterion, RequirementCriterion<?> domainCriterion) {
        RadioTechnology radioTechnology = domainCriterion.getRadioTechnology();
        if (radioTechnologyDomainToModelMap.containsKey(radioTechnology)) {
            modelCriterion.setRadioTechnology(radioTechnologyDomainToModelMap.get(radioTechnology));
        }
    }

    /**
     * A domain UNKNOWN band has no entry here, so the model band stays untouched. The reverse
     * converter turns a missing band back into UNKNOWN, which lets that value survive a round
     * trip.
     */
    private void setFrequencyBand(Criterion modelCriterion, RequirementCriterion<?> domainCriterion) {
        FrequencyBand frequencyBand = domainCriterion.getFrequencyBand();
        if (frequencyBandDomainToModelMap.containsKey(frequencyBand)) {
            modelCriterion.setFrequencyBand(frequencyBandDomainToModelMap.get(frequencyBand));
        }
    }

}
