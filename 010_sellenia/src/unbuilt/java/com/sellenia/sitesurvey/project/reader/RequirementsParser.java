/*
 * Turns the child elements of a requirements XML element into Requirement objects, each with a
 * localizable name, an optional id, a network load, a WLAN adapter, a noise type and a list of
 * criteria. parseRequirements walks the children in order and remembers the last one marked
 * default, which hasDefault and getDefaultRequirement then report, so those two mean something
 * only after parseRequirements has run. Criteria come from two passes over the same criterion
 * elements. The first pass handles signal, access point count, signal to noise, interference and
 * data rate types. The second handles ping round trip and composite packet loss, which sit in a
 * nested ping element in the older layout.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.requirements.AccessPointCountSpecification;
import com.sellenia.sitesurvey.model.requirements.CompositePacketLossRequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.DataRateFunction;
import com.sellenia.sitesurvey.model.requirements.DataRateLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.DecibelLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.InterferenceFunction;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.PowerLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.model.requirements.SignalToNoiseRatioFunction;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLossFunction;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLossSpecification;
import com.sellenia.sitesurvey.model.requirements.ping.PacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossSpecification;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.survey.physics.Decibel;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.DataRate;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import nu.xom.Element;
import nu.xom.Elements;

public class RequirementsParser {
    private final Element rootElement;
    /**
     * Set as a side effect of parseRequirements. It stays null when no child has default="true",
     * and a later default child replaces an earlier one.
     */
    private Requirement defaultRequirement;
    /**
     * Used for every requirement that has no networkLoad child.
     */
    private final Percentage defaulNetworkLoad;
    private final WlanAdapterLookUp wlanAdapterLookUp;
    /**
     * Supplies display names for requirements whose name carries a key; see makeNameForKey.
     */
    private final ResourceBundle requirementBundle;

    /**
     * With the empty bundle, every keyed name falls back to its name attribute, or to the key
     * itself when that attribute is absent.
     */
    public RequirementsParser(Element rootElement,
                              Percentage defaultNetworkLoad,
                              WlanAdapterLookUp wlanAdapterLookUp) {
        this(rootElement, defaultNetworkLoad, wlanAdapterLookUp, emptyResourceBundle());
    }

    public RequirementsParser(Element rootElement,
                              Percentage defaultNetworkLoad,
                              WlanAdapterLookUp wlanAdapterLookUp,
                              ResourceBundle requirementBundle) {
        this.rootElement = rootElement;
        this.defaulNetworkLoad = defaultNetworkLoad;
        this.wlanAdapterLookUp = wlanAdapterLookUp;
        this.requirementBundle = requirementBundle;
    }

    /**
     * Each child element is treated as a requirement whatever its tag name. Example: three
     * children where the first and third carry default="true" give a list of three, with the third
     * as default. A parse failure in any child propagates and aborts the whole call.
     */
    public List<Requirement> parseRequirements() {
        List<Requirement> parseResult = new ArrayList<>();
        Elements requirementList = rootElement.getChildElements();
        for (int i = 0; i < requirementList.size(); i++) {
            Element element = requirementList.get(i);
            Requirement requirement = parseRequirement(element);
            parseResult.add(requirement);
            if (defaultAttribute(element)) {
                defaultRequirement = requirement;
            }
        }
        return parseResult;
    }

    /**
     * The id attribute is optional, but when present it must be a decimal long or Long.parseLong
     * throws NumberFormatException. Network load, adapter and noise type each fall back to a
     * default when their child element is absent.
     */
    private Requirement parseRequirement(Element requirementElement) {
        LocalizableName name = localizedNameAttribute(requirementElement);
        Requirement requirement = new Requirement(name, parseCriteria(requirementElement));
        String idAttribute = requirementElement.getAttributeValue("id");
        if (idAttribute != null) {
            requirement.setId(new ID(Long.parseLong(idAttribute)));
        }
        requirement.setNetworkLoad(parseNetworkLoad(requirementElement));
        requirement.setAdapter(parseWlanAdapter(requirementElement));
        requirement.setNoiseType(parseNoiseType(requirementElement));
        return requirement;
    }

    /**
     * Exactly one noiseType child is needed to read its value attribute; none, or two or more, all
     * give the default noise type.
     */
    private NoiseType parseNoiseType(Element requirementElement) {
        Elements childElements = requirementElement.getChildElements("noiseType");
        if (childElements.size() == 1) {
            Element element = childElements.get(0);
            return NoiseType.fromSerializableName(element.getAttributeValue("value"));
        }
        return Requirement.DEFAULT_NOISE_TYPE;
    }

    /**
     * An adapter element without a name attribute is an error rather than a reason to use the
     * default; only a missing adapter element yields Requirement.DEFAULT_ADAPTER.
     */
    private WlanAdapter parseWlanAdapter(Element requirementElement) {
        Element adapterElement = requirementElement.getFirstChildElement("adapter");
        if (adapterElement != null) {
            String value = nameAttribute(adapterElement);
            if (value == null)
                throw new RuntimeException("adapter name missing");
            return wlanAdapterLookUp.findWithName(value);
        }
        return Requirement.DEFAULT_ADAPTER;
    }

    /**
     * A missing value attribute throws directly, outside the ParseException handler. A text
     * Percentage.parse rejects is rethrown unchecked with the ParseException kept as its cause.
     */
    private Percentage parseNetworkLoad(Element requirementElement) {
        Element networkLoadElement = requirementElement.getFirstChildElement("networkLoad");
        if (networkLoadElement != null) {
            try {
                String value = networkLoadElement.getAttributeValue("value");
                if (value == null)
                    throw new RuntimeException("networkLoad value missing");
                return Percentage.parse(value);
            } catch (ParseException e) {
                throw new RuntimeException("networkLoad value", e);
            }
        }
        return defaulNetworkLoad;
    }

    /**
     * Resulting order is non-ping criteria in document order, then round trip time criteria, then
     * composite packet loss criteria. The first loop drops UnknownCriterionTypeException silently
     * because ping_rtt criteria share the criterion tag and are picked up by the second pass;
     * other errors, such as a malformed number, still propagate.
     */
    private List<RequirementCriterion<?>> parseCriteria(Element requirementElement) {
        List<RequirementCriterion<?>> criteria = new ArrayList<>();
        Elements criterionElements = requirementElement.getChildElements("criterion");
        for (int i = 0; i < criterionElements.size(); i++) {
            try {
                criteria.add(parseCriterion(criterionElements.get(i)));
            } catch (UnknownCriterionTypeException e) {
                // ignore
            }
        }
        // When a ping child exists, ping criteria are read only from it, so a ping_rtt criterion
        // placed directly under the requirement is then dropped.
        if (isBackwardCompatibleRequirementsFormat(requirementElement)) {
            parsePingCriteriaInto(criteria, requirementElement.getFirstChildElement("ping"));
        } else {
            parsePingCriteriaInto(criteria, requirementElement);
        }
        return criteria;
    }

    private boolean isBackwardCompatibleRequirementsFormat(Element requirementElement) {
        // The presence of any ping child marks the older layout.
        return requirementElement.getFirstChildElement("ping") != null;
    }

    private void parsePingCriteriaInto(List<RequirementCriterion<?>> criteria, Element root) {
        // Only ping_rtt criterion children and compositeCriterion children produce anything here.
        Elements criteriaElements = root.getChildElements("criterion");
        for (int i = 0; i < criteriaElements.size(); i++) {
            parsePingCriterionInto(criteria, criteriaElements.get(i));
        }
        Elements compositeCriterionElements = root.getChildElements("compositeCriterion");
        for (int i = 0; i < compositeCriterionElements.size(); i++) {
            parseCompositeCriterionInto(criteria, compositeCriterionElements.get(i));
        }
    }

    private void parsePingCriterionInto(List<RequirementCriterion<?>> criteria, Element element) {
        String type = element.getAttributeValue("type");
        // Any other type, including a missing one, is ignored, since parseCriterion already
        // handled or rejected it.
        if ("ping_rtt".equals(type))
            criteria.add(parsePingRttCriterion(element));
    }

    private void parseCompositeCriterionInto(List<RequirementCriterion<?>> criteria,
                                             Element element) {
        parsePingPacketLossCriterionsInto(criteria, element);
    }

    private RequirementCriterion<?> parseCriterion(Element element) {
        // Matching is exact and case-sensitive; a missing type attribute ends in the message
        // "unknown type: null".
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

    private void parsePingPacketLossCriterionsInto(List<RequirementCriterion<?>> criteria,
                                                   Element compositeElement) {
        // Builds one composite criterion from a relative and an absolute packet loss child of the
        // composite element. Example: a relative child with value 2.5 and an absolute child with
        // value 3, both with valid function attributes, plus
        // activeCriterion="relative_ping_packet_loss", give a composite whose active part is the
        // relative one.
        Elements childElements = compositeElement.getChildElements();
        RequirementCriterion<RelativePacketLoss> relativePacketLossCriterion = null;
        RequirementCriterion<AbsolutePacketLoss> absolutePacketLossCriterion = null;
        RequirementCriterion<? extends PacketLoss> active = null;
        for (int i = 0; i < childElements.size(); i++) {
            Element child = childElements.get(i);
            String type = child.getAttributeValue("type");
            String valueString = child.getAttributeValue("value");
            // The function is read before the type check. Every child, even one of another type,
            // therefore needs a function naming a FunctionType constant in any letter case;
            // otherwise valueOf throws, or a missing attribute causes a NullPointerException.
            FunctionType functionType = FunctionType.valueOf(functionAttribute(child).toUpperCase());
            // If the same type appears twice, the later child replaces the earlier one.
            if ("relative_ping_packet_loss".equals(type)) {
                // Relative loss is parsed as a double and absolute loss as an integer, so a value
                // like 2.5 is accepted only for the relative type.
                relativePacketLossCriterion = new RequirementCriterion<>(
                        new RelativePacketLossFunction(),
                        RelativePacketLossSpecification.create(new RelativePacketLoss(Double.valueOf(valueString)),
                                functionType));
            } else if ("absolute_ping_packet_loss".equals(type)) {
                absolutePacketLossCriterion = new RequirementCriterion<>(
                        new AbsolutePacketLossFunction(),
                        AbsolutePacketLossSpecification.create(new AbsolutePacketLoss(Integer.valueOf(valueString)),
                                functionType));
            }
        }
        // Both parts are required; if either is missing, the composite is dropped silently and
        // nothing is added.
        if (relativePacketLossCriterion == null || absolutePacketLossCriterion == null) {
            return;
        }
        // Only the exact value relative_ping_packet_loss selects the relative part; any other
        // value, or no attribute, makes the absolute part active.
        if ("relative_ping_packet_loss".equals(compositeElement.getAttributeValue("activeCriterion"))) {
            active = relativePacketLossCriterion;
        } else {
            active = absolutePacketLossCriterion;
        }
        criteria.add(new CompositePacketLossRequirementCriterion(
                relativePacketLossCriterion, absolutePacketLossCriterion, active));

    }

    private RequirementCriterion<?> parsePingRttCriterion(Element element) {
        // The value attribute is in milliseconds; for example, value="20.5" gives a 20.5 ms round
        // trip threshold.
        DefaultRoundTripTime rtt = DefaultRoundTripTime.fromMillis(Double.valueOf(element.getAttributeValue("value")));
        FunctionType function = FunctionType.valueOf(functionAttribute(element).toUpperCase());
        return new RequirementCriterion<>(new RoundTripTimeFunction(),
                RoundTripTimeSpecification.create(rtt, function));
    }

    private RequirementCriterion<?> parseDataRateCriterion(Element element) {
        // The value attribute is read through DataRate.megaBitsPerSecond, so value="54" becomes 54
        // Mbit/s.
        DataRate value = parseDataRateValue(element);
        FunctionType function = FunctionType.valueOf(functionAttribute(element).toUpperCase());
        return new RequirementCriterion<>(new DataRateFunction(),
                DataRateLevelSpecification.create(function, value));
    }

    private RequirementCriterion<?> parseInterferenceCriterion(Element element) {
        // Reads the same whole-dBm value and function attributes as a signal strength criterion;
        // only the function object differs.
        return new RequirementCriterion<>(new InterferenceFunction(),
                parsePowerLevelSpecification(element));
    }

    private RequirementCriterion<Decibel> parseSignalToNoiseRatioCriterion(Element element) {
        return new RequirementCriterion<>(new SignalToNoiseRatioFunction(),
                parseSignalToNoiseRatioSpec(element));
    }

    private DataRate parseDataRateValue(Element parameterElement) {
        return DataRate.megaBitsPerSecond(doubleValueAttribute(parameterElement));
    }

    private DecibelLevelSpecification parseSignalToNoiseRatioSpec(Element element) {
        // Unlike power values, this decibel value may carry a fraction.
        Decibel value = new Decibel(doubleValueAttribute(element));
        FunctionType function = FunctionType.valueOf(functionAttribute(element).toUpperCase());
        return DecibelLevelSpecification.create(function, value);
    }

    private RequirementCriterion<Power> parseSignalStrengthCriterion(Element criterionElement) {
        return new RequirementCriterion<>(new SignalStrengthFunction(),
                parsePowerLevelSpecification(criterionElement));
    }

    private RequirementCriterion<Integer> parseNumberOfAccessPointsCriterion(Element criterionElement) {
        // Combines a power threshold from the first parameter child with a count condition from
        // the criterion's own value and function attributes. Example: value="2"
        // function="at_least" with a first parameter value="-75" function="at_least" gives a
        // function built on -75 dBm and a specification requiring at least 2.
        return new RequirementCriterion<>(parseNumberOfAccessPointsFunction(criterionElement),
                parseNumberOfAccessPointsSpec(criterionElement));
    }

    private NumberOfAccessPointsFunction parseNumberOfAccessPointsFunction(Element criterionElement) {
        // Only the first parameter child is read, and at least one must exist.
        Element firstParameter = criterionElement.getChildElements("parameter").get(0);
        Power powerValue = parsePowerValue(firstParameter);
        // The threshold function must be at_least in any letter case; any other value throws, and
        // a missing function attribute causes a NullPointerException.
        if (!"AT_LEAST".equals(functionAttribute(firstParameter).toUpperCase())) {
            throw new IllegalArgumentException("at most function for signal strength");
        }
        return new NumberOfAccessPointsFunction(powerValue);
    }

    private CriterionSpecification<Integer> parseNumberOfAccessPointsSpec(Element criterionElement) {
        // The count must be a whole number, and the function is upper-cased before it is matched
        // against the FunctionType constants.
        int value = integerValueAttribute(criterionElement);
        FunctionType functionType =
                FunctionType.valueOf(functionAttribute(criterionElement).toUpperCase());
        return AccessPointCountSpecification.create(functionType, value);
    }

    private PowerLevelSpecification parsePowerLevelSpecification(Element criterionElement) {
        // Shared by signal strength and interference criteria.
        Power powerValue = parsePowerValue(criterionElement);
        FunctionType function = FunctionType.valueOf(functionAttribute(criterionElement).toUpperCase());
        return PowerLevelSpecification.create(powerValue, function);
    }

    private int integerValueAttribute(Element element) {
        // A missing or non-integer value makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(element.getAttributeValue("value"));
    }

    private double doubleValueAttribute(Element element) {
        // A missing value makes Double.valueOf throw NullPointerException, and non-numeric text
        // makes it throw NumberFormatException.
        return Double.valueOf(element.getAttributeValue("value"));
    }

    private LocalizableName localizedNameAttribute(Element element) {
        String key = element.getAttributeValue("key");
        String name = element.getAttributeValue("name");
        // Without a key, the name attribute is used as it is, even when absent; with a key, the
        // display text comes from makeNameForKey.
        return key == null ? LocalizableName.nonLocalizedName(name) :
                new LocalizableName(key, makeNameForKey(key, name));
    }

    /**
     * Lookup order is the bundle entry, then the name attribute, then the key. Example: key
     * "office" is missing from the bundle and name is "Main office", giving "Main office"; with no
     * name attribute the result is "office".
     */
    private String makeNameForKey(String key, String name) {
        try {
            return requirementBundle.getString(key);
        } catch (MissingResourceException e) {
            // ignore, case below
        }
        return (name != null) ? name : key;
    }

    private String nameAttribute(Element element) {
        return element.getAttributeValue("name");
    }

    private String functionAttribute(Element element) {
        return element.getAttributeValue("function");
    }

    private boolean defaultAttribute(Element element) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing
        // attribute counts as false.
        return Boolean.parseBoolean(element.getAttributeValue("default"));
    }

    private Power parsePowerValue(Element element) {
        // Power values must be whole dBm numbers; "-67.5" throws NumberFormatException.
        return Power.dBm(Integer.valueOf(element.getAttributeValue("value")).intValue());
    }

    public boolean hasDefault() {
        // False until a parsed child has been marked default; later parseRequirements calls never
        // clear an earlier default.
        return defaultRequirement != null;
    }

    public Requirement getDefaultRequirement() {
        return defaultRequirement;
    }

    private static PropertyResourceBundle emptyResourceBundle() {
        try {
            // The stream reports end of data on its first read, so the bundle holds no keys and
            // every getString call throws MissingResourceException. This read never throws, so the
            // declared IOException is only turned into an IllegalStateException.
            InputStream emptyInputStream = new InputStream() {
                @Override
                public int read() throws IOException {
                    return -1;
                }
            };
            return new PropertyResourceBundle(emptyInputStream);
        } catch (IOException e) {
            throw new IllegalStateException("internal error");
        }
    }
}
