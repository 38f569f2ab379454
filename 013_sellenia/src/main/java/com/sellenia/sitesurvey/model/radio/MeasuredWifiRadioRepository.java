package com.sellenia.sitesurvey.model.radio;

import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;

/**
 * The measured Wi-Fi radios of all access points.
 */
public class MeasuredWifiRadioRepository extends RadioTypeRepository<MeasuredWifiRadio> {
}
