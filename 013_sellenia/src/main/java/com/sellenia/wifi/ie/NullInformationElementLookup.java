package com.sellenia.wifi.ie;

import java.util.Collections;

/**
 * The information elements of something that announced none.
 */
public final class NullInformationElementLookup extends InformationElementLookup {

    public static final NullInformationElementLookup INSTANCE = new NullInformationElementLookup();

    private NullInformationElementLookup() {
        super(Collections.emptySet());
    }
}
