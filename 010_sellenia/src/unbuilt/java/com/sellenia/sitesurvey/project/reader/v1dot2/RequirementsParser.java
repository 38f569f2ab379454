/*
 * Turns the child elements of a given XML element into Requirement models, each with a name,
 * optional id, criteria, network load and WLAN adapter. parseRequirements walks the children in
 * order and remembers the one flagged default, which hasDefault and getDefaultRequirement then
 * report, so those two are only meaningful after that call. parseCriterion dispatches on each
 * criterion's type attribute to one builder per kind, and each builder reads value and function
 * attributes into a specification. The fallback network load and the adapter lookup come from the
 * constructor.
 */
package com.sellenia.sitesurvey.project.reader.v1dot2;

import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.requirements.AccessPointCountSpecification;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.DataRateFunction;
import com.sellenia.sitesurvey.model.requirements.DataRateLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.DecibelLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.InterferenceFunction;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.PowerLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.SignalToNoiseRatioFunction;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.DataRate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

public class RequirementsParser {

    private final Element rootElement;
    /**
     * Assigned only by parseRequirements. A later call that finds no flagged child leaves the
     * earlier value in place.
     */
    private Requirement defaultRequirement;
    /**
     * Used for every requirement that has no networkLoad child.
     */
    private final Percentage defaulNetworkLoad;
    private final WlanAdapterLookUp wlanAdapterLookUp;

    public RequirementsParser(Element rootElement, Percentage defaultNetworkLoad, WlanAdapterLookUp wlanAdapterLookUp) {
        this.rootElement = rootElement;
        this.defaulNetworkLoad = defaultNetworkLoad;
        this.wlanAdapterLookUp = wlanAdapterLookUp;
    }

    public List<Requirement> parseRequirements() {
        List<Requirement> parseResult = new ArrayList<>();
        // Every child is treated as a requirement, whatever its tag name.
        Elements requirementList = rootElement.getChildElements();
        for (int i = 0; i < requirementList.size(); i++) {
            Element element = requirementList.get(i);
            Requirement requirement = parseRequirement(element);
            parseResult.add(requirement);

            // Later flagged elements overwrite earlier ones, so the last one with default="true"
            // wins.
            if (defaultAttribute(element)) {
                defaultRequirement = requirement;
            }
        }
        return parseResult;
    }

    private Requirement parseRequirement(Element requirementElement) {
        String name = nameAttribute(requirementElement);
        Requirement requirement = new Requirement(name, parseCriteria(requirementElement));
        String idAttribute = requirementElement.getAttributeValue("id");
        if (idAttribute != null) {
            requirement.setId(new ID(Long.parseLong(idAttribute)));
        }
        requirement.setNetworkLoad(parseNetworkLoad(requirementElement));
        requirement.setAdapter(parseWlanAdapter(requirementElement));
        return requirement;
    }

    /**
     * With no adapter child the raw adapter is used. An adapter child without a name attribute is
     * rejected rather than falling back.
     */
    private WlanAdapter parseWlanAdapter(Element requirementElement) {
        Element adapterElement = requirementElement.getFirstChildElement("adapter");
        if (adapterElement != null) {
            String value = nameAttribute(adapterElement);
            if (value == null) {
                throw new RuntimeException("adapter name missing");
            }

            return wlanAdapterLookUp.findWithName(value);
        }

        return WlanAdapter.RAW_ADAPTER;
    }

    /**
     * Only a missing networkLoad element falls back to the constructor default. An element without
     * a value, or with text that Percentage.parse rejects, fails the whole parse with a
     * RuntimeException that keeps the parse error as its cause.
     */
    private Percentage parseNetworkLoad(Element requirementElement) {
        Element networkLoadElement = requirementElement.getFirstChildElement("networkLoad");
        if (networkLoadElement != null) {
            try {
                String value = networkLoadElement.getAttributeValue("value");
                if (value == null) {
                    throw new RuntimeException("networkLoad value missing");
                }

                return Percentage.parse(value);
            } catch (ParseException e) {
                throw new RuntimeException("networkLoad value", e);
            }
        }

        return defaulNetworkLoad;
    }

    private List<RequirementCriterion<?>> parseCriteria(Element requirementElement) {
        List<RequirementCriterion<?>> criteria = new ArrayList<>();
        // Only children named criterion are read here; the adapter and networkLoad children are
        // handled by their own methods.
        Elements criterionElements = requirementElement.getChildElements("criterion");
        for (int i = 0; i < criterionElements.size(); i++) {
            try {
                // Criteria of an unrecognised type, including one with no type attribute, are
                // skipped. Any other failure, such as a non-numeric value, still propagates.
                criteria.add(parseCriterion(criterionElements.get(i)));
            } catch (UnknownCriterionTypeException ignored) {
            }
        }
        return criteria;
    }

    private RequirementCriterion<?> parseCriterion(Element element) {
        // Type names must match exactly, in lower case with underscores, so "Signal_Strength"
        // falls into the unknown branch.
        String type = element.getAttributeValue("type");
        if ("signal_strength".equals(type)) {
            return parseSignalStrengthCriterion(element);
        } else if ("number_of_access_points".equals(type)) {
            return parseNumberOfAccessPointsCriterion(element);
        } else if ("signal_to_noise_ratio".equals(type)) {
            return parseSignalToNoiseRatioCriterion(element);
        } else if ("interference".equals(type)) {
            return parseInterferenceCriterion(element);
        } else if ("data_rate".equals(type)) {
            return parseDataRateCriterion(element);
        } else {
            throw new UnknownCriterionTypeException("unknown type: " + type);
        }
    }

