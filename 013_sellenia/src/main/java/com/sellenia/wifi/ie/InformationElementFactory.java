/*
 * Lets a parser test an element's ID and body, then construct the element.
 */
package com.sellenia.wifi.ie;

public interface InformationElementFactory {

    boolean matches(int id, byte[] data);

    InformationElement create(byte[] data);
}
