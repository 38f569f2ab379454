/*
 * Maps 24-bit MAC address prefixes (OUIs) to vendors. At class load the static block first builds
 * the OUI map and parses the bundled ethercodes.dat table. It then runs one search per vendor
 * constant, turns each matched three-part OUI into an OUIdentifier and records it in a shared
 * OUI-to-vendor table. The grouping array is assembled last from arrays already built.
 * vendorNameByMacOui answers lookups from that table and falls back to the full parsed table;
 * instances act as value keys compared by their OUI number.
 */
package com.sellenia.wifi.oui;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Class used to identify a vendor based on MAC address.
 */
public class OUIdentifier {
  private static final Logger LOGGER = Logger.getLogger(OUIdentifier.class);
  /**
   * Filled only by registerOuisForVendor during the static block, and declared above that block so
   * it exists when registration starts. A later registration of the same OUI replaces the earlier
   * vendor, so the order of assignments below decides any overlap.
   */
  private static final HashMap<OUIdentifier, Vendor> ouisToVendor = new HashMap<>();
  /**
   * Holds every OUI read from ethercodes.dat with the vendor text of its line; it is consulted
   * only when no registered vendor matches.
   */
  private static HashMap<Long, String> ouiToAllVendors;
  /**
   * Both search methods are declared above the static block, so they are set before the vendor
   * searches use them.
   */
  private static final OUIdentifier.OuiSearchMethod RELAXED_SEARCH_METHOD =
      new OUIdentifier.RelaxedOuiSearchMethod();
  private static final OUIdentifier.OuiSearchMethod EXACT_SEARCH_METHOD =
      new OUIdentifier.ExactOuiSearchMethod();
  // OUI prefixes of individual vendors.
  public static final OUIdentifier[] NORTEL;
  public static final OUIdentifier[] TRAPEZE;
  public static final OUIdentifier[] EXTREME;
  public static final OUIdentifier[] ALLNET;
  public static final OUIdentifier[] SIEMENS;
  public static final OUIdentifier[] CISCO;
  public static final OUIdentifier[] ARUBA;
  public static final OUIdentifier[] THREECOM;
  public static final OUIdentifier[] ZEBRA;
  public static final OUIdentifier[] DLINK;
  public static final OUIdentifier[] LINKSYS;
  public static final OUIdentifier[] COLUBRIS;
  public static final OUIdentifier[] ERICSSON;
  public static final OUIdentifier[] BUFFALO;
  public static final OUIdentifier[] PROXIM;
  public static final OUIdentifier[] BELKIN;
  public static final OUIdentifier[] CISCO_MERAKI;
  public static final OUIdentifier[] FUNKWERK;
  public static final OUIdentifier[] NETGEAR;
  public static final OUIdentifier[] ZYXEL;
  public static final OUIdentifier[] USROBOTICS;
  public static final OUIdentifier[] APPLE;
  public static final OUIdentifier[] SMC;
  public static final OUIdentifier[] HAWKING;
  public static final OUIdentifier[] HP;
  public static final OUIdentifier[] H3C;
  public static final OUIdentifier[] XIRRUS;
  public static final OUIdentifier[] MOTOROLA;
  public static final OUIdentifier[] BROCADE;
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
  public static final OUIdentifier[] ENTERASYS;
  public static final OUIdentifier[] LANCOM;
  public static final OUIdentifier[] VIVATO;
  public static final OUIdentifier[] JUNIPER;
  public static final OUIdentifier[] FORTINET;
  public static final OUIdentifier[] AVAYA;
  public static final OUIdentifier[] HUAWEI;
  public static final OUIdentifier[] SAMSUNG;
  public static final OUIdentifier[] ADTRAN;
  public static final OUIdentifier[] ARCADYAN;
  public static final OUIdentifier[] UBIQUITI;
  public static final OUIdentifier[] MIST;
  public static final OUIdentifier[] SOPHOS;
  public static final OUIdentifier[] ARISTA;
  public static final OUIdentifier[] MIKROTIK;

  /**
   * Built directly rather than through registerOuisForVendor, so OUI 0 gets no entry in
   * ouisToVendor. vendorNameByMacOui finds it only through the ethercodes table, if it is listed
   * there.
   */
  public static final OUIdentifier[] ALL_ZEROS_UNIT_TESTING_OUI =
      new OUIdentifier[] {new OUIdentifier(0l)};

  public static final OUIdentifier[] GROUPING_LOGIC_SUPPORTED_VENDOR_OUIS;

