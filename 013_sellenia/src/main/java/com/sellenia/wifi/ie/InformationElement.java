/*
 * Common contract for elements: visitor dispatch and a one-line description.
 */
package com.sellenia.wifi.ie;

public interface InformationElement {

    public static final int VENDOR_SPECIFIC_ID = 221;
    public static final int OUI_LENGTH_IN_OCTETS = 3;

    public void accept(InformationElementVisitor visitor);

    public String describeShort();
}
