/*
 * Stands in for the native Winsock library: every call reports success and moves no data, so code
 * using the WinSock interface can run without network access. Only getaddrinfo produces output, a
 * single IPv4 addrinfo, and the four send and receive calls each pause 50 ms to mimic a network
 * round trip.
 */
package com.sellenia.sitesurvey.winsock;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

public class DummyWinSock implements WinSock
{
    @Override
    public int WSACleanup()
    {
        return 0;
    }

    @Override
    public int WSAGetLastError()
    {
        return 0;
    }

    @Override
    public int WSAStartup(short versionRequested, WSAData lpWSAData)
    {
        return 0;
    }

    @Override
    public int closesocket(int socket)
    {
        return 0;
    }

    @Override
    public int connect(int socket, sockaddr name, int namelen)
    {
        return 0;
    }

    @Override
    public void freeaddrinfo(addrinfo.ByReference ai)
    {

    }

    @Override
    public int getaddrinfo(String nodename, String servname, addrinfo.ByReference hints, PointerByReference resultp)
    {
        // Builds one addrinfo whose family and sockaddr family are both AF_INET. Both structures
        // are written to native memory before the pointer is handed back, so a caller reading
        // through resultp sees these values.
        addrinfo info = new addrinfo();
        info.ai_family = WinSock.AF_INET;
        info.ai_addr = new sockaddr.ByReference();
        info.ai_addr.sa_family = WinSock.AF_INET;
        info.ai_addr.write();
        info.write();
        resultp.setValue(info.getPointer());
        return 0;
    }

    @Override
    public int getpeername(int socket, sockaddr_storage name, IntByReference namelen)
    {
        return 0;
    }

    @Override
    public int recv(int socket, byte[] buf, int len, int flags)
    {
        sleep();
        // Reports zero bytes received after the simulated delay.
        return 0;
    }

    @Override
    public int recvfrom(int socket, byte[] buf, int len, int flags, sockaddr.ByReference from, IntByReference fromlen)
    {
        sleep();
        return 0;
    }

    @Override
    public int send(int socket, byte[] bytes, int len, int flags)
    {
        sleep();
        return 0;
    }

    @Override
    public int sendto(int socket, byte[] buf, int len, int flags, sockaddr.ByReference to, int tolen)
    {
        sleep();
        return 0;
    }

    @Override
    public int shutdown(int socket, int how)
    {
        return 0;
    }

    @Override
    public int socket(int af, int type, int protocol)
    {
        // 0 differs from INVALID_SOCKET (-1), so callers treat the socket as valid.
        return 0;
    }

    /**
     * Blocks the calling thread for 50 ms; an interrupt just ends the wait early.
     */
    private void sleep()
    {
        try
        {
            Thread.sleep(50);
        }
        catch (InterruptedException ignored)
        {
        }
    }

    @Override
    public int ioctlsocket(int socket, NativeLong cmd, NativeLongByReference argp)
    {
        return 0;
    }

    @Override
    public int select(int nfds, fd_set.ByReference readfds, fd_set.ByReference writefds, fd_set.ByReference exceptfds, timeval.ByReference timeout)
    {
        return 0;
    }
}
