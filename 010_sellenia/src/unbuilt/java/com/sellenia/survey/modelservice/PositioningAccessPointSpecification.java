/*
 * Decides which radios a positioning model keeps. Frozen radios are rejected, and simulated radios
 * are kept only when their access point's trimmed name is a colon-separated MAC address. Every
 * other radio is kept.
 */
package com.sellenia.survey.modelservice;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;

import java.util.regex.Pattern;

public class PositioningAccessPointSpecification implements Specification<Radio> {
    
    public static final Specification<Radio> INSTANCE = new PositioningAccessPointSpecification();

    @Override
    public boolean matches(Radio accessPoint) {
        if (accessPoint.isFrozen()) {
            return false;
        }
        if (accessPoint instanceof SimulatedRadio) {
            SimulatedRadio simulatedAccessPoint = (SimulatedRadio) accessPoint;
            return hasMacAddressProvided(simulatedAccessPoint);
        }
        return true;
    }

    private static final String HEX_DIGIT = "[0-9a-fA-F]";
    private static final String HEX_PAIR = HEX_DIGIT + HEX_DIGIT;
    /**
     * Requires exactly six two-digit hex groups joined by colons, in any letter case, such as
     * "00:1A:2b:3C:4d:5E"; dashes or a missing group fail.
     */
    private static Pattern MAC_PATTERN = Pattern.compile(
            "\\A" // Start of text
            + "(" + HEX_PAIR + ":)" + "{5}"
            + HEX_PAIR
            + "\\Z"); // End of text
    
    private boolean hasMacAddressProvided(SimulatedRadio simulatedAccessPoint) {
        // Deal with the user typing whitespace by accident
        String name = simulatedAccessPoint.getOwner().getName().trim();
        return MAC_PATTERN.matcher(name).matches();
    }
    
}