  /**
   * Always within 0 to 0xFFFFFF, as the constructor enforces.
   */
  private final long oui;

  /**
   * Set by initOuiMap. Both search methods and the single-string path read it, so it must exist
   * before any vendor search.
   */
  private static OuiMap ouiMap;

  static {
    // The map must exist before the first readOuiArray call below; an IOException here aborts
    // class initialization.
    initOuiMap();
    // Parse failures here are only logged, so class loading continues with whatever entries were
    // read.
    initAlternateOuiMap();
    // A vendor given no extra strings is searched by its own name through the single-string path.
    NORTEL = readOuiArrayForVendor(Vendor.NORTEL);
    TRAPEZE = readOuiArrayForVendor(Vendor.TRAPEZE);
    EXTREME = readOuiArrayForVendor(Vendor.EXTREME, "Extreme Networks");
    ALLNET = readOuiArrayForVendor(Vendor.ALLNET);
    // With RELAXED_SEARCH_METHOD, every string goes through getOuisMatchingVendorName, the same
    // lookup the single-string path uses, and the results are concatenated.
    SIEMENS = readOuiArrayForVendorContainingSearchStrings(Vendor.SIEMENS, RELAXED_SEARCH_METHOD, "Siemens");
    // Several strings take the exact search, one lookup per string, with results concatenated in
    // this order.
    CISCO =
        readOuiArrayForVendor(
            Vendor.CISCO,
            "Cisco",
            "Cisco SPVTG",
            "Cisco Systems",
            "Cisco Systems, Inc",
            "Scientific Atlanta",
            "SCIENTIFIC ATLANTA");
    ARUBA = readOuiArrayForVendor(Vendor.ARUBA,
        "Aruba, a Hewlett Packard Enterprise Company",
        "Hewlett Packard Enterprise");
    THREECOM =
        readOuiArrayForVendorContainingSearchStrings(
            Vendor.THREECOM, RELAXED_SEARCH_METHOD, "3COM", "3Com", "3com");
    ZEBRA =
        readOuiArrayForVendorContainingSearchStrings(
            Vendor.ZEBRA, RELAXED_SEARCH_METHOD, "ZebraTec", "Zebra");
    DLINK = readOuiArrayForVendor(Vendor.DLINK);
    LINKSYS = readOuiArrayForVendor(Vendor.LINKSYS);
    COLUBRIS = readOuiArrayForVendor(Vendor.COLUBRIS);
    ERICSSON = readOuiArrayForVendor(Vendor.ERICSSON);
    BUFFALO = readOuiArrayForVendor(Vendor.BUFFALO);
    PROXIM = readOuiArrayForVendor(Vendor.PROXIM);
    BELKIN = readOuiArrayForVendor(Vendor.BELKIN);
    CISCO_MERAKI = readOuiArrayForVendor(Vendor.CISCO_MERAKI, "Cisco Meraki");
    FUNKWERK = readOuiArrayForVendor(Vendor.FUNKWERK);
    NETGEAR = readOuiArrayForVendor(Vendor.NETGEAR);
    ZYXEL = readOuiArrayForVendor(Vendor.ZYXEL,
            "Z-Com, Inc.",
            "Z-COM, INC.",
            "ZyXEL Communications Corporation",
            "Zyxel Communications Corporation");

    USROBOTICS = readOuiArrayForVendor(Vendor.USROBOTICS);
    APPLE = readOuiArrayForVendor(Vendor.APPLE);
    SMC = readOuiArrayForVendor(Vendor.SMC);
    HAWKING = readOuiArrayForVendor(Vendor.HAWKING);
    // Names the exact method explicitly; with several strings, readOuiArrayForVendor would choose
    // it as well.
    HP =
        readOuiArrayForVendorContainingSearchStrings(
            Vendor.HP,
            EXACT_SEARCH_METHOD,
            "Hewlett Packard",
            "ProCurve Networking by HP",
            "HPN Supply Chain");
    H3C =
            readOuiArrayForVendor(
                Vendor.H3C,"H3C",
                "H3C Technologies",
                "Hangzhou H3C Technologies Co., Limited");
    XIRRUS = readOuiArrayForVendor(Vendor.XIRRUS);
    MOTOROLA = readOuiArrayForVendor(Vendor.MOTOROLA,
        "MOTOROLA", "MOTOROLA COMMUNICATION ISRAEL", "Motorola",
        "Motorola - BSG", "Motorola Korea", "WIRELESS DATA GROUP MOTOROLA",
        "Motorola, Broadband Solutions Group", "Motorola Solutions Inc.",
        "Motorola Mobility LLC, a Lenovo Company", "Motorola Inc Business Light Radios",
        "Motorola (Wuhan) Mobility Technologies Communication Co., Ltd.");
    BROCADE = readOuiArrayForVendor(Vendor.BROCADE, "Brocade Communications Systems LLC");
    ASUSTEK = readOuiArrayForVendor(Vendor.ASUSTEK);
    ACCTON = readOuiArrayForVendor(Vendor.ACCTON);
    TPLINK = readOuiArrayForVendor(Vendor.TPLINK);
    NOKIA = readOuiArrayForVendor(Vendor.NOKIA, "Nokia Danmark A/S",
        "Nokia NET Product Operations", "NOKIA MULTIMEDIA TERMINALS",
        "Nokia GmbH", "Nokia Corporation","Nokia Internet Communications",
        "NOKIA WIRELESS BUSINESS COMMUN");
    SONICWALL = readOuiArrayForVendor(Vendor.SONICWALL);
    THOMSON_INC = readOuiArrayForVendor(Vendor.THOMSON_INC);
    BREEZECOM = readOuiArrayForVendor(Vendor.BREEZECOM);

    SELLENIA = readOuiArrayForVendor(Vendor.SELLENIA);
    RUCKUS_WIRELESS = readOuiArrayForVendor(Vendor.RUCKUS_WIRELESS);
    // One extra string still takes the single-string path, so it goes through
    // getOuisMatchingVendorName rather than the exact lookup.
    FON = readOuiArrayForVendor(Vendor.FON, "Fon Technology S.L.");
    ALTAI = readOuiArrayForVendor(Vendor.ALTAI);
    TELEWELL = readOuiArrayForVendor(Vendor.TELEWELL);
    ENTERASYS = readOuiArrayForVendor(Vendor.ENTERASYS, "Enterasys Networks", "Enterasys");
    LANCOM = readOuiArrayForVendor(Vendor.LANCOM, "LANCOM Systems GmbH", "Wistron Neweb Corporation");
    VIVATO = readOuiArrayForVendor(Vendor.VIVATO, "Vivato");
    JUNIPER = readOuiArrayForVendorContainingSearchStrings(Vendor.JUNIPER, RELAXED_SEARCH_METHOD,
            "Juniper", "JUNIPER");
    FORTINET = readOuiArrayForVendor(Vendor.FORTINET, "Fortinet Inc.", "Fortinet, Inc.");
    AVAYA = readOuiArrayForVendor(Vendor.AVAYA,
            "Avaya, Inc.", "Avaya, Inc", "Avaya Inc.", "Avaya ECS Ltd", "Avaya Inc");
    HUAWEI = readOuiArrayForVendorContainingSearchStrings(Vendor.HUAWEI, RELAXED_SEARCH_METHOD,
            "Huawei", "ShenZhen Huawei", "Huawei Symantec", "HUAWEI TECHNOLOGIES",
            "Huawei Technologies", "Shenzhen Huawei", "Cambridge Industries(Group) Co.,Ltd.");
    SAMSUNG = readOuiArrayForVendorContainingSearchStrings(Vendor.SAMSUNG, RELAXED_SEARCH_METHOD,
            "SAMSUNG", "Samsung", "VD Division, Samsung Electronics Co.");
    ADTRAN = readOuiArrayForVendor(Vendor.ADTRAN, "ADTRAN INC","ADTRAN INC.", "Adtran Inc");
    ARCADYAN = readOuiArrayForVendor(Vendor.ARCADYAN, "Arcadyan Technology Corporation");
    UBIQUITI = readOuiArrayForVendor(Vendor.UBIQUITI, "Ubiquiti Networks Inc.");
    MIST = readOuiArrayForVendor(Vendor.MIST, "Mist Systems, Inc.");
    SOPHOS = readOuiArrayForVendor(Vendor.SOPHOS);
    ARISTA = readOuiArrayForVendor(Vendor.ARISTA, "Mojo Networks, Inc.", "Arista Networks", "Arista Network, Inc.");
    MIKROTIK = readOuiArrayForVendor(Vendor.MIKROTIK, "Routerboard.com");

    // Flattens the listed arrays, in order, into one array, including the all-zeros test OUI. It
    // must run after every listed array is assigned.
    GROUPING_LOGIC_SUPPORTED_VENDOR_OUIS =
        Stream.of(
                TRAPEZE,
                EXTREME,
                CISCO,
                ARUBA,
                ZEBRA,
                DLINK,
                COLUBRIS,
                CISCO_MERAKI,
                ZYXEL,
                HP,
                H3C,
                XIRRUS,
                MOTOROLA,
                TPLINK,
                RUCKUS_WIRELESS,
                LANCOM,
                FORTINET,
                AVAYA,
                HUAWEI,
                ADTRAN,
                ARCADYAN,
                UBIQUITI,
                MIST,
                SOPHOS,
                ARISTA,
                ALL_ZEROS_UNIT_TESTING_OUI)
            .flatMap(Stream::of)
            .toArray(OUIdentifier[]::new);
  }

