/*
 * Manual end-to-end run of an ICMP echo over raw Winsock sockets, printing each step. It starts
 * Winsock 2.2, resolves a host for a raw ICMP socket, creates and connects the socket, checks the
 * peer with getpeername, sends an echo request and reads the reply. Most failure paths print a
 * message and release what was acquired so far, closing the socket before WSACleanup. It needs the
 * real ws2_32 library through WinSock.INSTANCE.
 */
package com.sellenia.sitesurvey.winsock;

import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class WinSockTest
{
    public static void main(String[] args) throws UnsupportedEncodingException
    {
        WinSock lib = WinSock.INSTANCE;
        // makeWord(2, 2) is 2 | 2 << 8 = 0x0202, which requests version 2.2. A nonzero result
        // means startup failed, and nothing needs cleaning up yet.
        int startup = lib.WSAStartup(WinSockUtil.makeWord(2, 2), new WSAData());
        if (startup != 0)
        {
            System.out.println("WSAStartup failed: " + startup);
            return;
        }

        // AF_UNSPEC lets the resolver return IPv4 or IPv6 addresses, while the socket type and
        // protocol ask for raw ICMP.
        addrinfo.ByReference hints = new addrinfo.ByReference();
        hints.ai_family = WinSock.AF_UNSPEC;
        hints.ai_socktype = WinSock.SOCK_RAW;
        hints.ai_protocol = Protocol.ICMP.code;
        PointerByReference addrinfo_resultp = new PointerByReference();
        if (lib.getaddrinfo("icmp-host.example", null, hints, addrinfo_resultp) != 0)
        {
            System.out.println("getaddrinfo failed");
            lib.WSACleanup();
            return;
        }

        addrinfo.ByReference result = null;
        // Wraps the native list head; the loop follows ai_next, printing entries and keeping the
        // first one in result.
        addrinfo.ByReference current = new addrinfo.ByReference(addrinfo_resultp.getValue());
        do
        {
            System.out.println(current);

            if (result == null)
            {
                result = current;
            }

            if (current.ai_next != Pointer.NULL)
            {
                current = new addrinfo.ByReference(current.ai_next);
            }
        } while (current.ai_next != Pointer.NULL);

        if (result == null)
        {
            return;
        }

        System.out.println("creating socket to: " + result);
        System.out.println("destination address length: " + result.ai_addrlen);
        // The sockaddr memory is reinterpreted as sockaddr_in6 or sockaddr_in according to its
        // family, so its address can be printed.
        if (AddressFamily.AF_INET6.equals(result.getAddressFamily()))
        {
            System.out.println("destination is IPv6 host");
            sockaddr_in6 in6 = new sockaddr_in6(result.ai_addr.getPointer());
            System.out.println(in6.getAddress());
            System.out.println(in6);
        }
        else {
            System.out.println("destination is IPv4 host");
            sockaddr_in in = new sockaddr_in(result.ai_addr.getPointer());
            System.out.println(in.getAddress());
            System.out.println(in);
        }
        // Family, type and protocol come from the chosen entry, so the socket matches the resolved
        // address.
        int socket = lib.socket(result.ai_family, result.ai_socktype, result.ai_protocol);
        if (socket == WinSock.INVALID_SOCKET)
        {
            System.out.println("socket failed");
            lib.WSACleanup();
            return;
        }
        // Read before freeaddrinfo releases result; protocol and addressFamily are used later when
        // the reply is parsed.
        Protocol protocol = result.getProtocol();
        AddressFamily addressFamily = result.ai_addr.getAddressFamily();
        System.out.println(protocol);

        // Connecting a raw socket fixes its destination, so the later send and recv need no
        // address.
        if (lib.connect(socket, result.ai_addr, result.ai_addrlen) == WinSock.SOCKET_ERROR)
        {
            System.out.println("connect failed");
            lib.closesocket(socket);
            lib.WSACleanup();
            return;
        }

        lib.freeaddrinfo(result);
        int recv_buffer_length = 0;

        sockaddr_storage.ByReference name = new sockaddr_storage.ByReference();
        IntByReference namelen = new IntByReference();
        // namelen goes in as the buffer size and comes back as the length getpeername wrote.
        namelen.setValue(name.size());
        if (lib.getpeername(socket, name, namelen) == WinSock.SOCKET_ERROR)
        {
            System.out.println("getpeername failed: " + lib.WSAGetLastError());
            lib.closesocket(socket);
            lib.WSACleanup();
            return;
        }

        AddressFamily family = name.getAddressFamily();
        System.out.println("address family from getpeername: " + family);
        System.out.println("namelen: " + namelen.getValue());
        if (AddressFamily.AF_INET6.equals(family))
        {
            sockaddr_in6 sockaddr_in61 = new sockaddr_in6(name.getPointer());
            System.out.println("Ipv6 address: " + sockaddr_in61.getAddress());
            System.out.println(sockaddr_in61);
        }
        else
        {
            sockaddr_in in = new sockaddr_in(name.getPointer());
            System.out.println("IP4v address: " + in.getAddress());
        }

        // req is the packet that is actually sent, once its timestamp is set.
        IcmpV4Packet req = new IcmpV4Packet(101, 1234, IcmpV4Packet.Type.ECHO_REQUEST);
        byte[] data = new byte[64];
        data[0] = 8; // request
        data[1] = 0;
        data[2] = 0; // checksum
        data[3] = 0; // checksum
        data[4] = 0;
        data[5] = 101;
        data[6] = 4;
        data[7] = -46;

        byte[] bytes = "heippa".getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++)
        {
            data[i+8] = bytes[i];
        }

        req.setTimeStamp(SystemClock.now());

        // Sums the buffer as big-endian 16-bit words, then folds carries back into the low 16 bits
        // and inverts. For example, a sum of 0x1A0B3 folds to 0x1 + 0xA0B3 = 0xA0B4, whose low 16
        // bits invert to 0x5F4B.
        int nleft = data.length;
        int pos = 0;
        int sum = 0;
        while (nleft > 1)
        {
            sum = sum + ((data[pos] & 0xFF) << 8);
            sum = sum + (data[pos+1] & 0xFF);
            nleft = nleft - 2;
            pos = pos + 2;
        }
        if (nleft == 1)
        {
            sum = sum + data[pos];
        }
        sum = (sum >> 16) + (sum & 0xFFFF);
        sum += (sum >> 16);
        sum = sum ^ 0xFFFFFFFF;

        // Stores the high byte and then the low byte of the checksum, in network byte order.
        data[2] = (byte) ((sum & 0xFF00) >> 8);
        data[3] = (byte) (sum & 0x00FF);

        // data now holds req's bytes, which is what send transmits.
        data = req.toBytes();
        System.out.println("checksum: " + sum + ", " + Integer.toHexString(sum & 0xFFFF));

        int sent_bytes = 0;
        // send returns the number of bytes sent, or -1 (SOCKET_ERROR) on failure.
        if ((sent_bytes = lib.send(socket, data, data.length, 0)) == -1)
        {
            System.out.println("send failed");
            lib.closesocket(socket);
            lib.WSACleanup();
            return;
        }
        System.out.println("sent_bytes: " + sent_bytes);

        // The IPv4 buffer is 20 bytes larger than the 64 used otherwise, leaving room for the IP
        // header that the parse below skips at offset 20.
        if (addressFamily.equals(AddressFamily.AF_INET))
        {
            recv_buffer_length = 84; // ipv4 packet size
        } else {
            recv_buffer_length = 64; // icmp size
        }
        byte[] recv_data = new byte[recv_buffer_length];
        int recv_len = lib.recv(socket, recv_data, recv_data.length, 0);
        if (recv_len == -1)
        {
            System.out.println("recv failed: " + recv_len + ", lib.WSAGetLastError():" + lib.WSAGetLastError());
            lib.closesocket(socket);
            lib.WSACleanup();
            return;
        }

        // A second blocking read runs on its own thread; that thread is never joined, and main
        // continues after a one-second sleep.
        Thread t = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                byte[] my_data = new byte[84];
                System.out.println("reading....");
                lib.recv(socket, my_data, my_data.length, 0);
                System.out.println("read.");
            }
        });
        t.start();

        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }

        // Dumps every byte of the first reply as unsigned decimals separated by dots.
        for (int i = 0; i < recv_data.length; i++)
        {
            System.out.print((0x000000FF & recv_data[i]) + ".");
        }
        System.out.println("");
        int len = 0;
        // Counts bytes from index 8 up to the first zero; the text is printed only if that count
        // is nonzero.
        for (int i = 8; i < recv_data.length; i++)
        {
            if (recv_data[i] == 0)
            {
                break;
            }
            len++;
        }
        if (len != 0)
        {
            byte[] foo = new byte[len]; //Assuming each character take 1 byte
            System.arraycopy(recv_data, 28, foo, 0, len);
            System.out.println(new String(foo));
        }

        // Only for ICMP: the first 20 bytes are skipped before parsing, and the checksum is
        // checked on the rest.
        if (protocol.equals(Protocol.ICMP))
        {
            IcmpV4Packet packet = IcmpV4Packet.fromBytes(Arrays.copyOfRange(recv_data, 20, recv_data.length));
            System.out.println("packet.isChecksumValid(): " + packet.isChecksumValid());
            System.out.println(packet);
        }

        System.out.println("closing");
        // Shuts down both directions, closes the socket, then ends the Winsock session, the
        // reverse of setup.
        lib.shutdown(socket, WinSock.SD_BOTH);
        lib.closesocket(socket);
        System.out.println("closed");
        lib.WSACleanup();
    }
}
