/*
 * Matches radios that are simulated and switched off. Measured radios and enabled simulated radios
 * do not match.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.Radio;

public class SimulatedDisabledRadioSpecification implements com.sellenia.commons.specification.Specification<Radio> {

    public boolean isSimulatedAndDisabled(Radio radio) {
        if (radio.isSimulated() && !radio.isRadioEnabled()) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean matches(Radio item) {
        return isSimulatedAndDisabled(item);
    }
}