  /**
   * Accepts only 0 to 0xFFFFFF, the 24 bits of a three-byte OUI; values such as -1 or 0x1000000
   * throw IllegalArgumentException.
   */
  public OUIdentifier(final long oui) {
    if (oui < 0) {
      throw new IllegalArgumentException("negative OUI, no go");
    }
    if (oui > 0xffffff) {
      throw new IllegalArgumentException("OUI out of scope, no go");
    }
    this.oui = oui;
  }

  protected static OUIdentifier[] readOuiArrayForVendor(final Vendor vendor) {
    // Passes the vendor's name as the sole string, which lands in the single-string branch.
    return readOuiArrayForVendor(vendor, vendor.getName());
  }

  /**
   * Reads an OUI array for a vendor from the OUI map resource. A single search string is matched
   * as a substring of the vendor name; multiple search strings are each matched exactly.
   */
  protected static OUIdentifier[] readOuiArrayForVendor(
      final Vendor vendor, final String... searchStrings) {
    // A single string goes to getOuisMatchingVendorName, the same call RelaxedOuiSearchMethod
    // makes. Two or more strings, or none, go to the exact search, where none yields an empty
    // array.
    if (searchStrings.length
        == 1) { // Single search string: relaxed match on vendor name
      return registerOuisForVendor(
          vendor, ouiMap.getOuisMatchingVendorName(searchStrings[0]));
    }

    return readOuiArrayForVendorContainingSearchStrings(vendor, EXACT_SEARCH_METHOD, searchStrings);
  }

