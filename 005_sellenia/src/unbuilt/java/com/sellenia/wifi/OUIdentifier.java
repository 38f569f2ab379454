/*
 * Builds a table of OUI prefixes per WLAN vendor while the class loads, and looks up which vendor
 * a MAC address belongs to. Each public array constant is filled by readOuiArrayForVendor. That
 * method queries a freshly built OuiMapImpl with one or more vendor name strings, packs each
 * three-byte result into a 24-bit OUIdentifier, and records the array both in a list and in a map
 * keyed by Vendor. vendorOuiByMac later walks that map. All of this runs in static field
 * initializers, so the two collections must be initialized before the first vendor array, and any
 * load failure surfaces as a class initialization error.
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
	 * Declared ahead of every vendor array: static initializers run in textual order and
	 * readOuiArrayForVendor adds to both collections, so moving them below the arrays would leave
	 * them null during those calls.
	 */
	private static final List<OUIdentifier[]> allKnownOuiSpaces = new ArrayList<OUIdentifier[]>();
	/**
	 * Keyed by Vendor instance; a second read for the same vendor would replace its entry here,
	 * while the list above would keep both arrays.
	 */
	private static final HashMap<Vendor, OUIdentifier[]> vendorToOuis = new HashMap<Vendor, OUIdentifier[]>();

	public static final OUIdentifier[] NORTEL =
		readOuiArrayForVendor(Vendor.NORTEL);
	public static final OUIdentifier[] TRAPEZE =
		readOuiArrayForVendor(Vendor.TRAPEZE);
	public static final OUIdentifier[] EXTREME =
		readOuiArrayForVendor(Vendor.EXTREME);
	public static final OUIdentifier[] ALLNET =
		readOuiArrayForVendor(Vendor.ALLNET);
	
	/**
	 * With more than one search string, each name is matched exactly and the hits are
	 * concatenated; a name with no hits adds nothing.
	 */
	public static final OUIdentifier[] SIEMENS =
		readOuiArrayForVendor(Vendor.SIEMENS,
				"Fujitsu Siemens Computers",
				"SIEMENS AG",
				"SIEMENS BUILDING",
				"SIEMENS TELECOMMUNICATION SYSTEMS LIMITED",
				"Siemens AG",
				"Siemens AG A&D ET",
				"Siemens AG ICM MP UC RD IT KLF1",
				"Siemens AG,",
				"Siemens AG, I&S",
				"Siemens AG, Sector Industry, Drive Technologies, Motion Control Systems",
				"Siemens AG, Transportation Systems",
				"Siemens Austria SIMEA",
				"Siemens Building Technologies AG,",
				"Siemens Building Technologies Fire & Security Products GmbH & Co. oHG",
				"Siemens Com CPE Devices",
				"Siemens Enterprise Communications GmbH & Co. KG",
				"Siemens Home & Office Comm. Devices",
				"Siemens Medical Solutions Diagnostics Manufacturing Ltd",
				"Siemens NV (Belgium)",
				"Siemens Network Convergence LLC",
				"Siemens Numerical Control Ltd., Nanjing",
				"Siemens Schweiz AG",
				"Siemens Subscriber Networks"
		);
	
	public static final OUIdentifier[] CISCO =
		readOuiArrayForVendor(Vendor.CISCO,
				"CISCO SYSTEMS, INC.",
				"Cisco",
				"Cisco  Systems", // with two spaces
				"Cisco SPVTG",
				"Cisco Systems",
				"Cisco Systems Inc.",
				"Cisco Systems, Inc.",
				"Cisco, Service Provider Video Technology Group",
				"Scientific Atlanta, A Cisco Company",
				"Scientific Atlanta, Cisco SPVT Group"
		);

	/**
	 * A single extra string takes the one-string branch, so getOuisMatchingVendorName is used
	 * rather than the exact-name lookup.
	 */
	public static final OUIdentifier[] ARUBA = 
		readOuiArrayForVendor(Vendor.ARUBA,
				"Aruba Networks"
		);
	
	public static final OUIdentifier[] THREECOM =
		readOuiArrayForVendor(Vendor.THREECOM);
	
	public static final OUIdentifier[] SYMBOL =
		readOuiArrayForVendor(Vendor.SYMBOL, "Symbol Technologies");

	public static final OUIdentifier[] DLINK = 
			readOuiArrayForVendor(Vendor.DLINK);
		
	public static final OUIdentifier[] LINKSYS = 
		readOuiArrayForVendor(Vendor.LINKSYS);
	
	public static final OUIdentifier[] COLUBRIS = 
		readOuiArrayForVendor(Vendor.COLUBRIS);
	
	public static final OUIdentifier[] BELAIR = 
		readOuiArrayForVendor(Vendor.BELAIR);
	
	public static final OUIdentifier[] BUFFALO = 
		readOuiArrayForVendor(Vendor.BUFFALO);
	
	public static final OUIdentifier[] PROXIM = 
		readOuiArrayForVendor(Vendor.PROXIM);
	
	public static final OUIdentifier[] BELKIN =
		readOuiArrayForVendor(Vendor.BELKIN);
	
	public static final OUIdentifier[] MERU =
		readOuiArrayForVendor(Vendor.MERU);
	
	public static final OUIdentifier[] FUNKWERK =
		readOuiArrayForVendor(Vendor.FUNKWERK);

	public static final OUIdentifier[] NETGEAR =
		readOuiArrayForVendor(Vendor.NETGEAR);
	
	public static final OUIdentifier[] ZYXEL =
		readOuiArrayForVendor(Vendor.ZYXEL);
	
	public static final OUIdentifier[] USROBOTICS =
		readOuiArrayForVendor(Vendor.USROBOTICS);
	
	public static final OUIdentifier[] APPLE =
		readOuiArrayForVendor(Vendor.APPLE);
	
	public static final OUIdentifier[] SMC =
		readOuiArrayForVendor(Vendor.SMC);
	
	public static final OUIdentifier[] HAWKING =
		readOuiArrayForVendor(Vendor.HAWKING);
	
	public static final OUIdentifier[] HP =
		readOuiArrayForVendor(Vendor.HP, "Hewlett");
	
	public static final OUIdentifier[] XIRRUS =
		readOuiArrayForVendor(Vendor.XIRRUS);
	
	public static final OUIdentifier[] MOTOROLA =
		readOuiArrayForVendor(Vendor.MOTOROLA,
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
				"WIRELESS DATA GROUP MOTOROLA"	
		);
	
	public static final OUIdentifier[] AEROHIVE =
		readOuiArrayForVendor(Vendor.AEROHIVE);
	
	public static final OUIdentifier[] ASUSTEK =
		readOuiArrayForVendor(Vendor.ASUSTEK);
	
	public static final OUIdentifier[] ACCTON =
		readOuiArrayForVendor(Vendor.ACCTON);
	
	public static final OUIdentifier[] TPLINK =
		readOuiArrayForVendor(Vendor.TPLINK);
	
	public static final OUIdentifier[] MICROSTAR =
		readOuiArrayForVendor(Vendor.MICROSTAR);

	public static final OUIdentifier[] NOKIA =
		readOuiArrayForVendor(Vendor.NOKIA,
				"Nokia Danmark A/S",
				"Nokia NET Product Operations",
				"NOKIA MULTIMEDIA TERMINALS",
				"Nokia GmbH",
				"Nokia Corporation",
				"Nokia Internet Communications",
				"Nokia Siemens Networks GmbH & Co. KG.",
				"NOKIA WIRELESS BUSINESS COMMUN"
		);
	public static final OUIdentifier[] SONICWALL =
		readOuiArrayForVendor(Vendor.SONICWALL);
	
	public static final OUIdentifier[] THOMSON_INC =
		readOuiArrayForVendor(Vendor.THOMSON_INC);
	
	public static final OUIdentifier[] ZYGATE =
		readOuiArrayForVendor(Vendor.ZYGATE);
	
	public static final OUIdentifier[] BREEZECOM =
		readOuiArrayForVendor(Vendor.BREEZECOM);
	
	public static final OUIdentifier[] SELLENIA =
			readOuiArrayForVendor(Vendor.SELLENIA);
	
	public static final OUIdentifier[] RUCKUS_WIRELESS=
		readOuiArrayForVendor(Vendor.RUCKUS_WIRELESS);

	
	private final long oui;
	
	/**
	 * It has no initializer, so the static pass does not reset it on reaching this line; it keeps
	 * whatever the latest initOuiMap call built.
	 */
	private static OuiMap ouiMap;
	
	/**
	 * Accepts only values that fit in 24 bits, 0 to 0xFFFFFF (16777215); anything else throws
	 * IllegalArgumentException.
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

	/**
	 * Searches with the vendor's display name, e.g. Vendor.EXTREME searches for Extreme Networks,
	 * so what is found depends on how that name compares with the vendor names OuiMap holds.
	 */
	protected static OUIdentifier[] readOuiArrayForVendor(Vendor vendor) {
		return readOuiArrayForVendor(vendor, vendor.getName());
	}

	/**
	 * The actual implementation differs depending on amount of search strings:
	 * <ul>
	 * <li>if only one search string provided, there's only one call made to OUI
	 * provider</li>
	 * <li>if more search strings were provided, each one is used for separate
	 * call to OUI provider and results are merged together</li>
	 * </ul>
	 */
	@SuppressWarnings("deprecation")
	protected static OUIdentifier[] readOuiArrayForVendor(Vendor vendor, String... searchStrings) {
		// Builds a new OuiMapImpl on every call, once per vendor array, replacing the static
		// ouiMap each time.
		initOuiMap();
		int[][] ouiArray;
		if (searchStrings.length == 1) {
			ouiArray = ouiMap.getOuisMatchingVendorName(searchStrings[0]);
		} else {
			
			// Empty results are left out, so the count below sums only real matches; no duplicate
			// removal is done, so an OUI matched by two strings appears twice.
			List<int[][]> matchingResults = new ArrayList<int[][]>();
			for (String each : searchStrings) {
				int[][] ouisMatchingExactVendorName = ouiMap.getOuisMatchingExactVendorName(each);
				if (ouisMatchingExactVendorName.length != 0) {
					matchingResults.add(ouisMatchingExactVendorName);
				}
			}
			// merge matchingResults into one big array
			// first count the total number of OUIs
			int resultingOuiValueCount = 0;
			for (int[][] eachMatchResult : matchingResults) {
				resultingOuiValueCount += eachMatchResult.length;
			}
			// Sized to the exact total so the copy loop fills every slot, e.g. results of 3 and 2
			// OUIs give a length-5 array filled at indexes 0-2, then 3-4.
			ouiArray = new int[resultingOuiValueCount][];
			int currentOuiValueIndex = 0;
			for (int i = 0; i < matchingResults.size(); i++) {
				int[][] result = matchingResults.get(i);
				for (int j = 0; j < result.length; j++) {
					ouiArray[currentOuiValueIndex] = result[j];
					currentOuiValueIndex++;
				}
			}
		}
			
		OUIdentifier[] ouis =
			new OUIdentifier[ouiArray.length];
		
		int i = 0;
		for (int[] oui : ouiArray) {
			// Packs the three entries big-endian into one value: {0x00, 0x0B, 0x86} gives
			// 0x000B86. A negative entry can push the sum out of range and make the constructor
			// throw.
			ouis[i] = new OUIdentifier((oui[0] << 16) + (oui[1] << 8) + oui[2]);
			i++;
		}
		
		// Each array is recorded both here and in vendorToOuis, and the same array object is also
		// returned to the public constant.
		allKnownOuiSpaces.add(ouis);
		vendorToOuis.put(vendor, ouis);
		
		return ouis;
	}
	
	/**
	 * An IOException becomes a RuntimeException; because this runs inside static initializers, it
	 * surfaces as ExceptionInInitializerError and leaves OUIdentifier unusable.
	 */
	private static void initOuiMap() {
		try {
			ouiMap = new OuiMapImpl();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The cast loses nothing, because the constructor keeps oui within 24 bits.
	 */
	@Override
	public int hashCode() {
		return (int) oui;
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
		OUIdentifier other = (OUIdentifier) obj;
		return oui == other.oui;
	}

	public long getOuiValue() {
		return oui;
	}
	
	/**
	 * Returns the first vendor owning an OUI that mac.matches accepts, or Vendor.UNKNOWN. HashMap
	 * iteration order is unspecified, so if two vendors' arrays share an OUI, either vendor could
	 * be returned.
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
}
