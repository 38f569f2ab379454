/*
 * Lists the machine's network interfaces through JNA calls to the C library's getifaddrs and walks
 * the returned native linked list. Each link-layer entry with a 6-byte, non-zero address becomes a
 * name-to-MACAddress pair. The native list is freed once the walk ends.
 */
package com.sellenia.sitesurvey.mac;

import com.sellenia.wifi.MACAddress;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeMacListOnMac
{

  /**
   * getifaddrs stores the head of a native linked list in ref and returns -1 on failure.
   * freeifaddrs must receive that same head.
   */
  public interface CLibrary extends Library
  {
    int getifaddrs(PointerByReference ref);

    void freeifaddrs(Pointer p);
  }

  /**
   * Family value of link-layer entries; entries of any other family, such as IP addresses, are
   * skipped.
   */
  private static final int AF_LINK = 18; // Darwin / FreeBSD

  public static Map<String, MACAddress> listInterfaces()
  {
    // Keyed by interface name, so when two entries share a name the later one wins.
    HashMap<String, MACAddress> map = new HashMap<>();

    final PointerByReference ref = new PointerByReference();
    final int res = RefHolder.INSTANCE.getifaddrs(ref);
    if (res == -1)
    {
      System.err.println("error in getifaddrs");
      return Collections.emptyMap();
    }
    // ref.getPointer() is the slot that getifaddrs wrote into, and reading offset 0 yields the
    // list head.
    final Pointer first = ref.getPointer().getPointer(0);
    IfAddrs ifa = IfAddrs.fromPointer(first);
    while (ifa != null)
    {
      handleInterface(map, ifa);
      ifa = IfAddrs.fromPointer(ifa.ifa_next);
    }
    // read() and arraycopy have already copied names and address bytes into Java memory, so the
    // map stays valid after the free.
    RefHolder.INSTANCE.freeifaddrs(first);
    return map;
  }

  private static void handleInterface(Map<String, MACAddress> map,
      IfAddrs ifa)
  {
    String ifaName = ifa.ifa_name;
    MACAddress mac = extractMAC(ifa);
    if (mac != null)
      map.put(ifaName, mac);
  }

  private static MACAddress extractMAC(IfAddrs ifa)
  {
    if (ifa.ifa_addr == null)
      return null;
    SockAddrDl addr = SockAddrDl.fromPointer(ifa.ifa_addr);
    if (addr.sdl_family != AF_LINK)
      return null;
    final int macidx;
    if (addr.sdl_alen == 6)
    { // MAC
      byte[] data = addr.sdl_data;
      byte[] mac = new byte[6];
      // The index skips sdl_nlen name bytes plus one leading byte of sdl_data. For "en0", nlen 3
      // gives macidx 4, so address bytes 4 to 9 are used.
      macidx = addr.sdl_nlen + 1;

      // sdl_data is fixed at 12 bytes, so names longer than 5 bytes are dropped. For "bridge100",
      // nlen 9 gives macidx 10, which leaves only 2 bytes.
      if (data.length - macidx < 6)
        return null;

      System.arraycopy(data, macidx, mac, 0, 6);

      if (allZeroes(mac))
        return null;
      return MACAddress.from(mac);
    }

    return null;
  }

  private static boolean allZeroes(byte[] mac)
  {
    for (byte b : mac)
      if (b != 0)
        return false;
    return true;
  }

  public static class IfAddrs extends Structure
  {
    public Pointer ifa_next;
    public String ifa_name;
    public int ifa_flags;
    public Pointer ifa_addr;
    public Pointer ifa_netmask;
    public Pointer ifa_dst_addr; // union ifa_dstaddr/ifa_dst_addr
    public Pointer ifa_data;

    public static IfAddrs fromPointer(Pointer p)
    {
      if (p == null)
        return null;
      IfAddrs ifa = new IfAddrs();
      // useMemory maps the structure onto native memory, and read() copies its fields into the
      // Java fields.
      ifa.useMemory(p);
      ifa.read();
      return ifa;
    }

    @Override
    protected List<String> getFieldOrder()
    {
      return Arrays.asList(//
          "ifa_next", "ifa_name", "ifa_flags", "ifa_addr", "ifa_netmask",
          "ifa_dst_addr", "ifa_data");
    }
  }

  static class RefHolder
  {

    private RefHolder()
    {}

    /**
     * libc is loaded once, on first access to RefHolder.
     */
    static CLibrary INSTANCE = Native.load("c", CLibrary.class);
  }

  public static class SockAddrDl extends Structure
  {
    public byte sdl_len;
    public byte sdl_family;
    public short sdl_index;
    public byte sdl_type;
    public byte sdl_nlen;
    public byte sdl_alen;

    /**
     * address data: interface name followed by the link-level address.
     */
    public byte[] sdl_data = new byte[12];

    public static SockAddrDl fromPointer(Pointer ifa_addr)
    {
      SockAddrDl addr = new SockAddrDl();
      addr.useMemory(ifa_addr);
      addr.read();
      return addr;
    }

    @Override
    protected List<String> getFieldOrder()
    {
      return Arrays.asList(//
          "sdl_len", "sdl_family", "sdl_index", "sdl_type", "sdl_nlen",
          "sdl_alen", "sdl_data");
    }
  }

}
