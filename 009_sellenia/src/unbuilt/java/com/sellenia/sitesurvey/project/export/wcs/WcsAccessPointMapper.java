/*
 * Turns the planned access points on one map into PlannedAp elements in the Cisco import/export
 * namespace. The static entry point keeps access points that have at least one simulated radio and
 * are positioned on the given map. One mapper, holding that map's scale, the floor height and the
 * antenna mappings, then builds one element per access point. Each element carries an 802.11n
 * flag, a model, a name, a position and a child per simulated WLAN radio.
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

public class WcsAccessPointMapper {

    public static void appendPlannedAccessPoints(Element parent,
            final Map map, AccessPointRepository r, Length floorHeight, WcsAntennaTypesMapping wcsAntennaTypesMapping) {
        Iterator<AccessPoint> iterator = r.findAll(plannedOn(map));
        WcsAccessPointMapper wcsAccessPointMapper = new WcsAccessPointMapper(map.getScale(), floorHeight, wcsAntennaTypesMapping );
        while(iterator.hasNext()) {
            parent.appendChild(wcsAccessPointMapper.createPlannedApElement(iterator.next()));
        }
    }

    private final Scale floorScale;
    private final Length floorHeight;
    private final WcsAntennaTypesMapping wcsMappings;
    
    public WcsAccessPointMapper( Scale floorScale, Length floorHeight, WcsAntennaTypesMapping wcsAntennaTypesMapping) {
        this.wcsMappings = wcsAntennaTypesMapping;
        this.floorScale = floorScale;
        this.floorHeight = floorHeight;
        
    }
    
    /**
     * The access point's position uses the floor height as its height, while radio positions use
     * their antenna heights.
     */
    private Element createPlannedApElement( AccessPoint accessPoint) {
        Element plannedAp = new Element("PlannedAp", "http://importexport.cisco.com/1.0");
        plannedAp.addAttribute(new Attribute("dot11nSupport", isSupportingN(accessPoint)));
        plannedAp.addAttribute(new Attribute("apModel", apModel(accessPoint)));
        plannedAp.addAttribute(new Attribute("name", accessPoint.getAccessPointNote().getName()));
        WcsUtil.appendPositionTo(plannedAp, accessPoint.getPosition(), floorScale, floorHeight);
        appendRadioTo(plannedAp, accessPoint);
        
        return plannedAp;
    }
    
    /**
     * Returns the model of the first mapping entry whose key is similar to a simulated radio's
     * antenna type. Radios are checked in the access point's order, and for each radio the entries
     * are checked in set order, which the HashMap-backed default leaves unspecified. With no
     * match, the unknown mapping's model is used.
     */
    private String apModel(AccessPoint accessPoint) {
        for (Radio radio : accessPoint) {
            if (radio.isSimulated()) {
                // The cast relies on every simulated radio being a SimulatedRadio.
                SimulatedRadio simulatedRadio = (SimulatedRadio)radio;
                AntennaType antennaType = simulatedRadio.getAntennaType();
                for (java.util.Map.Entry<AntennaType, WcsMapping> entry: wcsMappings.getEntries()) {
                    if (entry.getKey().isSimilar(antennaType)) {
                        return entry.getValue().getAccessPointModel();
                    }
                }
            }
        }
        return UnknownWcsMapping.UNKNOWN_WCS_MAPPING.getAccessPointModel();
    }

    private void appendRadioTo(Element plannedAp, AccessPoint accessPoint) {
        // The counter is increased before use, so radio ids run from 1 over simulated WLAN radios
        // only, e.g. radio-<id>.1, then radio-<id>.2.
        int i = 0;
        for (Radio radio : accessPoint) {
            if (radio.isSimulated() && radio.isWlanRadio()) {
                SimulatedWifiRadio simulatedWifiRadio = (SimulatedWifiRadio)radio;
                i++;
                Element radioElement = WcsRadioMapper.createRadio(simulatedWifiRadio, uniqueId(accessPoint, i), wcsMappings);
                // The radio's position uses its antenna height rather than the floor height.
                WcsUtil.appendPositionTo(radioElement, radio.getPosition(), floorScale,((SimulatedWifiRadio) radio).getAntennaHeight());
                plannedAp.appendChild(radioElement);
            }
        }
    }
    
    private String uniqueId(AccessPoint accessPoint, int i) {
        return "radio-"+accessPoint.getId().toParseableString()+"."+i;
    }

    private String isSupportingN(AccessPoint accessPoint) {
        if (isPlannedForN(accessPoint)) {
            return "Enabled";
        }
        return "Disabled";
    }

    /**
     * True if any simulated WLAN radio uses band N or AC, so an access point planned only for AC
     * is also reported with 802.11n enabled.
     */
    private boolean isPlannedForN(AccessPoint accessPoint) {
        for (Radio radio : accessPoint) {
            if (radio.isSimulated() && radio.isWlanRadio()) {
                SimulatedWifiRadio simulatedWifiRadio = (SimulatedWifiRadio)radio;
                if (WlanBand.N.equals(simulatedWifiRadio.getWlanBand()) || WlanBand.AC.equals(simulatedWifiRadio.getWlanBand())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches only access points that are both planned and positioned on the given map.
     */
    private static Specification<AccessPoint> plannedOn(final Map map) {
        return new Specification<AccessPoint>() {
            @Override
            public boolean matches(AccessPoint accessPoint) {
                if (isPlanned(accessPoint) && isOnSame(map, accessPoint)) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Compares the given map with the map of the access point's position using equals.
     */
    static boolean isOnSame(Map map, AccessPoint accessPoint) {
        return map.equals(accessPoint.getPosition().getMap());
    }

    /**
     * An access point counts as planned when at least one radio is simulated, even if it also has
     * radios that are not simulated.
     */
    static boolean isPlanned(AccessPoint accessPoint) {
        return accessPoint.hasRadio(new Specification<Radio>(){
            @Override
            public boolean matches(Radio radio) {
                return radio.isSimulated();
            }});
    }

}
