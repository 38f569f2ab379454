/*
 * JNA binding to the Winsock DLL ws2_32 using the stdcall convention, plus the constants its
 * callers pass and compare against. INSTANCE loads the native library when the interface is
 * initialised; DummyWinSock and FakeWinSock implement the same methods so callers can swap them
 * in. WSAStartup must succeed before the other calls, and WSACleanup ends the session, as
 * WinSockTest does.
 */
package com.sellenia.sitesurvey.winsock;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;

public interface WinSock extends StdCallLibrary
{
    public static final WinSock INSTANCE = (WinSock) Native.loadLibrary("ws2_32", WinSock.class);

    static final int WSADESCRIPTION_LEN = 256;
    static final int WSASYS_STATUS_LEN = 128;

    /**
     * Returned by socket on failure; SOCKET_ERROR is the failure result of calls such as connect
     * and getpeername.
     */
    static final int INVALID_SOCKET = -1;
    static final int SOCKET_ERROR = -1;

    static final int WSAEHOSTUNREACH = 10065;
    static final int WSAENETUNREACH = 10051;

    /**
     * Values for the how argument of shutdown.
     */
    static final int SD_RECEIVE = 0;
    static final int SD_SEND = 1;
    static final int SD_BOTH = 2;

    /**
     * Padding sizes for sockaddr_storage: 2 family bytes + 6 + 8 alignment + 112 = 128 bytes.
     */
    static final int _SS_PAD1SIZE = 6;
    static final int _SS_PAD2SIZE = 112;

    /**
     * Winsock family codes; WinSockUtil maps each one to an AddressFamily.
     */
    static final int AF_UNSPEC = 0;
    static final int AF_INET = 2;
    static final int AF_INET6 = 23;

    static final int SOCK_STREAM = 1;
    static final int SOCK_DGRAM = 2;
    static final int SOCK_RAW = 3;
    static final int SOCK_SOCK_RDM = 4;
    static final int SOCK_SEQPACKET = 5;

    static final long FIONBIO = 0x8004667e;  // set socket to nonblocking

    int WSAStartup(short versionRequested, WSAData lpWSAData);

    int WSACleanup();

    int WSAGetLastError();

    /**
     * Returns 0 on success and stores the head of an addrinfo list in resultp, which freeaddrinfo
     * releases.
     */
    int getaddrinfo(String nodename, String servname, addrinfo.ByReference hints, PointerByReference resultp);

    void freeaddrinfo(addrinfo.ByReference ai);

    int getpeername(int wsocket, sockaddr_storage name, IntByReference namelen);

    int socket(int af, int type, int protocol);

    int connect(int socket, sockaddr name, int namelen);

    int send(int socket, byte[] bytes, int len, int flags);

    int sendto(int socket, byte[] buf, int len, int flags, sockaddr.ByReference to, int tolen);

    int recv(int socket, byte[] buf, int len, int flags);

    int recvfrom(int socket, byte[] buf, int len, int flags, sockaddr.ByReference from, IntByReference fromlen);

    int ioctlsocket(int socket, NativeLong cmd, NativeLongByReference argp);

    int select(int nfds, fd_set.ByReference readfds, fd_set.ByReference writefds, fd_set.ByReference exceptfds, timeval.ByReference timeout);

    int closesocket(int socket);

    int shutdown(int socket, int how);

}
