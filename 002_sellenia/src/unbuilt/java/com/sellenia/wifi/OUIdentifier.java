/*
 * Holds 24-bit identifier values and, when the class loads, builds one array of them per Vendor
 * from an OuiMapImpl. The static block creates the shared OuiMap first, then the vendor registry
 * and the two search strategies. It then fills each public array through readOuiArrayForVendor or
 * one of its variants. These query the map with vendor-name strings, pack each returned three-int
 * triple into one value and record the resulting array in vendorToOuis. vendorOuiByMac later scans
 * that registry to find the vendor of a MACAddress.
 */
package com.sellenia.wifi;

import com.sellenia.wifi.oui.OuiMap;
import com.sellenia.wifi.oui.OuiMapImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OUIdentifier {

    /**
     * Filled by registerOuisForVendor during static initialisation and read by vendorOuiByMac.
     * Vendor does not override equals or hashCode, so entries are keyed by instance identity.
     */
    private static final HashMap<Vendor, OUIdentifier[]> vendorToOuis;

    private static final OuiSearchMethod RELAXED_SEARCH_METHOD;

    private static final OuiSearchMethod EXACT_SEARCH_METHOD;

    /**
     * Strategy that turns one search string into an array of three-int triples from the shared
     * ouiMap.
     */
    interface OuiSearchMethod {
        int[][] match(String searchString);
    }

    static class RelaxedOuiSearchMethod implements OuiSearchMethod {
        @Override
        public int[][] match(String searchString) {
            // Reads the static ouiMap when called, so it only works after initOuiMapIfNeeded has
            // run.
            return OUIdentifier.ouiMap.getOuisMatchingVendorName(searchString);
        }
    }

    static class ExactOuiSearchMethod implements OuiSearchMethod {
        @Override
        public int[][] match(String searchString) {
            return OUIdentifier.ouiMap.getOuisMatchingExactVendorName(searchString);
        }
    }

    public static final OUIdentifier[] TRAPEZE;

    public static final OUIdentifier[] NORTEL;

    public static final OUIdentifier[] EXTREME;

    public static final OUIdentifier[] ALLNET;

    public static final OUIdentifier[] SIEMENS;

    public static final OUIdentifier[] CISCO;

    public static final OUIdentifier[] ARUBA;

    public static final OUIdentifier[] THREECOM;

    public static final OUIdentifier[] SYMBOL;

    public static final OUIdentifier[] DLINK;

    public static final OUIdentifier[] LINKSYS;

    public static final OUIdentifier[] COLUBRIS;

    public static final OUIdentifier[] BELAIR;

    public static final OUIdentifier[] BUFFALO;

    public static final OUIdentifier[] PROXIM;

    public static final OUIdentifier[] BELKIN;

    public static final OUIdentifier[] MERU;

    public static final OUIdentifier[] FUNKWERK;

    public static final OUIdentifier[] NETGEAR;

    public static final OUIdentifier[] ZYXEL;

    public static final OUIdentifier[] USROBOTICS;

    public static final OUIdentifier[] APPLE;

    public static final OUIdentifier[] SMC;

    public static final OUIdentifier[] HAWKING;

    public static final OUIdentifier[] HP;

    public static final OUIdentifier[] XIRRUS;

    public static final OUIdentifier[] MOTOROLA;

    public static final OUIdentifier[] AEROHIVE;

    public static final OUIdentifier[] ASUSTEK;

    public static final OUIdentifier[] ACCTON;

    public static final OUIdentifier[] TPLINK;

    public static final OUIdentifier[] NOKIA;

    public static final OUIdentifier[] SONICWALL;

    public static final OUIdentifier[] THOMSON_INC;

    public static final OUIdentifier[] BREEZECOM;

    public static final OUIdentifier[] SELLENIA;

    public static final OUIdentifier[] RUCKUS_WIRELESS;

    public static final OUIdentifier[] FON;

    public static final OUIdentifier[] ALTAI;

    public static final OUIdentifier[] TELEWELL;

    public static final OUIdentifier[] BLUESOCKET;

    public static final OUIdentifier[] ENTERASYS;

    static {
        // Must come first, because every lookup below reads ouiMap. An IOException from OuiMapImpl
        // surfaces here as a RuntimeException, and the class then fails to initialise.
        initOuiMapIfNeeded();
        // The registry and EXACT_SEARCH_METHOD must exist before the first lookup below:
        // registerOuisForVendor writes into the map, and lookups with several strings use the
        // exact strategy.
        vendorToOuis = new HashMap<Vendor, OUIdentifier[]>();
        RELAXED_SEARCH_METHOD = new RelaxedOuiSearchMethod();
        EXACT_SEARCH_METHOD = new ExactOuiSearchMethod();
        NORTEL = readOuiArrayForVendor(Vendor.NORTEL);
        TRAPEZE = readOuiArrayForVendor(Vendor.TRAPEZE);
        EXTREME = readOuiArrayForVendor(Vendor.EXTREME);
        ALLNET = readOuiArrayForVendor(Vendor.ALLNET);
        SIEMENS = readOuiArrayForVendor(Vendor.SIEMENS);
        // Ten strings, so each one goes through the exact-name search and the results are
        // concatenated.
        CISCO = readOuiArrayForVendor(Vendor.CISCO, "CISCO SYSTEMS, INC.",
                "Cisco",
                "Cisco  Systems",
                "Cisco SPVTG",
                "Cisco Systems",
                "Cisco Systems Inc.",
                "Cisco Systems, Inc.",
                "Cisco, Service Provider Video Technology Group",
                "Scientific Atlanta, A Cisco Company",
                "Scientific Atlanta, Cisco SPVT Group");
        // A single string takes the relaxed getOuisMatchingVendorName path instead.
        ARUBA = readOuiArrayForVendor(Vendor.ARUBA, "Aruba Networks");
        THREECOM = readOuiArrayForVendor(Vendor.THREECOM);
        SYMBOL = readOuiArrayForVendor(Vendor.SYMBOL, "Symbol Technologies");
        DLINK = readOuiArrayForVendor(Vendor.DLINK);
        LINKSYS = readOuiArrayForVendor(Vendor.LINKSYS);
        COLUBRIS = readOuiArrayForVendor(Vendor.COLUBRIS);
        BELAIR = readOuiArrayForVendor(Vendor.BELAIR);
        BUFFALO = readOuiArrayForVendor(Vendor.BUFFALO);
        PROXIM = readOuiArrayForVendor(Vendor.PROXIM);
        BELKIN = readOuiArrayForVendor(Vendor.BELKIN);
        MERU = readOuiArrayForVendor(Vendor.MERU);
        FUNKWERK = readOuiArrayForVendor(Vendor.FUNKWERK);
        NETGEAR = readOuiArrayForVendor(Vendor.NETGEAR);
        ZYXEL = readOuiArrayForVendor(Vendor.ZYXEL);
        USROBOTICS = readOuiArrayForVendor(Vendor.USROBOTICS);
        APPLE = readOuiArrayForVendor(Vendor.APPLE);
        SMC = readOuiArrayForVendor(Vendor.SMC);
        HAWKING = readOuiArrayForVendor(Vendor.HAWKING);
        // Passes the relaxed strategy explicitly, so both strings use the relaxed search; the
        // varargs overload would use the exact search for two strings.
        HP = readOuiArrayForVendorContainingSearchStrings(Vendor.HP, RELAXED_SEARCH_METHOD,
                "Hewlett", "ProCurve Networking");
        XIRRUS = readOuiArrayForVendor(Vendor.XIRRUS);
        MOTOROLA = readOuiArrayForVendor(Vendor.MOTOROLA,
                "MOTOROLA",
                "MOTOROLA COMMUNICATION ISRAEL",
                "Motorola",
                "Motorola (formerly Netopia, Inc",
                "Motorola - BSG",
                "Motorola BCS",
                "Motorola Broadband Communications Sector",
                "Motorola CHS",
                "Motorola Embedded Computing Group",
                "Motorola Korea",
                "Motorola MDb",
                "Motorola Mobile Devices",
                "Motorola Mobile Devices Business",
                "Motorola Mobile Devices business (MDb)",
                "Motorola PCS",
                "Motorola PTP Inc",
                "Motorola, BCS",
                "Motorola, Inc.",
                "WIRELESS DATA GROUP MOTOROLA");
        AEROHIVE = readOuiArrayForVendor(Vendor.AEROHIVE);
        ASUSTEK = readOuiArrayForVendor(Vendor.ASUSTEK);
        ACCTON = readOuiArrayForVendor(Vendor.ACCTON);
        TPLINK = readOuiArrayForVendor(Vendor.TPLINK);
        NOKIA = readOuiArrayForVendor(Vendor.NOKIA,
                "Nokia Danmark A/S",
                "Nokia NET Product Operations",
                "NOKIA MULTIMEDIA TERMINALS",
                "Nokia GmbH",
                "Nokia Corporation",
                "Nokia Internet Communications",
                "NOKIA WIRELESS BUSINESS COMMUN");
        SONICWALL = readOuiArrayForVendor(Vendor.SONICWALL);
        THOMSON_INC = readOuiArrayForVendor(Vendor.THOMSON_INC);
        BREEZECOM = readOuiArrayForVendor(Vendor.BREEZECOM);
        SELLENIA = readOuiArrayForVendor(Vendor.SELLENIA);
        RUCKUS_WIRELESS = readOuiArrayForVendor(Vendor.RUCKUS_WIRELESS);
        // A single string, but forced to the exact-name search, unlike readOuiArrayForVendor with
        // one string.
        FON = readOuiArrayForVendorWitchExactMatch(Vendor.FON, "FON");
        ALTAI = readOuiArrayForVendor(Vendor.ALTAI);
        TELEWELL = readOuiArrayForVendor(Vendor.TELEWELL);
        BLUESOCKET = readOuiArrayForVendor(Vendor.BLUESOCKET);
        ENTERASYS = readOuiArrayForVendor(Vendor.ENTERASYS);
    }

    protected static OUIdentifier[] readOuiArrayForVendorWitchExactMatch(Vendor vendor, String searchString) {
        return registerOuisForVendor(vendor, ouiMap.getOuisMatchingExactVendorName(searchString));
    }

    protected static OUIdentifier[] readOuiArrayForVendor(Vendor vendor) {
        // Uses the Vendor's display name as the only search string, so the lookup takes the
        // relaxed path; e.g. Vendor.EXTREME searches for "Extreme Networks".
        return readOuiArrayForVendor(vendor, vendor.getName());
    }

    /**
     * One string selects the relaxed lookup; zero or several strings go through
     * EXACT_SEARCH_METHOD one by one. With zero strings the vendor is registered with an empty
     * array.
     */
    protected static OUIdentifier[] readOuiArrayForVendor(Vendor vendor, String... searchStrings) {
        if (searchStrings.length == 1) {
            return registerOuisForVendor(vendor, ouiMap.getOuisMatchingVendorName(searchStrings[0]));
        }
        return readOuiArrayForVendorContainingSearchStrings(vendor, EXACT_SEARCH_METHOD, searchStrings);
    }

    protected static OUIdentifier[] readOuiArrayForVendorContainingSearchStrings(Vendor vendor,
                                                                                 OuiSearchMethod searchMethod,
                                                                                 String... searchStrings) {
        // Results stay in search-string order, and identifiers matched by more than one string are
        // not de-duplicated.
        List<int[][]> ouis = new ArrayList<int[][]>();

        for (String each : searchStrings) {
            int[][] matches = searchMethod.match(each);
            // Empty results are skipped; they would add nothing to the join anyway.
            if (matches.length != 0) {
                ouis.add(matches);
            }
        }

        return registerOuisForVendor(vendor, joinMatchesToArray(ouis));
    }

    /**
     * Works in two passes: the first sums the lengths to size the result, the second copies the
     * triple references in order. E.g. lists of 3 and 2 triples give five slots, with the first
     * list in slots 0 to 2.
     */
    private static int[][] joinMatchesToArray(List<int[][]> matchingResults) {
        int resultingOuiCount = 0;
        for (int[][] each : matchingResults) {
            resultingOuiCount += each.length;
        }

        int[][] result = new int[resultingOuiCount][];

        int currentOuiValueIndex = 0;
        for (int[][] each : matchingResults) {
            for (int resultIndex = 0; resultIndex < each.length; resultIndex++) {
                result[currentOuiValueIndex] = each[resultIndex];
                currentOuiValueIndex++;
            }
        }

        return result;
    }

    /**
     * Packs each triple as high, middle and low byte: {0, 26, 43} gives 0*65536 + 26*256 + 43 =
     * 6699. Each triple needs at least three entries, and a sum outside 0..0xFFFFFF makes the
     * constructor throw. The new array replaces any earlier entry for the same vendor.
     */
    private static OUIdentifier[] registerOuisForVendor(Vendor vendor, int[][] ouiArray) {
        OUIdentifier[] ouis = new OUIdentifier[ouiArray.length];
        int i = 0;
        for (int[] oui : ouiArray) {
            ouis[i] = new OUIdentifier((oui[0] << 16) + (oui[1] << 8) + oui[2]);
            i++;
        }
        vendorToOuis.put(vendor, ouis);
        return ouis;
    }

    /**
     * The map is created only once. The checked IOException is rethrown unchecked because a static
     * initialiser cannot throw checked exceptions.
     */
    private static void initOuiMapIfNeeded() {
        try {
            if (ouiMap == null) {
                ouiMap = new OuiMapImpl();
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private final long oui;

    /**
     * Accepts only 0 through 0xFFFFFF, the 24 bits that MACAddress.matches shifts into place.
     */
    public OUIdentifier(long oui) {
        if (oui < 0) {
            throw new IllegalArgumentException("negative OUI, no go");
        }
        if (oui > 0xFFFFFF) {
            throw new IllegalArgumentException("OUI out of scope, no go");
        }
        this.oui = oui;
    }

    @Override
    public int hashCode() {
        // The value fits in 24 bits, so the cast loses nothing and distinct identifiers get
        // distinct hashes.
        return (int)this.oui;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        OUIdentifier other = (OUIdentifier)obj;
        return this.oui == other.oui;
    }

    public long getOuiValue() {
        return this.oui;
    }

    /**
     * Scans every registered array and returns the first vendor with a matching identifier, or
     * Vendor.UNKNOWN if none match. HashMap iteration order is unspecified, so if two vendors'
     * arrays share an identifier, either vendor may be returned.
     */
    public static Vendor vendorOuiByMac(MACAddress mac) {
        for (Map.Entry<Vendor, OUIdentifier[]> me : vendorToOuis.entrySet()) {
            Vendor vendor = me.getKey();
            OUIdentifier[] vendorOuis = me.getValue();
            for (OUIdentifier oui : vendorOuis) {
                if (mac.matches(oui)) {
                    return vendor;
                }
            }
        }
        return Vendor.UNKNOWN;
    }

    public static OuiMap getOuiMap() {
        return OUIdentifier.ouiMap;
    }

    /**
     * Has no initialiser, so the map set by initOuiMapIfNeeded in the static block above stays in
     * place. Giving it one, even = null, would run after that block and overwrite the map.
     */
    private static OuiMap ouiMap;
}
