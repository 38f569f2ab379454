package com.sellenia.sitesurvey.windows;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class IP_ADDRESS_STRING extends Structure {

    /**
     * The original Microsoft definition says:<br>
     * {@code typedef struct _IP_ADDRESS_STRING}<br>
     * {@code {char String[4*4];}<br>
     * {@code } IP_ADDRESS_STRING, *PIP_ADDRESS_STRING, IP_MASK_STRING, *PIP_MASK_STRING;<br>
     */


    public byte[] String = new byte[16];


    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("String");
    }

}
