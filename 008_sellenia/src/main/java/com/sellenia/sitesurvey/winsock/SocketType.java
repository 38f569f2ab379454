/*
 * Maps the numeric socket type codes in addrinfo.ai_socktype to named constants; fromCode scans
 * all values and throws IllegalArgumentException for any code not listed.
 */
package com.sellenia.sitesurvey.winsock;

public enum SocketType
{
    STREAM(1),
    DGRAM(2),
    RAW(3),
    SOCK_RDM(4),
    SEQPACKET(5);

    public final int code;

    private SocketType(int code)
    {
        this.code = code;
    }

    public static SocketType fromCode(int code)
    {
        for (SocketType each : values())
        {
            if (each.code == code)
            {
                return each;
            }
        }
        throw new IllegalArgumentException("Unknown socket type: " + code);
    }
}
