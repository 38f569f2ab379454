/*
 * Simulates ICMP echo over Winsock without a network. send records the id, sequence and timestamp
 * of the outgoing IcmpV4Packet, and recv blocks until a send arrives, then answers with a matching
 * ECHO_REPLY built from those fields. The two calls meet through a CountDownLatch that send swaps
 * for a fresh one on each call, so each send releases the receivers waiting at that moment. Both
 * calls fail at random to exercise error paths, and getaddrinfo fails on the node name "fail".
 */
package com.sellenia.sitesurvey.winsock;

import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class FakeWinSock implements WinSock
{
    /**
     * Fields of the last sent packet, echoed back by recv.
     */
    private int id;
    private int sequence;
    private long timestamp;
    /**
     * Swapped under the lock on this; recv waits on whichever latch is current when it starts.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    private final Random random = new Random();

    @Override
    public int WSACleanup()
    {
        return 0;
    }

    @Override
    public int WSAGetLastError()
    {
        // Every error lookup reports host unreachable, whichever call failed.
        return WinSock.WSAEHOSTUNREACH;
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
        if ("fail".equals(nodename))
        {
            return -1;
        }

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
        // Writes AF_INET into the first two bytes, where sockaddr_storage keeps ss_family, so
        // callers see an IPv4 peer.
        name.getPointer().setShort(0, (short) WinSock.AF_INET);
        return 0;
    }

    @Override
    public int recv(int socket, byte[] buf, int len, int flags)
    {
        CountDownLatch myLatch;
        synchronized(this)
        {
            myLatch = latch;
        }
        try
        {
            myLatch.await();
        }
        catch (InterruptedException ignored)
        {
        }
        // Half of the receives fail with -1, the value WinSock.SOCKET_ERROR holds.
        if (random.nextBoolean())
        {
            return -1;
        }

        IcmpV4Packet packet = IcmpV4Packet.createPacket(timestamp, id, sequence, IcmpV4Packet.Type.ECHO_REPLY);
        packet.fillCheckSum();
        byte[] bytes = packet.toBytes();
        System.arraycopy(bytes, 0, buf, 0, bytes.length);
        // Reports a fixed count of 36 bytes whatever length was copied.
        return 36;
    }

    @Override
    public int recvfrom(int socket, byte[] buf, int len, int flags, sockaddr.ByReference from, IntByReference fromlen)
    {
        return 0;
    }

    @Override
    public int send(int socket, byte[] bytes, int len, int flags)
    {
        // nextInt(10) gives 0 to 9, and 0 to 3 fail, so four sends in ten fail.
        if (random.nextInt(10) <= 3)
        {
            System.out.println("send failed");
            return -1;
        }
        IcmpV4Packet packet = IcmpV4Packet.fromBytes(bytes);
        id = packet.getId();
        sequence = packet.getSequence();
        timestamp = packet.getTimeStampAsLong();
        // The old latch is kept, a new one is installed, and then the old one is released;
        // receivers arriving after the swap wait for the next send.
        CountDownLatch myLatch = latch;
        synchronized (this)
        {
            latch = new CountDownLatch(1);
        }
        myLatch.countDown();
        return 0;
    }

    @Override
    public int sendto(int socket, byte[] buf, int len, int flags, sockaddr.ByReference to, int tolen)
    {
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
        // Returns 1, not INVALID_SOCKET, so socket creation always succeeds.
        return 1;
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
