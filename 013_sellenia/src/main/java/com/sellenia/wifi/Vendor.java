/*
 * Registers named vendor constants, each with a 48-bit mask, and looks them up by name. Each
 * constructor call stores the vendor in a shared map under its lowercased name, so vendorForName
 * matches regardless of case and returns UNKNOWN for unregistered names. AND-ing a mask with a MAC
 * value clears chosen bits, so two addresses that differ only in those bits give the same result.
 */
package com.sellenia.wifi;

import java.util.HashMap;
import java.util.Map;

public class Vendor {

    /**
     * LAST_HEX_CHAR_OMITTED_MASK clears the lowest four bits, so ...5a and ...53 both become
     * ...50. FIRST_SIX_BITS_OMITTED_MASK clears the lowest six bits, and FIRST_BYTE_OMITTED_MASK
     * clears the lowest octet.
     */
    public static final long LAST_HEX_CHAR_OMITTED_MASK                 = 0xffffffffffF0l;
    public static final long FIRST_SIX_BITS_OMITTED_MASK                = 0xffffffffffC0l;
    public static final long FIRST_BYTE_OMITTED_MASK                    = 0xffffffffff00l;
    /**
     * Clears the most significant octet and keeps the lower 40 bits.
     */
    public static final long LAST_BYTE_OMITTED_MASK                     = 0x00ffffffffffl; 
    /**
     * Clears the low six bits of the first octet and of the last octet, keeping only the top two
     * bits of the first.
     */
    public static final long FIRST_AND_LAST_SIX_BITS_OMITTED_MASK       = 0xC0ffffffffC0l;
    /**
     * Clears only the low six bits of the most significant octet.
     */
    public static final long LAST_SIX_BITS_OMITTED_MASK                 = 0xC0ffffffffffl;
    /**
     * These two clear the high and the low hex digit of the most significant octet.
     */
    public static final long FIRST_HEX_CHAR_OMITTED_MASK                = 0x0fffffffffffl;
    public static final long SECOND_HEX_CHAR_OMITTED_MASK               = 0xf0ffffffffffl;
    /**
     * 0xe0 in the lowest octet clears just its lowest five bits.
     */
    public static final long FIRST_TEN_BITS_OMMITED_MASK                = 0xffffffffffe0l;
    /**
     * Keeps only the lowest octet, minus its 0x40 bit.
     */
    public static final long FIRST_TEN_BYTES_MASK                       = 0x0000000000bfl;
    /**
     * Clears bits 20 to 23, the high digit of the fourth octet, and the lowest four bits.
     */
    private static final long RUCKUS_MASK                               = 0xffffff0ffff0l;
    
    /**
     * Keeps only bits 24 to 31, the third octet, and clears all others.
     */
    public static final long ZYXEL_MASK                                 = 0x00000000ff000000l;
    
    
    
    /**
     * Both keep all 48 bits, so AND-ing leaves the value unchanged.
     */
    private static final long ALL_MASK                  = 0xffffffffffffl;
    private static final long UNKNOWN_MASK              = 0xffffffffffffl;
    
    /**
     * These adjacent limits split the sixteen values of a last hex digit into 0 to 7 and 8 to 15.
     */
    public static final long ARUBA_LAST_HEX_CHAR_UPPERLIMIT_RADIO_1 = 0x0007;
    public static final long ARUBA_LAST_HEX_CHAR_LOWERLIMIT_RADIO_2 = 0x0008;
    
    /**
     * Must stay above the first constant. Static fields initialise in textual order and each
     * constructor writes here, so moving it below would make the first constructor call throw
     * NullPointerException.
     */
    private static final Map<String, Vendor>  vendorsByName = new HashMap<String, Vendor>();
    
    public static final Vendor ADTRAN           = new Vendor("ADTRAN", FIRST_TEN_BITS_OMMITED_MASK);
    public static final Vendor ARCADYAN         = new Vendor("ARCADYAN", LAST_HEX_CHAR_OMITTED_MASK);
    