  /**
   * Each row of the returned array is one OUI, given as three integer parts that
   * registerOuisForVendor combines.
   */
  interface OuiSearchMethod {
    int[][] match(String searchString);
  }

  static class ExactOuiSearchMethod implements OUIdentifier.OuiSearchMethod {
    @Override
    public int[][] match(final String searchString) {
      return ouiMap.getOuisMatchingExactVendorName(searchString);
    }
  }

  static class RelaxedOuiSearchMethod implements OUIdentifier.OuiSearchMethod {
    @Override
    public int[][] match(final String searchString) {
      return ouiMap.getOuisMatchingVendorName(searchString);
    }
  }

  /**
   * Reads in the OUIs for a vendor by running the given search method for each search string
   * and combining the results.
   *
   * @param searchMethod
   *           the search method to use (exact or relaxed string matching)
   * @param searchStrings
   *           list of search strings
   * @return array of OUIdentifiers that represent this vendor.
   */
  protected static OUIdentifier[] readOuiArrayForVendorContainingSearchStrings(
          final Vendor vendor,
          final OUIdentifier.OuiSearchMethod searchMethod,
          final String... searchStrings) {
    // Collect the results from one or more searches and place to this.
    final List<int[][]> ouis = new ArrayList<>();

    // Repeat the search for all strings.
    for (final String each : searchStrings) {
      final int[][] matches = searchMethod.match(each);
      // Only record results that have any OUIs
      if (matches.length != 0) {
        ouis.add(matches);
      }
    }

    // Empty results were skipped above, so only non-empty arrays are joined. An OUI matched by two
    // strings appears twice in the result.
    final int[][] ouiValues = joinMatchesToArray(ouis);

    return registerOuisForVendor(vendor, ouiValues);
  }

  /**
   * Counts the rows first to size the result exactly, then copies row references in list order;
   * the rows themselves are shared, not copied. Inputs with 3 and 2 rows yield 5 rows, the first
   * three from the first input.
   */
  private static int[][] joinMatchesToArray(final List<int[][]> matchingResults) {

    int resultingOuiCount = 0;
    for (int[][] each : matchingResults) {
      resultingOuiCount += each.length;
    }

    final int[][] result = new int[resultingOuiCount][];

    // Here we keep count of how many OUI values we have placed into the result array
    int currentOuiValueIndex = 0;
    for(int[][] each : matchingResults){
      for (int resultIndex = 0; resultIndex < each.length; resultIndex++) {
        result[currentOuiValueIndex] = each[resultIndex];
        currentOuiValueIndex++;
      }
    }

    return result;
  }

