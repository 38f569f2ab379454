/*
 * Lists default gateways by calling GetAdaptersInfo into a preallocated block of adapter
 * structures. It then walks the returned adapter chain through each Next pointer and keeps each
 * non-empty, non-zero gateway address of adapters with a six-byte hardware address.
 */
package com.sellenia.sitesurvey.windows;

import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RoutingTable {

  private static final Logger LOGGER =
      Logger.getLogger(RoutingTable.class);

  public static List<Host.IPv4> listDefaultRoutes() {
    List<Host.IPv4> result = new ArrayList<>();
    try{
    IP_ADAPTER_INFO info = new IP_ADAPTER_INFO();
    // toArray lays out MAX_ADATER_COUNT adapter structures in one native block, so the buffer size
    // passed below is one structure's size times that count.
    Structure[] adapterInfo = info
        .toArray(new Structure[Iphlpapi.MAX_ADATER_COUNT]);
    NativeLongByReference outBufLen = new NativeLongByReference(
        new NativeLong(info.size() * adapterInfo.length));
    int errorCode = Iphlpapi.INSTANCE
        .GetAdaptersInfo(adapterInfo, outBufLen);
    // Any nonzero code, including a buffer that is too small, is logged, and an empty list is
    // returned.
    if (errorCode != Iphlpapi.NO_ERROR) {
      LOGGER.warn("Error from GetAdaptersInfo: " + errorCode);
      return result;
    }
    IP_ADAPTER_INFO ipAdapterInfo =
        (IP_ADAPTER_INFO) adapterInfo[0];
    while (ipAdapterInfo != null) {
      // Adapters whose hardware address length is not six bytes are skipped.
      if (ipAdapterInfo.AddressLength == Iphlpapi.MAC_ADDRESS_LENGTH) {
        String string = Native
            .toString(ipAdapterInfo.GatewayList.IpAddress.String);
        // Native.toString reads up to the first zero byte. An empty string means the adapter has
        // no gateway.
        if (!string.isEmpty()) {
          Host.IPv4 host = Host.IPv4.fromString(string);
          if (!host.isZero()) {
            result.add(host);
          }
        }
      }
      Pointer next = ipAdapterInfo.Next;
      // A null Next ends the chain.
      if (next == null) {
        ipAdapterInfo = null;
      } else {
        ipAdapterInfo = IP_ADAPTER_INFO.fromPointer(next);
      }
    }
   }catch(Throwable t){
      // Any error, such as the library failing to load, is logged at info level. Addresses
      // collected before the failure are still returned.
      LOGGER.info("Could not use Iphlpapi.dll", t);
    }
    return result;
  }

  public static void main(String[] args) {
    System.out.println(listDefaultRoutes());
  }
}
