/*
 * Defines a fixed set of WLAN vendor constants, each pairing a display name with a 48-bit mask
 * used to compare access point MAC addresses. Each constant registers itself in a lowercase name
 * index as it is constructed, and vendorForName reads that index. A static block maps a few
 * vendors to the vendor that controls them, which controllingVendor reports. The constructor is
 * private, so the constants below are the only instances, and the HashMaps key on them by
 * identity.
 */
package com.sellenia.wifi;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents WLAN network equipment manufacturer by name.
 *
 */
public class Vendor {

	/**
	 * Bit mask that is used to compare access point MAC addresses.
	 * Some vendors use odd MAC addresses. Most notably Trapeze
	 * that creates virtual access points by modifying last 6 
	 * bits in actual access point MAC address. Example:
	 * 
	 * real MAC:    00-0b-86-26-1b-d0
	 * virtual MAC: 00-0b-86-26-1b-ff
	 * 
	 * Others, for example Siemens, modify only the last hex character.
	 * The mask for Siemens is:
	 * 
	 * ff-ff-ff-ff-ff-f0
	 */
	private static final long LAST_HEX_CHAR_OMITTED_MASK = 0xFFFFFFFFFFF0L;
	/**
	 * Clears the low six bits, so up to 64 addresses collapse to one. In the Trapeze example
	 * above, 0xd0 & 0xc0 and 0xff & 0xc0 both give 0xc0, making the two MACs equal under the mask;
	 * the hex-char mask clears four bits and groups 16.
	 */
	private static final long LAST_SIX_BITS_OMITTED_MASK = 0xFFFFFFFFFFC0L;
	private static final long ALL_MASK                   = 0xFFFFFFFFFFFFL;
	/**
	 * Same value as ALL_MASK: every bit is compared, so only identical addresses match.
	 */
	private static final long UNKNOWN_MASK               = 0xFFFFFFFFFFFFL;
	
	/**
	 * Must be declared before the constants: each constructor call writes into it, and a later
	 * declaration would still be null while they are created.
	 */
	private static final Map<String, Vendor> vendorsByName = new HashMap<String, Vendor>();
	
