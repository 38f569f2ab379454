package com.sellenia.sitesurvey.model.radio;

import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;

/**
 * The simulated Bluetooth radios of all access points.
 */
public class SimulatedBleRadioRepository extends RadioTypeRepository<SimulatedBleRadio> {
}
