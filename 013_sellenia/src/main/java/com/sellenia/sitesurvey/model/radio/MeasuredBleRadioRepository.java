package com.sellenia.sitesurvey.model.radio;

import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;

/**
 * The measured Bluetooth radios of all access points.
 */
public class MeasuredBleRadioRepository extends RadioTypeRepository<MeasuredBleRadio> {
}
