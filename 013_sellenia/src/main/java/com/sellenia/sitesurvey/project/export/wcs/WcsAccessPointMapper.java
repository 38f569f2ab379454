/*
 * Builds PlannedAp XML elements for the access points on one map that carry at least one simulated
 * WLAN radio, and appends them to a given map element. The static entry point queries the
 * repository with a specification that requires both the same map and a planned radio. It then
 * uses one mapper instance, holding the map scale, floor height and antenna mapping, for every
 * access point it finds. Each element gets n-support, model and name attributes, a position, and
 * one Radio child per simulated WLAN radio, which WcsRadioMapper builds from the same antenna
 * mapping.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownWcsMapping;
import com.sellenia.sitesurvey.model.antenna.WcsMapping;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.physics.Length;

import java.util.Iterator;

import nu.xom.Attribute;
import nu.xom.Element;

/**
 * An class for converting planned {@link AccessPoint}s to WCS elements.
  */
public class WcsAccessPointMapper {
    
    /**
     * Scale of the map the access points lie on, used to convert both access point and radio
     * positions.
     */
    private final Scale floorScale;
    /**
     * Height used only for the access point position; radio positions use each radio's own antenna
     * height instead.
     */
    private final Length floorHeight;
    /**
     * Antenna-type table searched in order, both here for the access point model and in
     * WcsRadioMapper for each radio's antenna names.
     */
    private final WcsAntennaTypesMapping wcsMappings;

    public WcsAccessPointMapper(Scale floorScale, Length floorHeight, WcsAntennaTypesMapping mapping) {
        wcsMappings = mapping;
        this.floorScale = floorScale;
        this.floorHeight = floorHeight;
    }

    /**
     * Append planned access points as <code>PlannedAp</code> elements.
     */
    public static void appendPlannedAccessPoints(Element mapElement, Map map, AccessPointRepository accessPointRepository, Length floorHeight, WcsAntennaTypesMapping mapping) {
        // Only access points that are on this map and have a simulated WLAN radio are returned, so
        // no others ever reach createPlannedApElement.
        Iterator<AccessPoint> iterator = accessPointRepository.findAll(plannedOn(map));

        // One mapper serves every access point because scale, floor height and mapping are the
        // same for the whole map.
        WcsAccessPointMapper wcsAccessPointMapper = new WcsAccessPointMapper(map.getScale(), floorHeight, mapping);
        while (iterator.hasNext()) {
            AccessPoint accessPoint = iterator.next();
            mapElement.appendChild(wcsAccessPointMapper.createPlannedApElement(accessPoint));
        }
        // We skip non-planned APs.
    }

    private Element createPlannedApElement(AccessPoint accessPoint) {
        Element plannedAp = new Element("PlannedAp", "http://importexport.cisco.com/1.0");
        plannedAp.addAttribute(new Attribute("dot11nSupport", isSupportingN(accessPoint)));
        plannedAp.addAttribute(new Attribute("apModel", apModel(accessPoint)));
        plannedAp.addAttribute(new Attribute("name", accessPoint.getAccessPointNote().getName()));
        // The position is appended before the radios, so it comes ahead of the Radio children in
        // the element.
        WcsUtil.appendPositionTo(plannedAp, accessPoint.getPosition(), floorScale, floorHeight);
        appendRadioTo(plannedAp, accessPoint);
        return plannedAp;
    }

    /**
     * The outer loop runs over radios and the inner loop over mapping entries, so the first
     * simulated radio with any similar key decides. For example, if radio 1 matches nothing and
     * radio 2 matches, radio 2's model is used. Only isSimulated is checked here, so simulated
     * non-WLAN radios count too.
     */
    private String apModel(AccessPoint accessPoint) {
        for (Iterator<Radio> iterator = accessPoint.iterator(); iterator.hasNext();) {
            Radio radio = iterator.next();
            if (radio.isSimulated()) {
                // The cast relies on every radio that reports isSimulated being a SimulatedRadio.
                SimulatedRadio simulatedRadio = (SimulatedRadio) radio;
                AntennaType antennaType = simulatedRadio.getAntennaType();
                for (java.util.Map.Entry<AntennaType, WcsMapping> entry : wcsMappings.getEntries()) {
                    if (entry.getKey().isSimilar(antennaType)) {
                        return entry.getValue().getAccessPointModel();
                    }
                }
            }
        }
        // Reached when no simulated radio's antenna type is similar to any mapping key.
        return UnknownWcsMapping.UNKNOWN_WCS_MAPPING.getAccessPointModel();
    }

    private void appendRadioTo(Element plannedAp, AccessPoint accessPoint) {
        // The counter advances only for exported radios, so suffixes run 1, 2, 3 without gaps even
        // when other radios sit between them.
        int i = 0;
        for (Iterator<Radio> iterator = accessPoint.iterator(); iterator.hasNext();) {
            Radio radio = iterator.next();
            if (radio.isSimulated() && radio.isWlanRadio()) {
                SimulatedWifiRadio wifiRadio = (SimulatedWifiRadio) radio;
                ++i;
                Element radioElement = WcsRadioMapper.createRadio(wifiRadio, uniqueId(accessPoint, i), wcsMappings);
                // The radio position uses the radio's antenna height rather than the floor height
                // used for the access point itself.
                WcsUtil.appendPositionTo(radioElement, radio.getPosition(), floorScale, wifiRadio.getAntennaHeight());
                plannedAp.appendChild(radioElement);
            }
        }
    }

    private String uniqueId(AccessPoint accessPoint, int index) {
        // For an access point whose parseable id is X, the third exported radio gets "radio-X.3".
        // Uniqueness therefore depends on the id string together with the per-access-point index.
        return "radio-" + accessPoint.getId().toParseableString() + "." + index;
    }

    /**
     * Returns "Enabled" when any simulated WLAN radio uses band N or AC, and "Disabled" otherwise,
     * including when there are no such radios.
     */
    private String isSupportingN(AccessPoint accessPoint) {
        if (isPlannedForN(accessPoint)) {
            return "Enabled";
        }
        return "Disabled";
    }

    private boolean isPlannedForN(AccessPoint wifiAccessPoint) {
        for (Iterator<Radio> iterator = wifiAccessPoint.iterator(); iterator.hasNext();) {
            Radio radio = iterator.next();
            if (radio.isSimulated() && radio.isWlanRadio()) {
                SimulatedWifiRadio wifiRadio = (SimulatedWifiRadio) radio;
                if (WlanBand.N.equals(wifiRadio.getWlanBand()) || WlanBand.AC.equals(wifiRadio.getWlanBand())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The anonymous specification captures the map, and an access point matches only when both
     * conditions hold.
     */
    private static Specification<AccessPoint> plannedOn(final Map map) {
        return new Specification<AccessPoint>() {
            @Override
            public boolean matches(AccessPoint accessPoint) {
                return isOnSame(map, accessPoint) && isPlanned(accessPoint);
            }
        };
    }

    static boolean isOnSame(Map map, AccessPoint accessPoint) {
        // Sameness is judged by the map's equals against the map of the access point's position.
        return map.equals(accessPoint.getPosition().getMap());
    }
    
    /**
     * True when at least one radio is both a WLAN radio and simulated; this is the meaning of
     * "planned" used by the export.
     */
    static boolean isPlanned(AccessPoint accessPoint) {
        return accessPoint.hasRadio(new Specification<Radio>() {
            @Override
            public boolean matches(Radio radio) {
                return radio.isWlanRadio() && radio.isSimulated();
            }
        });
    }

}
