/*
 * JNA mirror of the generic 16-byte socket address: a 2-byte family followed by 14 raw address
 * bytes, rendered as text by getDataAsString and toString.
 */
package com.sellenia.sitesurvey.winsock;

import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sun.jna.Structure;

public class sockaddr extends Structure
{
    public short sa_family; // address family AF_INET, AF_INET6 etc.
    public byte[] sa_data = new byte[14]; // upto 14 bytes of direct address

    public AddressFamily getAddressFamily()
    {
        return WinSockUtil.fromWinSockCode(sa_family);
    }

    public String getDataAsString()
    {
        final StringBuilder sb = new StringBuilder();
        // Prints the first 13 bytes as unsigned values, each with a trailing dot, and the 14th
        // without one; bytes {0, -1, ...} start "0.255.".
        for (int i = 0; i < 13; i++)
        {
            sb.append((this.sa_data[i] & 0x000000FF) + ".");
        }
        sb.append(this.sa_data[13] & 0x000000FF);
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return String.format("%s<%s,data:%s>",
                getClass().getSimpleName(),
                getAddressFamily(),
                getDataAsString());
    }

    /**
     * Marks the structure as passed by pointer when it is used as a field or argument.
     */
    public static class ByReference extends sockaddr implements Structure.ByReference
    {
    }
}
