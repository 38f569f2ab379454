/*
 * Rebuilds a domain requirement from its model form and stores it in a DomainReference, using the
 * reverse tables of RequirementDomainToModelConverter. modelToDomain first turns every model
 * Criterion into a typed RequirementCriterion, choosing a builder by criterion type. Each builder
 * wraps the numeric value in the unit its specification expects and fills in default radio
 * technology and band when these are absent. An existing requirement with the same ID is updated
 * in place; otherwise a new one is created. Noise type, the default flag and base fields are then
 * applied before the object is stored.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.Criterion;
import com.sellenia.ess.model.Requirement;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.requirements.AccessPointCountSpecification;
import com.sellenia.sitesurvey.model.requirements.ChannelOverlapFunction;
import com.sellenia.sitesurvey.model.requirements.DataRateFunction;
import com.sellenia.sitesurvey.model.requirements.DataRateLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.DecibelLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.PowerLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.RadioCountSpecification;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.SecondarySignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.SignalToNoiseRatioFunction;
import com.sellenia.sitesurvey.model.requirements.TertiarySignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossSpecification;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.List;

public class RequirementModelToDomainConverter implements ModelToDomainConverter<Requirement> {

    @Override
    public void modelToDomain(Requirement model, DomainReference domainReference) throws InvalidProjectFormatException {
        // Without a key the name is non-localized. With a key, the key is passed as it stands,
        // with no "Requirements." prefix added back, together with the display name.
        LocalizableName name = LocalizableName.nonLocalizedName(model.getName());
        if (model.getKey() != null) {
            name = new LocalizableName(model.getKey(), model.getName());
        }
        List<RequirementCriterion<?>> domainCritList = new ArrayList<>();
        for (Criterion modelCrit : model.getCriteria()) {
            // The function is resolved before the type switch, so an unknown function throws even
            // when the criterion's type is known.
            FunctionType functionType = RequirementDomainToModelConverter.functionTypeModelToDomainMap.get(modelCrit.getFunction());
            if (functionType == null) {
                throw new InvalidProjectFormatException("Requirement " + model.getId().toString() + " has unknown function type: " + modelCrit.getFunction());
            }
            // The three signal strength tiers share one builder, which tells them apart by type.
            // Any type not listed here, including a newly added enum value, falls to the default
            // branch and throws.
            switch (modelCrit.getType()) {
                case SIGNAL_STRENGTH:
                case SECONDARY_SIGNAL_STRENGTH:
                case TERTIARY_SIGNAL_STRENGTH:
                    domainCritList.add(parseSingalStrengthCriterion(modelCrit, functionType));
                    break;
                case SIGNAL_TO_NOISE_RATIO:
                    domainCritList.add(parseSignalToNoiseRatioCriterion(modelCrit, functionType));
                    break;
                case DATA_RATE:
                    domainCritList.add(parseDataRateCriterion(modelCrit, functionType));
                    break;
                case NUMBER_OF_ACCESS_POINTS:
                    domainCritList.add(parseNumberOfAccessPointsCriterion(modelCrit, functionType));
                    break;
                case CHANNEL_OVERLAP:
                    domainCritList.add(parseChannelOverlapCriterion(modelCrit, functionType));
                    break;
                case PING_RTT:
                    domainCritList.add(parsePingRttCriterion(modelCrit, functionType));
                    break;
                case RELATIVE_PING_PACKET_LOSS:
                    domainCritList.add(parseRelativePingPacketLossCriterion(modelCrit, functionType));
                    break;
                default:
                    throw new InvalidProjectFormatException("Requirement " + model.getId().toString() + " has unknown criterion: " + modelCrit.getType());
            }
        }

        // Looking the requirement up by ID keeps an existing object in place. Only its name is
        // updated, and its criteria are replaced only when they differ.
        com.sellenia.sitesurvey.model.requirements.Requirement domain = domainReference.getDomainObject(new ID(model.getId()),
                com.sellenia.sitesurvey.model.requirements.Requirement.class);
        if (domain == null) {
            domain = new com.sellenia.sitesurvey.model.requirements.Requirement(new ID(model.getId()), name, domainCritList);
        } else {
            domain.setLocalizableName(name);
            // Criteria are replaced only when areCriteriaSimilar reports a difference, so an
            // equivalent list keeps the existing criterion objects.
            if (!com.sellenia.sitesurvey.model.requirements.Requirement.areCriteriaSimilar(domain.listCriteria(), domainCritList)) {
                domain.replaceCriteriaIf(domainCritList);
            }
        }

        // A null model noise type leaves the domain noise type as it was, or as the constructor
        // set it for a new requirement. A non-null value missing from the reverse map throws.
        if (model.getNoiseType() != null) {
            NoiseType noiseType = RequirementDomainToModelConverter.noiseTypeModelToDomainMap.get(model.getNoiseType());
            if (noiseType == null) {
                throw new InvalidProjectFormatException("Requirement " + model.getId().toString() + " has unsupported noise type: " + model.getNoiseType().toString());
            }
            domain.setNoiseType(noiseType);
        }

        // A null Boolean is treated as false, which also avoids unboxing a null.
        domain.setDefault(model.isIsDefault() == null ? false : model.isIsDefault());

        // Base fields are copied last, after the object is created or updated, and the object is
        // stored under its ID and status as they stand at that point.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain,
                com.sellenia.sitesurvey.model.requirements.Requirement.class);
    }

    /**
     * The function is chosen by type and defaults to primary signal strength. The value is read as
     * a power in dBm, so -67.0 becomes -67 dBm, and the specification is built with AT_LEAST
     * whatever functionType is passed in.
     */
    private RequirementCriterion<?> parseSingalStrengthCriterion(Criterion modelCrit, FunctionType functionType) {
        MeasurementListFunction<Power> function = new SignalStrengthFunction();
        if (Criterion.TypeEnum.SECONDARY_SIGNAL_STRENGTH.equals(modelCrit.getType())) {
            function = new SecondarySignalStrengthFunction();
        } else if (Criterion.TypeEnum.TERTIARY_SIGNAL_STRENGTH.equals(modelCrit.getType())) {
            function = new TertiarySignalStrengthFunction();
        }
        return new RequirementCriterion<>(function,
                PowerLevelSpecification.create(Power.dBm(modelCrit.getValue()), FunctionType.AT_LEAST),
                parseRadioTechnology(modelCrit),
                parseFrequencyBand(modelCrit));
    }

    /**
     * The value is taken as decibels, and the resolved function type is applied directly.
     */
    private RequirementCriterion<Decibel> parseSignalToNoiseRatioCriterion(Criterion modelCrit, FunctionType functionType) {
        return new RequirementCriterion<>(new SignalToNoiseRatioFunction(),
                DecibelLevelSpecification.create(functionType, Decibel.valueOf(modelCrit.getValue())),
                parseRadioTechnology(modelCrit),
                parseFrequencyBand(modelCrit));
    }

    /**
     * The value is read as megabits per second, so 54.0 gives a 54 Mbit/s threshold.
     */
    private RequirementCriterion<?> parseDataRateCriterion(Criterion modelCrit, FunctionType functionType) {
        DataRate value = DataRate.megaBitsPerSecond(modelCrit.getValue());
        return new RequirementCriterion<>(new DataRateFunction(),
                DataRateLevelSpecification.create(functionType, value),
                parseRadioTechnology(modelCrit),
                parseFrequencyBand(modelCrit));
    }

    /**
     * The band is tested first and then the value; the Double is unboxed and compared numerically,
     * so 2.0 matches. In that branch the additional limit is the dBm level, so limit -70 gives
     * secondary strength of at least -70 dBm, and the band resolves to UNKNOWN.
     */
    private RequirementCriterion<?> parseNumberOfAccessPointsCriterion(Criterion modelCrit, FunctionType functionType) {
        if (modelCrit.getFrequencyBand() == null && modelCrit.getValue() == 2) {
            // A two-AP count without a band is read as a secondary signal strength criterion
            return new RequirementCriterion<>(new SecondarySignalStrengthFunction(),
                    PowerLevelSpecification.create(Power.dBm(modelCrit.getAdditionalLimit()), FunctionType.AT_LEAST),
                    parseRadioTechnology(modelCrit),
                    parseFrequencyBand(modelCrit));
        } else {
            // Here the additional limit is the dBm threshold given to the counting function. The
            // value becomes the required access point count after intValue truncation, so 3.9
            // becomes 3.
            return new RequirementCriterion<>(new NumberOfAccessPointsFunction(Power.dBm(modelCrit.getAdditionalLimit())),
                    AccessPointCountSpecification.create(functionType, modelCrit.getValue().intValue()),
                    parseRadioTechnology(modelCrit),
                    parseFrequencyBand(modelCrit));
        }
    }

    /**
     * As with the access point count, the additional limit is a dBm threshold, and the value is
     * truncated to an integer radio count.
     */
    private RequirementCriterion<Integer> parseChannelOverlapCriterion(Criterion modelCrit, FunctionType functionType) {
        return new RequirementCriterion<>(new ChannelOverlapFunction(Power.dBm(modelCrit.getAdditionalLimit())),
                RadioCountSpecification.create(functionType, modelCrit.getValue().intValue()),
                parseRadioTechnology(modelCrit),
                parseFrequencyBand(modelCrit));
    }
    
    /**
     * The value is read as a round-trip time in milliseconds.
     */
    private RequirementCriterion<?> parsePingRttCriterion(Criterion modelCrit, FunctionType functionType) {
        return new RequirementCriterion<>(
                new RoundTripTimeFunction(),
                RoundTripTimeSpecification.create(DefaultRoundTripTime.fromMillis(modelCrit.getValue()), functionType),
                parseRadioTechnology(modelCrit),
                parseFrequencyBand(modelCrit));
    }

    /**
     * The raw value goes through Percentage and toPercentageDouble before being wrapped in
     * RelativePacketLoss, so its scale is whatever those classes define.
     */
    private RequirementCriterion<?> parseRelativePingPacketLossCriterion(Criterion modelCrit, FunctionType functionType) {
        return new RequirementCriterion<>(
                new RelativePacketLossFunction(),
                RelativePacketLossSpecification.create(new RelativePacketLoss(new Percentage(modelCrit.getValue()).toPercentageDouble()), functionType),
                parseRadioTechnology(modelCrit),
                parseFrequencyBand(modelCrit));
    }
    
    /**
     * A null or unmapped technology falls back to IEEE802_11, because getOrDefault returns the
     * default for a null key that has no entry.
     */
    private RadioTechnology parseRadioTechnology(Criterion modelCrit) {
        return RequirementDomainToModelConverter.radioTechnologyModelToDomainMap.getOrDefault(modelCrit.getRadioTechnology(), RadioTechnology.IEEE802_11);
    }

    /**
     * A missing or unmapped band becomes UNKNOWN. The forward converter has no entry for UNKNOWN,
     * so a band absent from the model stays absent after a round trip.
     */
    private FrequencyBand parseFrequencyBand(Criterion modelCrit) {
        return RequirementDomainToModelConverter.frequencyBandModelToDomainMap.getOrDefault(modelCrit.getFrequencyBand(), FrequencyBand.UNKNOWN);
    }
}
