/*
 * Selects the radios kept for positioning. Frozen radios are rejected, and simulated radios are
 * kept only when their access point's name has the form of a colon-separated MAC address. All
 * other radios are kept.
 */
package com.sellenia.survey.modelservice;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;

import java.util.regex.Pattern;

public class PositioningRadioSpecification implements Specification<Radio> {

    public static final Specification<Radio> INSTANCE = new PositioningRadioSpecification();

    private static final String HEX_DIGIT = "[0-9a-fA-F]";
    private static final String HEX_PAIR = HEX_DIGIT + HEX_DIGIT;


    @Override
    public boolean matches(Radio radio) {
        if (radio.isFrozen()) {
            return false;
        }
        if (radio instanceof SimulatedRadio) {
            SimulatedRadio simulatedRadio = (SimulatedRadio) radio;
            return hasMacAddressProvided(simulatedRadio);
        } else {
            return true;
        }
    }

    /**
     * Six hex pairs joined by five colons and anchored at both ends; twelve digits with no
     * separators, or with dashes, do not match.
     */
    private static Pattern MAC_PATTERN = Pattern.compile("\\A(" + HEX_PAIR + ":){5}" + HEX_PAIR + "\\Z");

    private boolean hasMacAddressProvided(SimulatedRadio simulatedRadio) {
        // The name is trimmed first, so surrounding spaces do not prevent a match.
        String name = simulatedRadio.getOwner().getAccessPointNote().getName().trim();
        return MAC_PATTERN.matcher(name).matches();
    }

}
