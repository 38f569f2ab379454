package com.sellenia.sitesurvey.winsock;

import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/*
 struct sockaddr_in6 {
 short   sin6_family;   /* AF_INET6
 u_short sin6_port;     /* Transport level port number
 u_long  sin6_flowinfo; /* IPv6 flow information
 struct  in6_addr sin6_addr; /* IPv6 address
 u_long  sin6_scope_id; /* set of interfaces for a scope
 };
 */
public class sockaddr_in6 extends Structure
{
    public short sin6_family; // AF_INET6
    public byte sin6_port; // Transport level port number
    public NativeLong sin6_flowinfo; // IPv6 flow information
    public byte[] in6_addr = new byte[16]; // IPv6 address
    public NativeLong sin6_scope_id; // set of interfaces for a scope;

    public sockaddr_in6()
    {
    }

    /**
     * Views the memory at pointer without copying. It is read once, so later changes to that
     * memory are not seen until read() is called again.
     */
    public sockaddr_in6(Pointer pointer)
    {
        useMemory(pointer);
        read();
    }

    /**
     * Formats the 16 address bytes.
     */
    public String getAddress()
    {
        return Host.IPv6.formatIPv6Address(this.in6_addr);
    }
}