  private static OUIdentifier[] registerOuisForVendor(
      final Vendor vendor, final int[][] ouiArray) {
    final OUIdentifier[] ouis;
    ouis = new OUIdentifier[ouiArray.length];

    int i = 0;

    for (final int[] oui : ouiArray) {
      // Packs the three parts big-endian: parts {0x00, 0x1A, 0x2B} give (0 << 16) + (26 << 8) + 43
      // = 6699, that is 0x001A2B. Any result outside 0 to 0xFFFFFF makes the constructor throw,
      // which inside the static block fails class initialization.
      ouis[i] = new OUIdentifier(((oui[0] << 16) + (oui[1] << 8) + oui[2]));
      i++;
    }

    // A duplicate OUI simply overwrites with the same vendor; an OUI already held by another
    // vendor is reassigned to this one.
    for (final OUIdentifier oui : ouis) {
      ouisToVendor.put(oui, vendor);
    }

    return ouis;
  }

  private static void initOuiMap() {
    try {
      // The null check keeps an existing map if one is already set.
      if (ouiMap == null) {
        ouiMap = new OuiMapImpl();
      }
    } catch (final IOException e) {
      // FIXME: Handle class initializer issues.
      throw new RuntimeException(e);
    }
  }

  private static void initAlternateOuiMap() {
      if (ouiToAllVendors == null) {
          ouiToAllVendors = new HashMap<>();
          BufferedReader buffer;

          // Try-with-resources closes both the stream and the reader. Any exception, such as a
          // line too short for the substrings below, ends parsing at that line, and entries
          // already put stay in the map.
          try (
              InputStream is = OUIdentifier.class.getResourceAsStream("/ethercodes.dat");
              BufferedReader buf = new BufferedReader(
                      new InputStreamReader(is))
          ) {
              buffer = buf;

              String line;
              while ((line = buffer.readLine()) != null) {
                  // Each line is read as an 8-character OUI of three colon-separated hex pairs,
                  // followed by vendor text from index 10. For example, "00:1A:2B  Name" yields
                  // key 0x001A2B with value "Name".
                  String ouiString = line.substring(0, 8);
                  String vendor = line.substring(10);

                  String[] ouiSplit = ouiString.split(":");
                  // Long.decode reads the 0x prefix as hexadecimal, giving the same 24-bit
                  // numbering that registerOuisForVendor produces.
                  long oui = Long.decode("0x" + ouiSplit[0] + ouiSplit[1] +
                          ouiSplit[2]);

                  ouiToAllVendors.put(oui, vendor);
              }

          } catch (Exception e) {
              // The exception is logged and not rethrown.
              LOGGER.error("Couldn't parse ethercodes.dat into OUI map", e);
          }
      }
  }

  /**
   * The OUI never exceeds 24 bits, so the cast keeps the whole value and distinct OUIs get
   * distinct hash codes.
   */
  @Override
  public int hashCode() {
    // Only the lower 32 bits matter.
    return (int) this.oui;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }

    // Must be OUIdentifier, cast and do comparison of OUI.
    final OUIdentifier other = (OUIdentifier) obj;
    return this.oui == other.oui;
  }

  public long getOuiValue() {
    return this.oui;
  }

  /**
   * Returns empty for locally administered addresses. Otherwise it returns the name of a vendor
   * registered in the static block, then the ethercodes.dat vendor text, and failing both, empty.
   * The value from mac.getOui() must lie within 0 to 0xFFFFFF, or the OUIdentifier constructor
   * throws.
   */
  public static Optional<String> vendorNameByMacOui(final MACAddress mac) {

    if (mac.isLocallyAdministered()) {
      return Optional.empty();
    }

    final long oui = mac.getOui();
    final Vendor vendor = ouisToVendor.get(new OUIdentifier(oui));

    if (vendor != null) {
      return Optional.of(vendor.getName());
    } else if (OUIdentifier.ouiToAllVendors.containsKey(oui)) {
      return Optional.of(OUIdentifier.ouiToAllVendors.get(oui));
    } else {
      return Optional.empty();
    }
  }

  /**
   * Returns the same map instance that the vendor searches used during class initialization.
   */
  public static OuiMap getOuiMap() {
    return ouiMap;
  }
}
