/*
 * Defines a fixed set of Vendor constants, each pairing a display name with a mask returned by
 * getAccessPointIdentifyingMask. The private constructor registers every instance in vendorsByName
 * under its lowercased name, so vendorForName resolves names case-insensitively and falls back to
 * UNKNOWN. A second table, filled in the static block, maps three vendors to a controlling vendor
 * for controllingVendor; every other vendor maps to itself.
 */
package com.sellenia.wifi;

import java.util.HashMap;
import java.util.Map;

public class Vendor {

    private static final long LAST_HEX_CHAR_OMITTED_MASK = 281474976710640L;

    private static final long LAST_SIX_BITS_OMITTED_MASK = 281474976710592L;

    private static final long ALL_MASK = 281474976710655L;

    /**
     * Same value as ALL_MASK, and the same literal as MACAddress.MAX_MAC.
     */
    private static final long UNKNOWN_MASK = ALL_MASK;

    /**
     * Must be declared before the constants. Static fields initialise in textual order and each
     * constructor call below writes into this map, so moving it lower would make those calls throw
     * NullPointerException.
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

    public static final Vendor ENTERASYS = new Vendor("Enterasys", LAST_HEX_CHAR_OMITTED_MASK);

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

    public static final Vendor NOKIA = new Vendor("Nokia", UNKNOWN_MASK);

    public static final Vendor SONICWALL = new Vendor("Sonicwall", UNKNOWN_MASK);

    public static final Vendor THOMSON_INC = new Vendor("Thomson Inc", UNKNOWN_MASK);

    public static final Vendor BREEZECOM = new Vendor("Breezecom", UNKNOWN_MASK);

    public static final Vendor RUCKUS_WIRELESS = new Vendor("Ruckus wireless", UNKNOWN_MASK);

    public static final Vendor FON = new Vendor("FON", UNKNOWN_MASK);

    public static final Vendor TELEWELL = new Vendor("TeleWell", UNKNOWN_MASK);

    public static final Vendor ALTAI = new Vendor("Altai", UNKNOWN_MASK);

    public static final Vendor BLUESOCKET = new Vendor("Bluesocket", UNKNOWN_MASK);

    /**
     * Also the fallback for vendorForName and OUIdentifier.vendorOuiByMac. It is registered under
     * "unknown" like any other name, so vendorForName("Unknown") finds it directly.
     */
    public static final Vendor UNKNOWN = new Vendor("UNKNOWN", UNKNOWN_MASK);

    public static final Vendor UNKNOWN_16_VIRTUAL_MACS = new Vendor("UNKNOWN16", LAST_HEX_CHAR_OMITTED_MASK);

    public static final Vendor UNKNOWN_64_VIRTUAL_MACS = new Vendor("UNKNOWN64", LAST_SIX_BITS_OMITTED_MASK);

    /**
     * Declared after the constants, so the static block below runs only once every key and value
     * it uses exists.
     */
    private static final Map<Vendor, Vendor> vendorToController = new HashMap<Vendor, Vendor>();

    static {
        vendorToController.put(EXTREME, SIEMENS);
        vendorToController.put(TRAPEZE, NORTEL);
        vendorToController.put(THREECOM, NORTEL);
    }

    /**
     * Returns the mask given at construction; all vendors built with UNKNOWN_MASK share the
     * ALL_MASK value.
     */
    public long getAccessPointIdentifyingMask() {
        return this.mask;
    }

    @Override
    public String toString() {
        return this.name;
    }


    private final long mask;

    private final String name;

    /**
     * Private, so the constants above are the only instances, and Object's identity equals is
     * enough to compare them. A second vendor whose name differed only in case would replace the
     * first in vendorsByName.
     */
    private Vendor(String name, long mask) {
        this.name = name;
        this.mask = mask;
        vendorsByName.put(name.toLowerCase(), this);
    }

    public String getName() {
        return this.name;
    }

    /**
     * Case-insensitive because names are stored lowercased, e.g. "CISCO" finds Vendor.CISCO. An
     * unregistered name gives UNKNOWN, and a null name throws NullPointerException at toLowerCase.
     */
    public static Vendor vendorForName(String vendorName) {
        Vendor vendor = vendorsByName.get(vendorName.toLowerCase());
        if (vendor == null) {
            return Vendor.UNKNOWN;
        }
        return vendor;
    }

    /**
     * Returns the mapped controller, e.g. TRAPEZE gives NORTEL. Any vendor without an entry,
     * including NORTEL itself, comes back unchanged, and a null argument returns null.
     */
    public static Vendor controllingVendor(Vendor vendor) {
        Vendor controller = vendorToController.get(vendor);
        if (controller == null) {
            return vendor;
        }
        return controller;
    }
}
