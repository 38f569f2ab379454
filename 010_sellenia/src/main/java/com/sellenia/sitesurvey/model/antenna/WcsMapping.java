/*
 * Declares what a mapping from an access point model to an antenna name and type exposes, and
 * whether that mapping is known.
 */
package com.sellenia.sitesurvey.model.antenna;

public interface WcsMapping {
    String getAccessPointModel();
    String getAntennaName();
    String getAntennaType();
    boolean isKnown();
}