	public static final Vendor TRAPEZE = new Vendor("Trapeze", LAST_SIX_BITS_OMITTED_MASK);
	public static final Vendor NORTEL = new Vendor("Nortel", LAST_SIX_BITS_OMITTED_MASK);
	public static final Vendor EXTREME = new Vendor("Extreme Networks", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor SIEMENS = new Vendor("Siemens", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor CISCO = new Vendor("Cisco", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor ARUBA = new Vendor("Aruba", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor THREECOM = new Vendor("3COM", LAST_SIX_BITS_OMITTED_MASK);
	public static final Vendor ALLNET = new Vendor("Allnet", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor SYMBOL = new Vendor("Symbol", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor MOTOROLA = new Vendor("Motorola", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor MERU = new Vendor("Meru", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor COLUBRIS = new Vendor("Colubris", LAST_HEX_CHAR_OMITTED_MASK);
	public static final Vendor AEROHIVE = new Vendor("Aerohive", LAST_SIX_BITS_OMITTED_MASK);
	public static final Vendor HP = new Vendor("HP", LAST_HEX_CHAR_OMITTED_MASK);

	public static final Vendor DLINK = new Vendor("D-Link", UNKNOWN_MASK);
	public static final Vendor LINKSYS = new Vendor("Linksys", UNKNOWN_MASK);
	public static final Vendor BELAIR = new Vendor("BelAir", UNKNOWN_MASK);
	public static final Vendor BUFFALO = new Vendor("Buffalo", UNKNOWN_MASK);
	public static final Vendor PROXIM = new Vendor("Proxim", UNKNOWN_MASK);
	public static final Vendor BELKIN = new Vendor("Belkin", UNKNOWN_MASK);
	public static final Vendor FUNKWERK = new Vendor("Funkwerk", UNKNOWN_MASK);
	public static final Vendor NETGEAR = new Vendor("NetGear", UNKNOWN_MASK);
	public static final Vendor ZYXEL = new Vendor("Zyxel", UNKNOWN_MASK);
	public static final Vendor USROBOTICS = new Vendor("U.S. Robotics", UNKNOWN_MASK);
	public static final Vendor APPLE = new Vendor("Apple", UNKNOWN_MASK);
	public static final Vendor SMC = new Vendor("SMC", UNKNOWN_MASK);
	public static final Vendor HAWKING = new Vendor("Hawking", UNKNOWN_MASK);
	public static final Vendor XIRRUS = new Vendor("Xirrus", UNKNOWN_MASK);
	public static final Vendor SELLENIA = new Vendor("Sellenia", UNKNOWN_MASK);
	public static final Vendor ASUSTEK = new Vendor("Asustek", UNKNOWN_MASK);
	public static final Vendor ACCTON = new Vendor("Accton", UNKNOWN_MASK);
	public static final Vendor TPLINK = new Vendor("Tp-Link", UNKNOWN_MASK);
	public static final Vendor MICROSTAR = new Vendor("Micro-Star", UNKNOWN_MASK);
	public static final Vendor NOKIA = new Vendor("Nokia", UNKNOWN_MASK);
	public static final Vendor SONICWALL = new Vendor("Sonicwall", UNKNOWN_MASK);
	public static final Vendor THOMSON_INC = new Vendor("Thomson Inc", UNKNOWN_MASK);
	public static final Vendor ZYGATE = new Vendor("Zygate", UNKNOWN_MASK);
	public static final Vendor BREEZECOM = new Vendor("Breezecom", UNKNOWN_MASK);
	public static final Vendor RUCKUS_WIRELESS = new Vendor("Ruckus wireless", UNKNOWN_MASK);
	
	public static final Vendor UNKNOWN = new Vendor("UNKNOWN", UNKNOWN_MASK);
	
	/**
	 * Cover unidentified vendors whose addresses vary in the low 4 or 6 bits, grouping 16 or 64
	 * MACs respectively.
	 */
	public static final Vendor UNKNOWN_16_VIRTUAL_MACS = new Vendor("UNKNOWN16", LAST_HEX_CHAR_OMITTED_MASK);

	public static final Vendor UNKNOWN_64_VIRTUAL_MACS = new Vendor("UNKNOWN64", LAST_SIX_BITS_OMITTED_MASK);
	
	/**
	 * Filled by the static block below; vendors missing from it are their own controller.
	 */
	private static final Map<Vendor, Vendor> vendorToController =
		new HashMap<Vendor, Vendor>();
	
	static {
		vendorToController.put(EXTREME, SIEMENS);
		vendorToController.put(TRAPEZE, NORTEL);
		vendorToController.put(THREECOM, NORTEL);
	}
	
	private final long mask;
	
	public long getAccessPointIdentifyingMask() {
		return this.mask;
	}
	
	// Name
	
	private final String name;
	
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * The name is stored lowercased, so lookups ignore case; a second vendor whose name differed
	 * only in case would replace the first in the index.
	 */
	private Vendor(String name, long mask) {
		this.name = name;
		this.mask = mask;
		vendorsByName.put(name.toLowerCase(), this);
	}
	
	public String getName() {
		return this.name;
	}
	
	// Lookup
	
	public static Vendor vendorForName(String vendorName) {
		// A null name throws NullPointerException. Any casing of Ruckus wireless finds
		// RUCKUS_WIRELESS, while plain Ruckus is not registered and yields UNKNOWN rather than
		// null.
		Vendor vendor = vendorsByName.get(vendorName.toLowerCase());
		if (vendor == null) {
			return UNKNOWN;
		} else {
			return vendor;
		}
	}

	/**
	 * One lookup, not repeated: TRAPEZE and THREECOM give NORTEL, EXTREME gives SIEMENS, and CISCO
	 * gives CISCO. A null argument yields null, since HashMap.get(null) finds no entry.
	 */
	public static Vendor controllingVendor(Vendor vendor) {
		Vendor controller = vendorToController.get(vendor);
		if (controller == null) {
			return vendor;
		} else {
			return controller;
		}
	}
}
