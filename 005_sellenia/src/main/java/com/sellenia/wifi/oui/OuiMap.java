/*
 * Declares lookups from a MAC address to its organization or device name, and from a vendor name
 * to matching OUIs.
 */
package com.sellenia.wifi.oui;

import com.sellenia.wifi.MACAddress;

public interface OuiMap{
   public String getDeviceName(String macAddr_);
      
   /**
    * Overloaded to take either a parsed MACAddress or a raw string.
    */
   public String getOrganization(MACAddress macAddr_);
   public String getOrganization(final String macAddress_);
   
   /**
    * Takes a regular expression, unlike the exact-name lookup below.
    */
   public int[][] getOuisMatchingVendorName(String vendorRegExp_);
   public int[][] getOuisMatchingExactVendorName(String vendorName_);
   
   
   
}
