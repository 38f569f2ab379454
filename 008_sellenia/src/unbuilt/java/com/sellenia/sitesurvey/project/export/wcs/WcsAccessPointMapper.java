/*
 * Builds one "PlannedAp" element in the importexport namespace for every access point on a given
 * map that has at least one simulated radio, and appends each to the floor element. The static
 * entry point queries the repository with a specification and creates one mapper that holds the
 * floor scale, the floor height and the antenna-type mapping table. It passes each match to that
 * mapper. Each element gets n-support, model and name attributes, a Position child at floor
 * height, and one Radio child per simulated radio, placed at that radio's antenna height. Radios
 * that are not simulated are skipped at every step.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.physics.Length;
import com.sellenia.wifi.WlanBand;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nu.xom.Attribute;
import nu.xom.Element;

public class WcsAccessPointMapper {

    private final Scale floorScale;
    private final Length floorHeight;

    /**
     * Matched with isSimilar in a linear scan rather than looked up by key, so the first similar
     * entry in the map's iteration order wins.
     */
    private final Map<AntennaType, WcsMapping> wcsMappings;

    public WcsAccessPointMapper(Scale floorScale, Length floorHeight, Map<AntennaType, WcsMapping> wcsMappings) {
        this.wcsMappings = wcsMappings;
        this.floorScale = floorScale;
        this.floorHeight = floorHeight;
    }

    public static void appendPlannedAccessPoints(Element floorElement,
                                                 com.sellenia.survey.model.map.Map map,
                                                 CompositeAccessPointRepository apRepository,
                                                 Length floorHeight,
                                                 Map<AntennaType, WcsMapping> wcsMappings) {
        // The specification keeps only access points that are both planned and on this map, so
        // radio-less or surveyed-only ones are never exported.
        Iterator<CompositeAccessPoint> currentFloorAPs = apRepository.findAll(plannedOn(map));
        WcsAccessPointMapper accessPointMapper = new WcsAccessPointMapper(map.getScale(), floorHeight, wcsMappings);
        while (currentFloorAPs.hasNext()) {
            floorElement.appendChild(accessPointMapper.createPlannedApElement(currentFloorAPs.next()));
        }
    }

    private Element createPlannedApElement(CompositeAccessPoint ap) {
        Element result = new Element("PlannedAp", "http://importexport.cisco.com/1.0");
        result.addAttribute(new Attribute("dot11nSupport", isSupportingN(ap)));
        result.addAttribute(new Attribute("apModel", apModel(ap)));
        result.addAttribute(new Attribute("name", ap.getName()));

        // The access point's z coordinate is the floor height, while each radio's Position below
        // uses that radio's own antenna height.
        WcsUtil.appendPositionElement("Position", ap.getPosition(), floorScale, floorHeight, result);
        appendRadioElement(ap, result);
        return result;
    }

    /**
     * Tries the simulated radios in order and returns the model of the first mapping whose key is
     * similar to that radio's antenna type. A later radio is consulted only when an earlier one
     * matched nothing. When no radio matches, the unknown mapping's model is returned.
     */
    private String apModel(CompositeAccessPoint ap) {
        List<Radio> radios = ap.getRadios();
        for (Radio radio : radios) {
            if (radio.isSimulated()) {
                AntennaType antennaType = ((SimulatedRadio) radio).getAntennaType();
                for (Map.Entry<AntennaType, WcsMapping> each : wcsMappings.entrySet()) {
                    if (each.getKey().isSimilar(antennaType)) {
                        WcsMapping wcsMapping = each.getValue();
                        return wcsMapping.getAccessPointModel();
                    }
                }
            }
        }
        return UnknownWcsMapping.UNKNOWN_WCS_MAPPING.getAccessPointModel();
    }

    private void appendRadioElement(CompositeAccessPoint ap, Element result) {
        // Only simulated radios are counted, so ids are numbered from 1 among them; a
        // non-simulated radio followed by two simulated ones gives suffixes .1 and .2.
        int radioCount = 0;
        for (Radio radio : ap.getRadios()) {
            if (radio.isSimulated()) {
                SimulatedRadio plannedRadio = (SimulatedRadio) radio;
                radioCount++;
                Element child = WcsRadioMapper.createRadio(plannedRadio, uniqueId(ap, radioCount));
                WcsUtil.appendPositionElement("Position", radio.getPosition(), floorScale, plannedRadio.getAntennaHeight(), child);
                result.appendChild(child);
            }
        }
    }

    private String uniqueId(CompositeAccessPoint ap, int radioCount) {
        // For example, the second simulated radio yields "radio-" + the parseable id + ".2",
        // unique within one access point.
        return "radio-" + ap.getId().toParseableString() + "." + radioCount;
    }

    private String isSupportingN(CompositeAccessPoint ap) {
        // "Enabled" as soon as any simulated radio is on the N band; otherwise "Disabled".
        if (isPlannedForN(ap)) {
            return "Enabled";
        }
        return "Disabled";
    }

    private boolean isPlannedForN(CompositeAccessPoint ap) {
        for (Radio radio : ap.getRadios()) {
            if (radio.isSimulated()) {
                SimulatedRadio simulated = (SimulatedRadio) radio;
                if (WlanBand.N.equals(simulated.getWlanBand())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Specification<CompositeAccessPoint> plannedOn(final com.sellenia.survey.model.map.Map map) {
        Specification<CompositeAccessPoint> specification = new Specification<CompositeAccessPoint>() {
            @Override
            public boolean matches(CompositeAccessPoint ap) {
                if (isPlanned(ap) && isOnSame(map, ap)) {
                    return true;
                }
                return false;
            }
        };
        return specification;
    }

    private static boolean isOnSame(com.sellenia.survey.model.map.Map map, CompositeAccessPoint ap) {
        // Compares the given map with the map stored in the access point's position, using that
        // map type's equals.
        return map.equals(ap.getPosition().getMap());
    }

    private static boolean isPlanned(CompositeAccessPoint ap) {
        // Planned means at least one radio is simulated.
        return ap.hasRadio(new Specification<Radio>() {
            @Override
            public boolean matches(Radio radio) {
                return radio.isSimulated();
            }
        });
    }

}
