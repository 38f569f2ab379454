/*
 * Decides whether an unencrypted access point still uses a factory-default network name. That
 * means either an SSID equal to its MAC address or one on a per-vendor list. The static methods
 * consult a single instance built when the class loads, whose constructor fills a map from vendor
 * to lower-cased SSIDs; vendors with no entry fall back to the UNKNOWN list.
 * containsFactoryDefaultSettings applies the test to every measurement of every radio of a
 * composite access point, and the same instance also holds a warning image.
 */
package com.sellenia.stimpy.app;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.Vendor;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The list of factory default SSIDs of some known brands.
 */
public class FactoryDefaultSettings {
    /**
     * Every stored SSID is lower case. The UNKNOWN entry must exist, because isFactoryDefault
     * reads it for any vendor missing from the map.
     */
    private final Map<Vendor, Set<String>> factoryDefaultSsids = new HashMap<Vendor, Set<String>>();
    /**
     * Only this instance is read by the static methods; objects made through the public
     * constructor get their own maps, which nothing here consults.
     */
    private static final FactoryDefaultSettings INSTANCE = new FactoryDefaultSettings();
    /**
     * Loaded once per instance, so the shared instance loads it when the class is initialised.
     */
    private final BufferedImage warningImage = Resource.getCompatibleBufferedImage("excalamation_mark.png");

    public FactoryDefaultSettings() {
        addDefaultSsid(Vendor.DLINK, "Default");
        addDefaultSsid(Vendor.DLINK, "WLAN");

        addDefaultSsid(Vendor.SMC, "WLAN");
        addDefaultSsid(Vendor.SMC, "BRIDGE");

        addDefaultSsid(Vendor.LINKSYS, "Linksys");
        addDefaultSsid(Vendor.LINKSYS, "Wireless");

        addDefaultSsid(Vendor.NETGEAR, "wireless");
        addDefaultSsid(Vendor.NETGEAR, "NETGEAR");

        addDefaultSsid(Vendor.BELKIN, "belkin54g");
        addDefaultSsid(Vendor.BELKIN, "WLAN");

        addDefaultSsid(Vendor.THREECOM, "comcomcom");
        addDefaultSsid(Vendor.THREECOM, "3com");

        addDefaultSsid(Vendor.CISCO, "tsunami");
        addDefaultSsid(Vendor.CISCO, "2");

        addDefaultSsid(Vendor.APPLE, "AirPort Network");
        addDefaultSsid(Vendor.APPLE, "AirPort Netzwerk");

        addDefaultSsid(Vendor.SYMBOL, "101");

        addDefaultSsid(Vendor.ZYXEL, "Wireless");
        
        // Rest goes unknown...
        addDefaultSsid(Vendor.UNKNOWN, "Default SSID");
        addDefaultSsid(Vendor.UNKNOWN, "101");
        addDefaultSsid(Vendor.UNKNOWN, "195");
        addDefaultSsid(Vendor.UNKNOWN, "xlan");
        addDefaultSsid(Vendor.UNKNOWN, "intel");
        addDefaultSsid(Vendor.UNKNOWN, "any");
        addDefaultSsid(Vendor.UNKNOWN, "WaveLAN Network");
        addDefaultSsid(Vendor.UNKNOWN, "mello");
        addDefaultSsid(Vendor.UNKNOWN, "test");
        addDefaultSsid(Vendor.UNKNOWN, "1stWave");
        addDefaultSsid(Vendor.UNKNOWN, "ELSA");
    }

    /**
     * Creates a vendor's set with its first SSID and adds to that set afterwards. A repeated SSID
     * for the same vendor is absorbed by the set.
     */
    private void addDefaultSsid(Vendor vendor, String ssid) {
        if (!factoryDefaultSsids.containsKey(vendor)) {
            Set<String> set = new HashSet<String>();
            addSsidTo(ssid, set);
            factoryDefaultSsids.put(vendor, set);
        } else {
            addSsidTo(ssid, factoryDefaultSsids.get(vendor));
        }
    }

    private boolean addSsidTo(String ssid, Set<String> set) {
        // Lower-casing here matches the lower-casing of the looked-up SSID, which makes the list
        // comparison case-insensitive.
        return set.add(ssid.toLowerCase());
    }

    /**
     * Returns at the first matching measurement. An access point with no radios, or with radios
     * that have no measurements, gives false.
     */
    public static boolean containsFactoryDefaultSettings(CompositeAccessPoint accessPoint) {
        List<Radio> radios = accessPoint.getRadios();
        Vendor vendor = accessPoint.getVendor();
        for (Radio each : radios) {
            List<AccessPointMeasurement> listAccessPointMeasurements = each.listAccessPointMeasurements();
            for (AccessPointMeasurement eachApm : listAccessPointMeasurements) {
                if(isFactoryDefault(vendor,eachApm.getNetwork(),eachApm.getMac(), eachApm.getSecurity())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks run in order. Any security other than none returns false at once; next, an SSID equal
     * to the MAC text ignoring case returns true for every vendor; only then is the list used. For
     * example, NETGEAR with the open SSID "Netgear" becomes "netgear" and matches. ZYXEL with
     * "WLAN" does not, because a vendor that has its own set is never checked against the UNKNOWN
     * list.
     */
    public static boolean isFactoryDefault(Vendor vendor, Network network, MACAddress mac, Security security) {
        if(!Security.none().equals(security)) return false;
        if(network.getSsid().equalsIgnoreCase(mac.toString())) return true;
        String ssid = network.getSsid().toLowerCase();
        if(!INSTANCE.factoryDefaultSsids.containsKey(vendor)) {
            return INSTANCE.factoryDefaultSsids.get(Vendor.UNKNOWN).contains(ssid);
        }
        return INSTANCE.factoryDefaultSsids.get(vendor).contains(ssid);
    }

    /**
     * Returns the image field of the shared instance.
     */
    public static BufferedImage getWarningImage() {
        return INSTANCE.warningImage;
    }
}
