/*
 * Builds AccessPointType models from the child elements of an XML root, each child describing one
 * access-point type with its radioType children. parse walks the children in order and builds each
 * type through apTypeFrom. It also records the type flagged default="true", which
 * getDefaultAccessPointType returns only after parse has run. Every radio type needs antennas:
 * Bluetooth radios must name one explicitly, and all other radios go through
 * getWlanRadioAntennaTypes. That method tries explicit antenna names first, then vendor-model
 * matches, then (outside strict mode) antenna names containing the model, and finally the default
 * antenna. All lookups share the antenna list and the default antenna given to the constructor.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.Angle;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadioType;
import com.sellenia.sitesurvey.model.accesspoint.RadioAntennaTypes;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import nu.xom.Element;
import nu.xom.Elements;

public class AccessPointTypesParser {
    /**
     * Passed as the fallback MIMO definition to MimoDefinitionParser for radios of at least N.
     */
    private static final MimoDefinition DEFAULT_MIMO = new MimoDefinition(2, 2);

    private final Element root;
    private final List<AntennaType> antennaTypes;
    private final AntennaType defaultAntennaType;
    /**
     * When true, an unmatched vendor model gets the default antenna straight away, skipping the
     * looser search by model name.
     */
    private final boolean strictParser;

    /**
     * Stays null until parse meets a child whose default attribute is true; if several are
     * flagged, the last one wins.
     */
    private AccessPointType defaultAccessPointType;

    public AccessPointTypesParser(Element root, List<AntennaType> antennaTypes,
                                  AntennaType defaultAntennaType,
                                  boolean strict) {
        this.root = root;
        this.antennaTypes = antennaTypes;
        this.defaultAntennaType = defaultAntennaType;
        this.strictParser = strict;
    }

    public AccessPointTypesParser(Element root, List<AntennaType> antennaTypes,
                                  AntennaType defaultAntennaType) {
        // Defaults to non-strict parsing.
        this(root, antennaTypes, defaultAntennaType, false);
    }

    public AccessPointTypesParser(Element root, List<AntennaType> antennaTypes) {
        // Uses an omnidirectional antenna as the default antenna type.
        this(root, antennaTypes, AntennaType.omnidirectional());
    }

    public List<AccessPointType> parse() {
        List<AccessPointType> result;
        result = new ArrayList<>();

        Element currentAccessPoint;
        // Takes every child element of the root, whatever its name, as an access-point type.
        final Elements childs = root.getChildElements();
        for (int index = 0; index < childs.size(); index++) {
            currentAccessPoint = childs.get(index);
            final AccessPointType type = apTypeFrom(currentAccessPoint);
            result.add(type);

            if (isDefault(currentAccessPoint, "default")) {
                defaultAccessPointType = type;
            }
        }

        return result;
    }

    private boolean isDefault(Element currentAccessPoint, String attributeName) {
        // A missing attribute is false, and so is any value other than "true" in any letter case,
        // per Boolean.parseBoolean.
        if (currentAccessPoint.getAttributeValue(attributeName) == null)
            return false;
        return Boolean.parseBoolean(currentAccessPoint.getAttributeValue(attributeName));
    }

    private AccessPointType apTypeFrom(Element currentAccessPoint) {
        final String apModel = currentAccessPoint.getAttributeValue("model");
        final String vendor = currentAccessPoint.getAttributeValue("vendor");
        final AccessPointVendorModel apVendorModel
                = new AccessPointVendorModel(vendor, apModel);

        final Elements radioTypeElements = currentAccessPoint.getChildElements("radioType");
        // One slot per radioType child, filled in document order.
        final DefaultRadioType[] radioTypes
                = new DefaultRadioType[radioTypeElements.size()];
        for (int index = 0; index < radioTypeElements.size(); index++) {
            final Element radioTypeElement = radioTypeElements.get(index);
            final WlanBand wlanBand;
            final String technologyStr = radioTypeElement.getAttributeValue("technology");
            if (null != technologyStr) {
                wlanBand = WlanBand.fromString(technologyStr);
            } else {
                wlanBand = WlanBand.UNKNOWN;
            }

            FrequencyBand frequencyBand = FrequencyBand.fromString(radioTypeElement
                    .getAttributeValue("frequencyBand"));

            final String antennaDirectionValue = radioTypeElement
                    .getAttributeValue("direction");

            final String defaultAntenna24 = radioTypeElement
                    .getAttributeValue("defaultAntenna24");
            final String defaultAntenna5 = radioTypeElement
                    .getAttributeValue("defaultAntenna5");

            final boolean swDefinableFrequencyBand = AttributeParsers.booleanFrom(radioTypeElement,
                    "swDefinableFrequencyBand", false);
            final Optional<Power> maxTxPowerIn5GHzdBm = AttributeParsers.optionalPowerFrom(radioTypeElement,
                    "maxTxPowerIn5GHz");

            double antennaDirection = 0.0;
            if (antennaDirectionValue != null) {
                // The direction is reduced with Java's remainder, which keeps the sign: 450
                // becomes 90, while -90 stays -90.
                antennaDirection = Double.parseDouble(antennaDirectionValue) % 360;
            }
            // Radios of at least N get MIMO and maximum bandwidth parsed from the element. All
            // other radios get the fixed ABG MIMO and 20 MHz bandwidth below.
            if (WlanBand.isAtLeastN(wlanBand)) {
                final RadioAntennaTypes wlanAntennaTypes = getWlanRadioAntennaTypes(
                        apVendorModel, defaultAntenna24, defaultAntenna5);
                radioTypes[index] = new DefaultRadioType(
                        wlanBand,
                        wlanAntennaTypes,
                        MimoDefinitionParser.parseMimoDefinition(radioTypeElement, DEFAULT_MIMO),
                        MaxSupportedBandwidthParser.parseMaxSupportedBandwidth(radioTypeElement, wlanBand),
                        frequencyBand,
                        Angle.degrees(antennaDirection),
                        swDefinableFrequencyBand,
                        maxTxPowerIn5GHzdBm
                );
            } else {
                final RadioAntennaTypes radioAntennaTypes;
                final String radioTechnologyStr = radioTypeElement.getAttributeValue("radioTechnology");
                final RadioTechnology radioTechnology = RadioTechnology.parse(radioTechnologyStr);

                if (radioTechnology.isBluetooth()) {
                    final String attributeName = "defaultAntennaBluetooth";
                    final String defaultAntennaBluetooth = radioTypeElement.getAttributeValue(attributeName);
                    radioAntennaTypes = getBluetoothAntennaTypes(apVendorModel, defaultAntennaBluetooth, attributeName);
                } else {
                    radioAntennaTypes = getWlanRadioAntennaTypes(apVendorModel, defaultAntenna24, defaultAntenna5);
                }
                // Bluetooth radios are forced onto the 2.4 GHz band whatever frequencyBand
                // attribute they carry.
                if (radioTechnology.isBluetooth()) {
                    frequencyBand = FrequencyBand.TWO;
                }
                radioTypes[index] = new DefaultRadioType(
                        radioTechnology,
                        wlanBand,
                        radioAntennaTypes,
                        MimoDefinition.ABG,
                        ChannelBandwidth.BW_20,
                        frequencyBand,
                        Angle.degrees(antennaDirection),
                        swDefinableFrequencyBand,
                        maxTxPowerIn5GHzdBm
                );
            }

        }

        // Built from the element passed in; the auto-planning flag uses the same
        // missing-means-false rule as the default flag.
        return new AccessPointType(
                vendor,
                apModel,
                isDefault(currentAccessPoint, "defaultInAutoPlanning"),
                radioTypes
        );
    }

    private RadioAntennaTypes getBluetoothAntennaTypes(final AccessPointVendorModel apVendorModel,
                                                       final String defaultAntennaBluetooth,
                                                       final String attributeName) {
        // Unlike WLAN radios, a Bluetooth radio has no fallback, so a missing attribute aborts the
        // parse with a message naming the attribute and the vendor model.
        if (null == defaultAntennaBluetooth) {
            // Bluetooth radio must have an explicitly defined antenna
            String message = "Cann't read the " + attributeName + " attribute for " + apVendorModel.describe();
            String lineSeparator = System.getProperty("line.separator");
            String explanation = "Every bluetooth radio must have an explicitly defined antenna.";
            throw new IllegalArgumentException(message + lineSeparator + explanation);
        }
        return RadioAntennaTypes.getBluetoothAntennaTypes(defaultAntennaBluetooth, antennaTypes, defaultAntennaType);
    }

    private RadioAntennaTypes getWlanRadioAntennaTypes(AccessPointVendorModel apVendorModel,
                                                       String defaultAntenna24, String defaultAntenna5) {
        RadioAntennaTypes types = new RadioAntennaTypes();
        RadioTechnology radioTechnology = RadioTechnology.IEEE802_11;
        // Explicit names are used only when both are present; if just one is given, the search
        // falls through to vendor-model matching and the given name is ignored.
        if (defaultAntenna24 != null && defaultAntenna5 != null) {
            for (AntennaType each : antennaTypes) {
                // Names must match exactly, so when several antennas share a name, the last one in
                // the list wins for that band.
                if (each.getName().equals(defaultAntenna24))
                    types.set(radioTechnology, FrequencyBand.TWO, each);
                if (each.getName().equals(defaultAntenna5))
                    types.set(radioTechnology, FrequencyBand.FIVE, each);
            }

            // Any band left unmatched gets the default antenna; for example, if defaultAntenna5
            // names no listed antenna, the five band gets defaultAntennaType.
            for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                if (!types.contains(radioTechnology, band)) {
                    types.set(radioTechnology, band, defaultAntennaType);
                }
            }
            return types;
        }

        // Get the antennas matching the vendor model and technology
        for (AntennaType each : antennaTypes) {
            // Only antennas belonging to this exact vendor model and to the 802.11 technology
            // count here.
            if (!each.getAccessPointVendorModel().equals(apVendorModel))
                continue;

            if (!each.getAntennaTechnology().isSameWith(radioTechnology))
                continue;

            // A band-specific antenna always sets its band, overwriting any earlier entry. A
            // band-agnostic antenna only fills bands that are still empty, so an earlier entry for
            // a band is kept.
            if (each.getFrequencyBand().isKnown()) {
                types.set(radioTechnology, each.getFrequencyBand(), each);
            } else {
                for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                    if (!types.contains(radioTechnology, band)) {
                        types.set(radioTechnology, band, each);
                    }
                }
            }
        }
        // A vendor-model match ends the search. An empty result goes on to the strict fallback or,
        // in non-strict mode, to the looser name search.
        if (!types.isEmpty()) {
            return types;
        }

        // In strict mode, fall back to the default antenna type
        if (strictParser) {
            for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                types.set(radioTechnology, band, defaultAntennaType);
            }
            return types;
        }

        // Search antennas whose name contains the model
        for (AntennaType each : antennaTypes) {
            // A substring test: an antenna whose name contains the model string counts as a match
            // even when its vendor model differs.
            String model = apVendorModel.getModel().getModel();
            if (!each.getName().contains(model))
                continue;
            if (!each.getAntennaTechnology().isSameWith(radioTechnology))
                continue;

            if (each.getFrequencyBand().isKnown()) {
                types.set(radioTechnology, each.getFrequencyBand(), each);
            } else {
                for (FrequencyBand band : FrequencyBand.values()) {
                    if (!types.contains(radioTechnology, band)) {
                        types.set(radioTechnology, band, each);
                    }
                }
            }
        }

        if (!types.isEmpty()) {
            return types;
        }

        // If still not found, then fall back to the default antenna type
        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            // Every known band gets the default antenna, so a WLAN radio never ends up with an
            // empty antenna set.
            types.set(radioTechnology, band, defaultAntennaType);
        }
        return types;
    }


    /**
     * Returns null if parse has not run yet or if no child was flagged as default.
     */
    public AccessPointType getDefaultAccessPointType() {
        return defaultAccessPointType;
    }

}
