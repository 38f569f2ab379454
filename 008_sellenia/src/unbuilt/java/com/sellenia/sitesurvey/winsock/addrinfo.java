/*
 * JNA mirror of a getaddrinfo result entry. Entries form a singly linked list through ai_next, and
 * the Pointer constructor copies a native entry into the fields. The getters turn its numeric
 * codes into Protocol, SocketType and AddressFamily, each throwing IllegalArgumentException on
 * codes it does not know.
 */
package com.sellenia.sitesurvey.winsock;

import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class addrinfo extends Structure
{
    public int ai_flags; // int
    public int ai_family;
    public int ai_socktype;
    public int ai_protocol;
    public int ai_addrlen; // size_t
    public String ai_canonname; // char*
    public sockaddr.ByReference ai_addr; // struct sockaddr *ai_addr;
    public Pointer ai_next; // struct addrinfo *ai_next;

    public addrinfo()
    {
    }

    /**
     * Maps this structure onto existing native memory and reads it, so the fields reflect what
     * getaddrinfo wrote.
     */
    public addrinfo(Pointer pointer)
    {
        useMemory(pointer);
        read();
    }

    public Protocol getProtocol()
    {
        return Protocol.fromCode(ai_protocol);
    }

    public SocketType getSocketType()
    {
        return SocketType.fromCode(ai_socktype);
    }

    /**
     * False at the last entry, where ai_next is null.
     */
    public boolean hasNext()
    {
        return this.ai_next != Pointer.NULL;
    }

    public AddressFamily getAddressFamily()
    {
        return WinSockUtil.fromWinSockCode(ai_family);
    }

    @Override
    public String toString()
    {
        // Uses the family of ai_addr rather than ai_family, so it needs ai_addr set and its family
        // mapped.
        return String.format("addrinfo<%s,%s,%s,data:%s>",
                ai_addr.getAddressFamily(),
                getSocketType(),
                getProtocol(),
                ai_addr.getDataAsString());
    }

    public static class ByReference extends addrinfo implements Structure.ByReference
    {
        public ByReference()
        {
        }

        public ByReference(Pointer pointer)
        {
            super(pointer);
        }
    }
}
