package com.sellenia.sitesurvey.winsock;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The ICMP echo functions of the Windows IP helper library through JNA (Windows only; the library
 * is loaded on first use).
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public interface Icmpapi extends Library {

    Icmpapi INSTANCE = Native.load("iphlpapi", Icmpapi.class);

    /**
     * IPAddr: the four bytes of an IPv4 address in network order, passed by value.
     */
    class IpAddrByVal extends Structure implements Structure.ByValue {
        public byte[] bytes = new byte[4];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("bytes");
        }
    }

    /**
     * IP_OPTION_INFORMATION, passed by reference.
     */
    class IpOptionInformationByRef extends Structure implements Structure.ByReference {
        public byte ttl;
        public byte tos;
        public byte flags;
        public byte optionsSize;
        public Pointer optionsData;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("ttl", "tos", "flags", "optionsSize", "optionsData");
        }
    }

    /**
     * ICMP_ECHO_REPLY as IcmpSendEcho writes it at the start of the reply buffer.
     */
    class IcmpEchoReply extends Structure {
        public IpAddrByVal address;
        public int status;
        public int roundTripTime;
        public short dataSize;
        public short reserved;
        public Pointer data;
        // the embedded IP_OPTION_INFORMATION of the reply
        public byte optionsTtl;
        public byte optionsTos;
        public byte optionsFlags;
        public byte optionsSize;
        public Pointer optionsData;

        public IcmpEchoReply(Pointer buffer) {
            super(buffer);
            read();
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("address", "status", "roundTripTime", "dataSize", "reserved", "data", "optionsTtl", "optionsTos", "optionsFlags",
                    "optionsSize", "optionsData");
        }
    }

    Pointer IcmpCreateFile();

    boolean IcmpCloseHandle(Pointer handle);

    int IcmpSendEcho(Pointer handle, IpAddrByVal destinationAddress, Pointer requestData, short requestSize,
                     IpOptionInformationByRef requestOptions, Pointer replyBuffer, int replySize, int timeout);
}
