/*
 * JNA mirror of sockaddr_storage, a 128-byte buffer large enough for any socket address; callers
 * pass it to getpeername and reinterpret its memory by the family in ss_family.
 */
package com.sellenia.sitesurvey.winsock;

import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sun.jna.Structure;

public class sockaddr_storage extends Structure
{
    public short ss_family; // address family
    public byte[] __ss_pad1 = new byte[WinSock._SS_PAD1SIZE]; // 6 byte padding
    public long __ss_align; // alignment field
    public byte[] __ss_pad2 = new byte[WinSock._SS_PAD2SIZE]; // padding to fill 128 bytes total

    public AddressFamily getAddressFamily()
    {
        // Throws IllegalArgumentException for families that WinSockUtil does not map.
        return WinSockUtil.fromWinSockCode(ss_family);
    }

    public static class ByReference extends sockaddr_storage implements Structure.ByReference
    {
    }
}