    public static final Vendor TRAPEZE          = new Vendor("Trapeze", ALL_MASK);
    public static final Vendor NORTEL           = new Vendor("Nortel", ALL_MASK);
    public static final Vendor EXTREME          = new Vendor("Extreme Networks", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor SIEMENS          = new Vendor("Siemens", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor CISCO            = new Vendor("Cisco", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor ARUBA            = new Vendor("Aruba", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor THREECOM         = new Vendor("3COM", FIRST_SIX_BITS_OMITTED_MASK);
    public static final Vendor ALLNET           = new Vendor("Allnet", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor ZEBRA            = new Vendor("Zebra", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor MOTOROLA         = new Vendor("Motorola", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor BROCADE          = new Vendor("Brocade", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor CISCO_MERAKI     = new Vendor("Cisco Meraki", LAST_BYTE_OMITTED_MASK);
    public static final Vendor MERU             = new Vendor("Meru", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor COLUBRIS         = new Vendor("Colubris", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor AEROHIVE         = new Vendor("Aerohive", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor ENTERASYS        = new Vendor("Enterasys", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor LANCOM           = new Vendor("Lancom", LAST_BYTE_OMITTED_MASK);
    public static final Vendor ZYXEL            = new Vendor("Zyxel", ZYXEL_MASK);
    public static final Vendor VIVATO           = new Vendor("Vivato", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor JUNIPER          = new Vendor("Juniper", ALL_MASK);
    public static final Vendor FORTINET         = new Vendor("Fortinet", LAST_SIX_BITS_OMITTED_MASK);
    public static final Vendor AVAYA            = new Vendor("Avaya", FIRST_BYTE_OMITTED_MASK);
    public static final Vendor HUAWEI           = new Vendor("Huawei", FIRST_BYTE_OMITTED_MASK);
    public static final Vendor SAMSUNG          = new Vendor("Samsung", ALL_MASK);
    public static final Vendor MIST             = new Vendor("Mist", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor SOPHOS           = new Vendor("Sophos", ALL_MASK);
    public static final Vendor ARISTA           = new Vendor("Arista", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor MIKROTIK         = new Vendor("MikroTik", ALL_MASK);
    public static final Vendor HP               = new Vendor("HP", LAST_HEX_CHAR_OMITTED_MASK);
    public static final Vendor H3C              = new Vendor("H3C", LAST_HEX_CHAR_OMITTED_MASK);
    
    public static final Vendor DLINK            = new Vendor("D-Link", ALL_MASK);
    public static final Vendor LINKSYS          = new Vendor("Linksys", ALL_MASK);
    public static final Vendor ERICSSON         = new Vendor("Ericsson", ALL_MASK);
    public static final Vendor BUFFALO          = new Vendor("Buffalo", ALL_MASK);
    public static final Vendor PROXIM           = new Vendor("Proxim", ALL_MASK);
    public static final Vendor BELKIN           = new Vendor("Belkin", ALL_MASK);
    public static final Vendor FUNKWERK         = new Vendor("Funkwerk", ALL_MASK);
    public static final Vendor NETGEAR          = new Vendor("NetGear", ALL_MASK);
    public static final Vendor USROBOTICS       = new Vendor("U.S. Robotics", ALL_MASK);
    public static final Vendor APPLE            = new Vendor("Apple", ALL_MASK);
    public static final Vendor SMC              = new Vendor("SMC", ALL_MASK);
    public static final Vendor HAWKING          = new Vendor("Hawking", ALL_MASK);
    public static final Vendor XIRRUS           = new Vendor("Xirrus", FIRST_BYTE_OMITTED_MASK);
    public static final Vendor SELLENIA           = new Vendor("Sellenia", ALL_MASK);
    public static final Vendor ASUSTEK          = new Vendor("Asustek", ALL_MASK);
    public static final Vendor ACCTON           = new Vendor("Accton", ALL_MASK);
    public static final Vendor TPLINK           = new Vendor("Tp-Link", LAST_BYTE_OMITTED_MASK);
    
    public static final Vendor NOKIA            = new Vendor("Nokia", ALL_MASK);
    public static final Vendor SONICWALL        = new Vendor("Sonicwall", ALL_MASK);
    public static final Vendor THOMSON_INC      = new Vendor("Thomson Inc", ALL_MASK);
    public static final Vendor BREEZECOM        = new Vendor("Breezecom", ALL_MASK);
    public static final Vendor RUCKUS_WIRELESS  = new Vendor("Ruckus wireless", RUCKUS_MASK);
    public static final Vendor FON              = new Vendor("FON", ALL_MASK);
    public static final Vendor TELEWELL         = new Vendor("TeleWell", ALL_MASK);
    public static final Vendor ALTAI            = new Vendor("Altai", ALL_MASK);
    public static final Vendor UBIQUITI         = new Vendor("Ubiquiti", LAST_BYTE_OMITTED_MASK);
    
    /**
     * Fallback that vendorForName returns. Its mask keeps every bit.
     */
    public static final Vendor UNKNOWN          = new Vendor("UNKNOWN", UNKNOWN_MASK);
    
    private final long mask;
    private final String name;

    public long getAccessPointIdentifyingMask() {
        return mask;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Private, so the map holds only the constants declared in this class. A second vendor with
     * the same lowercased name would replace the first in the map.
     */
    private Vendor(String name, long mask){
        this.name = name;
        this.mask = mask;
        vendorsByName.put(name.toLowerCase(), this);
    }

    public String getName() {
        return name;
    }

    /**
     * Lowercases the query to match the lowercased keys, so it needs a non-null name. Names not
     * registered give UNKNOWN rather than null.
     */
    public static Vendor vendorForName(final String vendorName){
        Vendor vendor =vendorsByName.get(vendorName.toLowerCase());
        if(vendor == null){
            return Vendor.UNKNOWN;
        }
        return vendor;
    }
}
