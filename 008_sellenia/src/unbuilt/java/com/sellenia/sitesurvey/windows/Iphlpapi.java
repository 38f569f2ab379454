package com.sellenia.sitesurvey.windows;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

public interface Iphlpapi extends Library {

  /**
   * Win32 error codes that these calls return.
   */
  int NO_ERROR = 0;
  int ERROR_INSUFFICIENT_BUFFER = 122;
  int ERROR_INVALID_PARAMETER = 87;
  int ERROR_NO_DATA = 232;
  int ERROR_NOT_SUPPORTED = 50;
  /**
   * Fixed capacity for the adapter array and the forwarding table rows.
   */
  int MAX_ADATER_COUNT = 50;
  /**
   * Only adapters with a 6-byte hardware address are taken as default route candidates.
   */
  int MAC_ADDRESS_LENGTH = 6;

  /**
   * Loaded when the interface is first used. A load failure shows up in the callers' catch blocks.
   */
  Iphlpapi INSTANCE =
      (Iphlpapi) Native.loadLibrary("Iphlpapi", Iphlpapi.class);

  /*
   *  ULONG WINAPI GetAdaptersAddresses(
   *  __in             ULONG Family,
   *  __in             ULONG Flags,
   *  __in             PVOID Reserved,
   *  __out            PIP_ADAPTER_ADDRESSES AdapterAddresses,
   *  __inout          PULONG SizePointer
   * );
   *
   */
  NativeLong GetAdaptersAddresses(NativeLong Family, NativeLong Flags,
      Pointer reserved, Pointer adapterAddresses,
      NativeLongByReference sizePointer);

  /*
   * ULONG WINAPI GetAdaptersInfo(
   *    _Out_    PIP_ADAPTER_INFO pAdapterInfo,
   *    _Inout_  PULONG pOutBufLen
   * );
   *
   */
  int GetAdaptersInfo(Structure[] adapterInfo,
      NativeLongByReference outBufLen);

  /**
   * A non-zero order asks for a sorted table.
   */
  int GetIpForwardTable(Pointer table, NativeLongByReference sizePointer,
      int order);

}
