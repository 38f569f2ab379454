/*
 * Reads requirement definitions from a XOM element tree into Requirement objects.
 * parseRequirements treats every child of the root as a requirement and builds each one through
 * parseRequirement. It also records the last requirement marked default in a field that hasDefault
 * and getDefaultRequirement read, so those two are only meaningful after parseRequirements has
 * run. Criteria come from "criterion" children dispatched on their type attribute. Ping round-trip
 * and packet-loss criteria are added afterwards, read either from "ping" groups in the older
 * layout or directly from the requirement element. Most leaf helpers read a "value" attribute and
 * a "function" attribute, and the function name is upper-cased into a FunctionType constant.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.requirements.AccessPointCountSpecification;
import com.sellenia.sitesurvey.model.requirements.ChannelOverlapFunction;
import com.sellenia.sitesurvey.model.requirements.CriterionSpecification;
import com.sellenia.sitesurvey.model.requirements.DataRateFunction;
import com.sellenia.sitesurvey.model.requirements.DataRateLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.DecibelLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.InterferenceFunction;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.PowerLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.RadioCountSpecification;
import com.sellenia.sitesurvey.model.requirements.Requirement;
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
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

import org.apache.log4j.Logger;

public class RequirementsParser {
	
	/**
	 * Used only to report the number-of-access-points conversion in optionalConvertNumAps.
	 */
	private static final Logger LOGGER = Logger.getLogger(RequirementsParser.class);

	/**
	 * Key prefix passed to ProjectXmlParserUtil.createLocalizedName when each requirement's name
	 * is built.
	 */
	public static final String REQUIREMENTS_LOCALISATION_PREFIX = "Requirements.";

	private final Element rootElement;
	/**
	 * Set by parseRequirements to the last element flagged default="true". It stays null until
	 * such an element has been parsed.
	 */
	private Requirement defaultRequirement;
	private final WlanAdapterLookUp wlanAdapterLookUp;
	
	public RequirementsParser(Element rootElement, WlanAdapterLookUp wlanAdapterLookUp) {
		this.rootElement = rootElement;
		this.wlanAdapterLookUp = wlanAdapterLookUp;
	}

	public List<Requirement> parseRequirements() {
		List<Requirement> parseResult = new ArrayList<Requirement>();
		
		// getChildElements() without a name returns all child elements, so every child of the root
		// is parsed as a requirement, whatever its tag.
		Elements requirementList = rootElement.getChildElements();
		for (int i = 0; i < requirementList.size(); i++) {
			Element element = requirementList.get(i);
			Requirement requirement = parseRequirement(element);
			parseResult.add(requirement);
			// Boolean.parseBoolean yields false for a missing attribute or anything other than
			// "true" in any case. If several requirements are flagged, each gets setDefault(true),
			// but the field keeps only the last.
			if (defaultAttribute(element)) {
				requirement.setDefault(true);
				defaultRequirement = requirement;
			}
		}
		return parseResult;
	}

	/**
	 * Criteria are parsed before the Requirement is constructed, so a failing criterion (for
	 * example a non-numeric value) aborts the whole requirement. Adapter and noise type fall back
	 * to Requirement defaults when their elements are absent.
	 */
	public Requirement parseRequirement(Element requirementElement) {
		LocalizableName name = ProjectXmlParserUtil.createLocalizedName(requirementElement, REQUIREMENTS_LOCALISATION_PREFIX);
		Requirement requirement = new Requirement(AttributeParsers.idFrom(requirementElement, true), name, parseCriteria(requirementElement));
		requirement.setLegacyId(AttributeParsers.legacyIdFrom(requirementElement) );
		requirement.setAdapter(parseWlanAdapter(requirementElement));
		requirement.setNoiseType(parseNoiseType(requirementElement));
		return requirement;
	}

	private NoiseType parseNoiseType(Element requirementElement) {
		Elements childElements = requirementElement.getChildElements("noiseType");
		// Only exactly one noiseType child is honoured; zero or several fall back to
		// Requirement.DEFAULT_NOISE_TYPE.
		if (childElements.size() == 1) {
			Element element = childElements.get(0);
			return NoiseType.fromSerializableName(element.getAttributeValue("value"));
		}
		return Requirement.DEFAULT_NOISE_TYPE;
	}

	/**
	 * The adapter child is optional. When it is present, its decoded name must be non-null, and
	 * whatever findWithName returns is used unchanged.
	 */
	private WlanAdapter parseWlanAdapter(Element requirementElement) {
		Element adapterElement = requirementElement.getFirstChildElement("adapter");
		if (adapterElement != null) {
			String value = AttributeParsers.xmlDecode(nameAttribute(adapterElement));
			if (value == null) {
				throw new RuntimeException("adapter name missing");
			}
			return wlanAdapterLookUp.findWithName(value);
		}
		return Requirement.DEFAULT_ADAPTER;
	}

	/**
	 * UnknownCriterionTypeException is swallowed so that types parseCriterion does not handle,
	 * such as ping_rtt, do not abort the requirement. Direct ping_rtt criteria are picked up again
	 * by parsePingCriteriaInto below. Other parse errors, such as NumberFormatException or
	 * IllegalArgumentException, still propagate.
	 */
	private List<RequirementCriterion<?>> parseCriteria(Element requirementElement) {
		List<RequirementCriterion<?>> criteria = new ArrayList<RequirementCriterion<?>>();
		Elements criterionElements = requirementElement.getChildElements("criterion");
		for (int i = 0; i < criterionElements.size(); i++) {
			try {
				criteria.add(parseCriterion(criterionElements.get(i)));
			}
            catch (UnknownCriterionTypeException e) {
            	// Ignore
            }
		}
		// The earlier format had a separate group for ping criteria; read the ping criteria from that group if present.
		if (isBackwardCompatibleRequirementsFormat(requirementElement)) {
			// Every ping group is scanned, in document order, and its ping criteria are appended
			// after the radio criteria.
			Elements pingElements = requirementElement.getChildElements("ping");
			for (int i = 0; i < pingElements.size(); i++) {
				parsePingCriteriaInto(criteria, pingElements.get(i));
			}
		} else {
			// Found criterion and compositeCriterion tags directly under the requirement
			parsePingCriteriaInto(criteria, requirementElement);
		}

		return criteria;
	}

	private boolean isBackwardCompatibleRequirementsFormat(Element requirementElement) {
		// The presence of any ping child selects the older layout. In that case, criterion
		// elements placed directly under the requirement are not re-read for ping types.
		return requirementElement.getFirstChildElement("ping") != null;
	}

	/**
	 * Plain criterion elements are processed first and composite ones second, so round-trip-time
	 * criteria from one root always precede its packet-loss criterion in the list.
	 */
	private void parsePingCriteriaInto(List<RequirementCriterion<?>> criteria, Element root) {
		Elements criteriaElements = root.getChildElements("criterion");
		for (int i = 0; i < criteriaElements.size(); i++) {
			parsePingCriterionInto(criteria, criteriaElements.get(i));
		}

		Elements compositeCriterionElements = root.getChildElements("compositeCriterion");
		for (int i = 0; i < compositeCriterionElements.size(); i++) {
			parseCompositeCriterionInto(criteria, compositeCriterionElements.get(i));
		}
	}

	/**
	 * Only ping_rtt is handled here; every other type is ignored silently because parseCriterion
	 * has already handled or skipped it.
	 */
	private void parsePingCriterionInto(List<RequirementCriterion<?>> criteria, Element element) {
		String type = element.getAttributeValue("type");
		if ("ping_rtt".equals(type)) {
			criteria.add(parsePingRttCriterion(element));
		}
	}

	/**
	 * A composite criterion contributes at most one packet-loss criterion and nothing else.
	 */
	private void parseCompositeCriterionInto(List<RequirementCriterion<?>> criteria, Element element) {
		parsePingPacketLossCriterionsInto(criteria, element);
	}

	/**
	 * A missing type attribute reaches the final throw as "unknown type: null", which
	 * parseCriteria catches and ignores.
	 */
	private RequirementCriterion<?> parseCriterion(Element element) {
		String type = element.getAttributeValue("type");
		if ("signal_strength".equals(type)) {
			return parseSignalStrengthCriterion(element);
		}
		else if ("secondary_signal_strength".equals(type)) {
			return parseSecondarySignalStrengthCriterion(element);
		}
		else if ("tertiary_signal_strength".equals(type)) {
			return parseTertiarySignalStrengthCriterion(element);
		}
		else if ("number_of_access_points".equals(type)) {
			// Number-of-access-points criteria are passed through optionalConvertNumAps before
			// being returned.
			return optionalConvertNumAps(parseNumberOfAccessPointsCriterion(element));
		}
		else if ("signal_to_noise_ratio".equals(type)) {
			return parseSignalToNoiseRatioCriterion(element);
		}
		else if ("interference".equals(type)) {
			return parseInterferenceCriterion(element);
		}
		else if ("data_rate".equals(type)) {
			return parseDataRateCriterion(element);
		}
		else if ("channel_overlap".equals(type)) {
			return parseChannelOverlapCriterion(element);
		}
		throw new UnknownCriterionTypeException("unknown type: " + type);
	}
	
	/**
	 * The casts require an AccessPointCountSpecification and a NumberOfAccessPointsFunction;
	 * anything else throws ClassCastException. Only the count value 2.0 triggers conversion, and
	 * the count's FunctionType is not consulted. Example: count 2 with a -67 dBm threshold becomes
	 * secondary signal strength at least -67 dBm. The result always uses IEEE802_11 and
	 * FrequencyBand.UNKNOWN, whatever the original criterion carried.
	 */
	public static RequirementCriterion<?> optionalConvertNumAps(RequirementCriterion<Integer> numberOfAccessPointsCriterion) {
		AccessPointCountSpecification apCountSpec = (AccessPointCountSpecification)numberOfAccessPointsCriterion.getCriterionSpecification();
		NumberOfAccessPointsFunction function = (NumberOfAccessPointsFunction)numberOfAccessPointsCriterion.getMeasurementListFunction();
		
		// Convert 2 APs to secondary signal strength
		if (apCountSpec.valueAsDouble() == 2.0) {
			LOGGER.info("Converting number of APs = 2 with " + function.getPowerLimitDBm() + " dBm requirement to secondary signal strength with " + function.getPowerLimitDBm() + " dBm requirement");
			return new RequirementCriterion<>(
					new SecondarySignalStrengthFunction(),
					PowerLevelSpecification.create(Power.dBm(function.getPowerLimitDBm()), FunctionType.AT_LEAST),
					RadioTechnology.IEEE802_11,
					FrequencyBand.UNKNOWN);
		} else {
			return numberOfAccessPointsCriterion;
		}
	}

	/**
	 * Every child must carry a function attribute, whatever its type, because that attribute is
	 * upper-cased before the type check. If several children are relative_ping_packet_loss, the
	 * last one wins; if there are none, nothing is added. Example: value="5" function="at_most"
	 * gives RelativePacketLoss(5.0) with AT_MOST.
	 */
	private void parsePingPacketLossCriterionsInto(List<RequirementCriterion<?>> criteria, Element compositeElement) {
		Elements childElements = compositeElement.getChildElements();

		RequirementCriterion<RelativePacketLoss> relativePacketLossCriterion = null;

		for (int i = 0; i < childElements.size(); i++) {
			Element child = childElements.get(i);
			String type = child.getAttributeValue("type");
			String valueString = child.getAttributeValue("value");
			FunctionType functionType = FunctionType.valueOf(functionAttribute(child).toUpperCase());
			if ("relative_ping_packet_loss".equals(type)) {
				relativePacketLossCriterion = new RequirementCriterion<>(
					new RelativePacketLossFunction(),
					RelativePacketLossSpecification.create(new RelativePacketLoss(Double.valueOf(valueString).doubleValue()), functionType),
					parseRadioTechnology(child),
					parseFrequencyBand(child));
			}
		}

		if (relativePacketLossCriterion == null) {
			return;
		}

		criteria.add(relativePacketLossCriterion);
	}

	private RequirementCriterion<?> parsePingRttCriterion(Element element) {

		// The value is read as a double in milliseconds, so value="12.5" gives a 12.5 ms
		// round-trip time.
		DefaultRoundTripTime rtt = DefaultRoundTripTime.fromMillis(Double.valueOf(element.getAttributeValue("value")));

		FunctionType function = FunctionType.valueOf(functionAttribute(element).toUpperCase());

		return new RequirementCriterion<>(
				new RoundTripTimeFunction(),
				RoundTripTimeSpecification.create(rtt, function),
				parseRadioTechnology(element),
				parseFrequencyBand(element));
	}


	/**
	 * The value is taken as megabits per second, for example value="54" gives 54 Mbit/s, and is
	 * compared using the function attribute.
	 */
	private RequirementCriterion<?> parseDataRateCriterion(Element element) {
		DataRate value = parseDataRateValue(element);
		FunctionType function = FunctionType.valueOf(functionAttribute(element).toUpperCase());

		return new RequirementCriterion<>(
			new DataRateFunction(),
			DataRateLevelSpecification.create(function, value),
			parseRadioTechnology(element),
			parseFrequencyBand(element));
	}
	
	/**
	 * The threshold is an integer dBm power level, parsed the same way as for the signal-strength
	 * criteria.
	 */
	private RequirementCriterion<?> parseInterferenceCriterion(Element element) {
		return new RequirementCriterion<>(
			new InterferenceFunction(),
			parsePowerLevelSpecification(element),
			parseRadioTechnology(element),
			parseFrequencyBand(element));
	}

	/**
	 * Unlike power criteria, the SNR value is parsed as a double, so value="20.5" is accepted as
	 * 20.5 dB.
	 */
	private RequirementCriterion<Decibel> parseSignalToNoiseRatioCriterion(Element element) {
		return new RequirementCriterion<>(
				new SignalToNoiseRatioFunction(),
				parseSignalToNoiseRatioSpec(element),
				parseRadioTechnology(element),
				parseFrequencyBand(element));
	}
	
	private DataRate parseDataRateValue(Element parameterElement) {
		return DataRate.megaBitsPerSecond(doubleValueAttribute(parameterElement));
	}
	
	private DecibelLevelSpecification parseSignalToNoiseRatioSpec(Element element) {
		Decibel value = Decibel.valueOf(doubleValueAttribute(element));
		FunctionType function = FunctionType.valueOf(functionAttribute(element).toUpperCase());
		return DecibelLevelSpecification.create(function, value);
	}

	private RequirementCriterion<Power> parseSignalStrengthCriterion(Element criterionElement) {
		return new RequirementCriterion<>(
				new SignalStrengthFunction(), 
				parsePowerLevelSpecification(criterionElement),
				parseRadioTechnology(criterionElement),
				parseFrequencyBand(criterionElement));
	}

	private RequirementCriterion<Power> parseSecondarySignalStrengthCriterion(Element criterionElement) {
		return new RequirementCriterion<>(
				new SecondarySignalStrengthFunction(), 
				parsePowerLevelSpecification(criterionElement),
				parseRadioTechnology(criterionElement),
				parseFrequencyBand(criterionElement));
	}

	private RequirementCriterion<Power> parseTertiarySignalStrengthCriterion(Element criterionElement) {
		return new RequirementCriterion<>(
				new TertiarySignalStrengthFunction(), 
				parsePowerLevelSpecification(criterionElement),
				parseRadioTechnology(criterionElement),
				parseFrequencyBand(criterionElement));
	}

	private RequirementCriterion<Integer> parseChannelOverlapCriterion(Element criterionElement) {
		return new RequirementCriterion<>(
				parseChannelOverlapFunction(criterionElement), 
				parseRadioCountSpecification(criterionElement),
				parseRadioTechnology(criterionElement),
				parseFrequencyBand(criterionElement));
	}

	private RequirementCriterion<Integer> parseNumberOfAccessPointsCriterion(Element criterionElement) {
		return new RequirementCriterion<>(
				parseNumberOfAccessPointsFunction(criterionElement), 
				parseNumberOfAccessPointsSpec(criterionElement),
				parseRadioTechnology(criterionElement),
				parseFrequencyBand(criterionElement));
	}

	/**
	 * The power threshold comes from the first "parameter" child; with no such child, get(0)
	 * throws IndexOutOfBoundsException. That parameter's function must be at_least in any case, or
	 * IllegalArgumentException is thrown. Example: a parameter with value="-75" and
	 * function="at_least" gives ChannelOverlapFunction at -75 dBm, while the criterion's own value
	 * is the radio count.
	 */
	private ChannelOverlapFunction parseChannelOverlapFunction(Element criterionElement) {
		Element firstParameter = criterionElement.getChildElements("parameter").get(0);
		Power powerValue = parsePowerValue(firstParameter);
		if (!"AT_LEAST".equals(functionAttribute(firstParameter).toUpperCase())) {
			throw new IllegalArgumentException("at most function for signal strength");
		}
		return new ChannelOverlapFunction(powerValue);
	}

	/**
	 * This follows the same rules as parseChannelOverlapFunction: the first parameter must exist
	 * and be at_least, and it supplies the signal level an access point must reach to be counted.
	 */
	private NumberOfAccessPointsFunction parseNumberOfAccessPointsFunction(Element criterionElement) {
		Element firstParameter = criterionElement.getChildElements("parameter").get(0);
		Power powerValue = parsePowerValue(firstParameter);
		if (!"AT_LEAST".equals(functionAttribute(firstParameter).toUpperCase())) {
			throw new IllegalArgumentException("at most function for signal strength");
		}
		return new NumberOfAccessPointsFunction(powerValue);
	}

	/**
	 * The count is the criterion's own integer value attribute, for example value="3" with
	 * function="at_least".
	 */
	private CriterionSpecification<Integer> parseNumberOfAccessPointsSpec(Element criterionElement) {
		int value = integerValueAttribute(criterionElement);
		FunctionType functionType = FunctionType.valueOf(functionAttribute(criterionElement).toUpperCase());
		return AccessPointCountSpecification.create(functionType, value);
	}

	/**
	 * The value must be an integer string, because parsePowerValue uses Integer.valueOf; "-67"
	 * gives -67 dBm, while "-67.5" throws NumberFormatException.
	 */
	private PowerLevelSpecification parsePowerLevelSpecification(Element criterionElement) {
		Power powerValue = parsePowerValue(criterionElement);
		FunctionType function = FunctionType.valueOf(functionAttribute(criterionElement).toUpperCase());
		return PowerLevelSpecification.create(powerValue, function);
	}

	private RadioCountSpecification parseRadioCountSpecification(Element criterionElement) {
		Integer radioCountValue = parseRadioCountValue(criterionElement);
		FunctionType function = FunctionType.valueOf(functionAttribute(criterionElement).toUpperCase());
		return RadioCountSpecification.create(function, radioCountValue);
	}

	/**
	 * A missing radioTechnology attribute defaults to IEEE802_11.
	 */
	private RadioTechnology parseRadioTechnology(Element element) {
		return element.getAttributeValue("radioTechnology") != null ? RadioTechnology.parse(element.getAttributeValue("radioTechnology")) : RadioTechnology.IEEE802_11;
	}

	/**
	 * A missing frequencyBand attribute leaves FrequencyBand.UNKNOWN.
	 */
	private FrequencyBand parseFrequencyBand(Element element) {
		FrequencyBand frequencyBand = FrequencyBand.UNKNOWN;
		if (element.getAttributeValue("frequencyBand") != null) {
			frequencyBand = FrequencyBand.fromString(element.getAttributeValue("frequencyBand"));
		}
		return frequencyBand;
	}

	/**
	 * A missing value attribute makes Integer.valueOf throw NumberFormatException.
	 */
	private int integerValueAttribute(Element element) {
		return Integer.valueOf(element.getAttributeValue("value"));
	}
	
	/**
	 * A missing value attribute makes Double.valueOf throw NullPointerException, and a non-numeric
	 * one throws NumberFormatException.
	 */
	private double doubleValueAttribute(Element element) {
		return Double.valueOf(element.getAttributeValue("value"));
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
		return Power.dBm(Integer.valueOf(element.getAttributeValue("value")).intValue());
	}

	private Integer parseRadioCountValue(Element element) {
		return Integer.valueOf(element.getAttributeValue("value"));
	}

	/**
	 * This stays false until parseRequirements has met an element flagged default="true".
	 */
	public boolean hasDefault() {
		return defaultRequirement != null;
	}
	
	public Requirement getDefaultRequirement() {
		return defaultRequirement;
	}
}
