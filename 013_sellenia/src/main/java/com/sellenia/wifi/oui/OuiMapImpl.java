package com.sellenia.wifi.oui;

import com.sellenia.wifi.MACAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the classpath resource into a map from a lowercase "xx:xx:xx" prefix to an organization
 * name. A repeated prefix keeps the entry read last.
 */
public class OuiMapImpl implements OuiMap
{

  private static final String OUI_TXT_RESOURCE = "/oui.txt";
  private HashMap<String,String> mOuiMap;

  public OuiMapImpl() throws IOException {
    InputStream is = getClass().getResourceAsStream(OUI_TXT_RESOURCE);
    init(is);
  }

  /**
   * Initialize.
   * @param pOuiTxt the IEEE OUI table txt file
   */
  private final void init(InputStream pOuiTxt)
                                           throws IOException {
    if (pOuiTxt == null) {
      throw new IOException("OUI resource not found");
    }
    try {
      InputStreamReader rdr = new InputStreamReader(pOuiTxt);
      OuiTxtParser parser = new OuiTxtParser(rdr);
      mOuiMap = new HashMap<String, String>();
      while (true) {
        OuiTxtParser.OuiEntry e = parser.getNext();
        if (e == null) {
          break;
        }
        // Keys are lowercased so that lookups, which lowercase their input, match whatever case
        // the file used.
        mOuiMap.put(e.mMacPrefix.toLowerCase(), e.mOrganization);
      }
      parser.close();
    } finally {
      pOuiTxt.close();
    }
  }

  @Override
  public String getDeviceName(final String pMac) {
    String org = getOrganization(pMac);
    if (org == null) {
      return null;
    }
    // get last 3 octets
    String macSuffix = pMac.substring(9);
    // The input must be in 17-character colon form: for "00:11:22:33:44:55" this gives the
    // organization followed by "33:44:55".
    return org + " " + macSuffix;
  }

  @Override
  public String getOrganization(final MACAddress pMac) {
    return getOrganization(pMac.toString());
  }

  @Override
  public String getOrganization(final String pMac) {
    // Input shorter than 8 characters throws. It must use ':' separators to match the keys.
    // Returns null for an unknown prefix.
    String macPrefix = pMac.substring(0, 8).toLowerCase();
    return mOuiMap.get(macPrefix);
  }

    /**
     * Return all ouis that match the given vendor name.
     *
     * @param pName a case-insensitive, matched against all vendor names.
     *              Returns all OUIs whose vendor name contains (case-insensitively)
     *              the given string.
     * @return Returns all ouis with their vendor (parsed from oui.txt)
     * containing the given name.
     * When no OUIs with the given vendor can be found, an empty array is returned.
     * Each OUI is represented as an int array of length 3.
     */
  @Override
  public int[][] getOuisMatchingVendorName(final String pName) {
    List<int[]> ouis = new ArrayList<int[]>();
    // Result order follows HashMap iteration, which is unspecified.
    for (Map.Entry<String, String> me : mOuiMap.entrySet()) {
      String vendorEntry = me.getValue().toLowerCase();
      // An empty name matches every entry, because indexOf("") is 0.
      if (vendorEntry.indexOf(pName.toLowerCase()) == -1) {
        continue;
      }
      String macPrefix = me.getKey();
      ouis.add(makeOuiByteArray(macPrefix));
    }
    int[][] allOuis = new int[ouis.size()][];
    int i = 0;
    for (int[] oui : ouis) {
      allOuis[i] = oui;
      i++;
    }
    return allOuis;
  }

  @Override
  public int[][] getOuisMatchingExactVendorName(final String vendorName) {
    List<int[]> organizationalUnitIdValues = new ArrayList<int[]>();
    
    for (Map.Entry<String, String> each : mOuiMap.entrySet()) {
      String organization = each.getValue();
      
      // Case-sensitive whole-string match, unlike the substring search above. A null name throws.
      if (vendorName.equals(organization)) {
        final String ouid = each.getKey();
        organizationalUnitIdValues.add(makeOuiByteArray(ouid));
      }
    }
    
    int[][] result = new int[organizationalUnitIdValues.size()][];
    
    for(int index=0;index<organizationalUnitIdValues.size();++index) {
      int[] oui = organizationalUnitIdValues.get(index);
      result[index] = oui;
    }
    
    return result;
  }

  /**
   * For example, "00:1a:2b" becomes {0, 26, 43}.
   */
  protected int[] makeOuiByteArray(String macPrefix) {
    int oui[] = new int[3];
    String[] parts = macPrefix.split(":"); 
    if (parts.length != 3) {
      throw new IllegalArgumentException (
              "Prefix " + macPrefix + " has " + parts.length + " components (expected 3)");
    }
    oui[0] = parseByteInteger(parts[0]);
    oui[1] = parseByteInteger(parts[1]);
    oui[2] = parseByteInteger(parts[2]);
    return oui;
  }

    private int parseByteInteger(final String hexString) {
        int i = Integer.parseInt(hexString, 16);
        // Two hex digits cannot exceed 255, but a signed string such as "-1" parses and is
        // rejected here. Non-hex text throws NumberFormatException.
        if (i < 0 || i > 255) {
            throw new IllegalArgumentException("byte value " + hexString + " out of range");
        }
        return i;
    }

}
