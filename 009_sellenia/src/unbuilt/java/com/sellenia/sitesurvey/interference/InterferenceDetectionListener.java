/*
 * Callback contract that receives a batch of interference detection events together with the
 * frequency band they belong to.
 */
package com.sellenia.sitesurvey.interference;

import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;

public interface InterferenceDetectionListener
{

  void interferersUpdated(List<InterferenceDetectionEvent> interferers,
      FrequencyBand band);

}