    /**
     * Unchecked, so parseCriterion needs no throws clause. It is its own class so that
     * parseCriteria can skip unknown types without swallowing other runtime errors.
     */
    static class UnknownCriterionTypeException extends RuntimeException {
       private static final long serialVersionUID = 1L;

        public UnknownCriterionTypeException(String message) {
            super(message);
        }
    }

    private RequirementCriterion<?> parseDataRateCriterion(Element element) {
        DataRate value = parseDataRateValue(element);
        // The function attribute is upper-cased before FunctionType.valueOf, so "at_least" maps to
        // AT_LEAST. A missing attribute throws NullPointerException, and an unknown name throws
        // IllegalArgumentException.
        FunctionType function = FunctionType.valueOf(functionAttribute(element).toUpperCase());
        return new RequirementCriterion<DataRate>(new DataRateFunction(), DataRateLevelSpecification.create(function, value));
    }

    private RequirementCriterion<?> parseInterferenceCriterion(Element element) {
        return new RequirementCriterion<Power>(new InterferenceFunction(), parsePowerLevelSpecification(element));
    }

    private RequirementCriterion<Decibel> parseSignalToNoiseRatioCriterion(Element element) {
        return new RequirementCriterion<Decibel>(new SignalToNoiseRatioFunction(), parseSignalToNoiseRatioSpec(element));
    }

    private DataRate parseDataRateValue(Element parameterElement) {
        // The value is read as megabits per second, so value="54" gives
        // DataRate.megaBitsPerSecond(54.0).
        return DataRate.megaBitsPerSecond(doubleValueAttribute(parameterElement));
    }

    private DecibelLevelSpecification parseSignalToNoiseRatioSpec(Element element) {
        Decibel value = new Decibel(doubleValueAttribute(element));
        FunctionType function = FunctionType.valueOf(functionAttribute(element).toUpperCase());
        return DecibelLevelSpecification.create(function, value);
    }

    private RequirementCriterion<Power> parseSignalStrengthCriterion(Element criterionElement) {
        return new RequirementCriterion<Power>(new SignalStrengthFunction(), parsePowerLevelSpecification(criterionElement));
    }

    private RequirementCriterion<Integer> parseNumberOfAccessPointsCriterion(Element criterionElement) {
        return new RequirementCriterion<Integer>(parseNumberOfAccessPointsFunction(criterionElement), parseNumberOfAccessPointsSpec(criterionElement));
    }

    private NumberOfAccessPointsFunction parseNumberOfAccessPointsFunction(Element criterionElement) {
        // The threshold is taken from the first parameter child only. Later parameter children are
        // not read, and a criterion with none fails here.
        Element firstParameter = criterionElement.getChildElements("parameter").get(0);
        Power powerValue = parsePowerValue(firstParameter);
        // The parameter must use the AT_LEAST function. Any other function is rejected with
        // IllegalArgumentException.
        if (!"AT_LEAST".equals(functionAttribute(firstParameter).toUpperCase())) {
            throw new IllegalArgumentException("false assumption: we have upper bounds for signal strengths here");
        }
        return new NumberOfAccessPointsFunction(powerValue);
    }

    private CriterionSpecification<Integer> parseNumberOfAccessPointsSpec(Element criterionElement) {
        // The count and its comparison come from the criterion element itself, while the power
        // threshold came from its parameter child, for example value="2" with a parameter
        // value="-67" function="at_least".
        int value = integerValueAttribute(criterionElement);
        FunctionType functionType = FunctionType.valueOf(functionAttribute(criterionElement).toUpperCase());
        return AccessPointCountSpecification.create(functionType, value);
    }

    private PowerLevelSpecification parsePowerLevelSpecification(Element criterionElement) {
        Power powerValue = parsePowerValue(criterionElement);
        FunctionType function = FunctionType.valueOf(functionAttribute(criterionElement).toUpperCase());
        return PowerLevelSpecification.create(powerValue, function);
    }

    private int integerValueAttribute(Element element) {
        // Integer.valueOf throws NumberFormatException when the value is missing or is not an
        // integer.
        return Integer.valueOf(element.getAttributeValue("value")).intValue();
    }

    private double doubleValueAttribute(Element element) {
        // A missing value makes Double.valueOf throw NullPointerException.
        return Double.valueOf(element.getAttributeValue("value")).doubleValue();
    }

    private String nameAttribute(Element element) {
        return element.getAttributeValue("name");
    }

    private String functionAttribute(Element element) {
        return element.getAttributeValue("function");
    }

    private boolean defaultAttribute(Element element) {
        return Boolean.parseBoolean(element.getAttributeValue("default"));
    }

    private Power parsePowerValue(Element element) {
        // Power is parsed as a whole number of dBm, so "-67" gives Power.dBm(-67) and a decimal
        // such as "-67.5" throws NumberFormatException.
        return Power.dBm(Integer.valueOf(element.getAttributeValue("value")).intValue());
    }

    /**
     * False before parseRequirements has run, or when no child was flagged as default.
     */
    public boolean hasDefault() {
        return defaultRequirement != null;
    }

    public Requirement getDefaultRequirement() {
        return defaultRequirement;
    }
}
