/*
 * JNA mirror of the Windows IP_ADDRESS_STRING: a 16-byte buffer holding a null-terminated dotted
 * IPv4 text such as 192.168.0.1.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class IP_ADDRESS_STRING extends Structure {
    public byte[] String = new byte[16];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("String");
    }
}
