/*
 * Helpers shared by the Winsock structures: makeWord packs two bytes into the version word that
 * WSAStartup takes, and fromWinSockCode maps Winsock family codes to AddressFamily.
 */
package com.sellenia.sitesurvey.winsock;

import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;

import java.util.HashMap;
import java.util.Map;

public class WinSockUtil
{
    private static final Map<Integer, AddressFamily> winsockAddressFamilyMap = new HashMap<Integer, AddressFamily>()
    {
        private static final long serialVersionUID = 1L;

        {
            put(WinSock.AF_INET, AddressFamily.AF_INET);
            put(WinSock.AF_INET6, AddressFamily.AF_INET6);
            put(WinSock.AF_UNSPEC, AddressFamily.AF_UNSPEC);
        }
    };

    /**
     * @param a the least significant byte
     * @param b the most significant byte
     */
    public static short makeWord(int a, int b)
    {
        // Only the low 8 bits of each argument count; for example, makeWord(0x102, 3) = 0x02 |
        // 0x0300 = 0x0302.
        return (short) ((a & 0xFF) | ((b & 0xFF) << 8));
    }

    public static AddressFamily fromWinSockCode(int code)
    {
        final AddressFamily result = winsockAddressFamilyMap .get(code) ;
        if(result == null)
        {
            // Any code other than AF_INET, AF_INET6 or AF_UNSPEC throws, so callers such as the
            // structures' toString methods fail on unmapped families.
            throw new IllegalArgumentException("Unknown address family: " + code);
        }
        return result;
    }
}
