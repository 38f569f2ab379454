package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SOCKET_ADDRESS extends Structure {

    /**
     * The original Microsoft definition says:<br>
     * {@code typedef struct _SOCKET_ADDRESS}<br>
     * {@code {LPSOCKADDR lpSockaddr;}<br>
     * {@code int iSockaddrLength;}<br>
     * {@code } SOCKET_ADDRESS, *PSOCKET_ADDRESS, *LPSOCKET_ADDRESS;<br>
     * The underlying sockaddr is not mapped; only a pointer to it is kept.
     */

    public Pointer lpSockaddr;
    /**
     * Byte length of the sockaddr at lpSockaddr. Read that many bytes, since IPv4 and IPv6 forms
     * differ in size.
     */
    public int iSockaddrLength;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("lpSockaddr", "iSockaddrLength");
    }

}
