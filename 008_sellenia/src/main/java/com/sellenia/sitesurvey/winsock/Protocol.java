package com.sellenia.sitesurvey.winsock;

/**
 * The codes are IP protocol numbers, passed as ai_protocol.
 */
public enum Protocol
{
    IP(0),
    ICMP(1),    // Internet Control Message Protocol
    TCP(6),     // Transmission Control Protocol
    UDP(17),    // User Datagram Protocol
    IPV4(4),    // Internet Protocol, Version 4
    IPV6(41),   // Internet Protocol, Version 6
    ICMPV6(58);

    public final int code;

    private Protocol(int code)
    {
        this.code = code;
    }

    /**
     * Throws IllegalArgumentException for a code not listed, such as 2.
     */
    public static Protocol fromCode(int code)
    {
        for (Protocol each : values())
        {
            if (each.code == code)
            {
                return each;
            }
        }
        throw new IllegalArgumentException("Unknown protocol: " + code);
    }
}
