/*
 * JNA mirror of the Winsock SOCKET_ADDRESS: a pointer to a native sockaddr plus its length in
 * bytes, with the fields in native order.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class SOCKET_ADDRESS extends Structure {
    public Pointer lpSockaddr;
    public int iSockaddrLength;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("lpSockaddr", "iSockaddrLength");
    }
}
