package com.sellenia.visualization.administration;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.SignalStrengthQuantitySupport;
import com.sellenia.visualization.RadioTechnology;

import java.util.Set;
import java.util.UUID;

/**
 * The signal strength quantities of the selected logical signal sources (SSIDs) per radio
 * technology.
 */
public interface QuantityIDSetResolver {

  void initialize(SignalStrengthQuantitySupport signalStrengthQuantitySupport);

  void setLSSIDs(RadioTechnology radioTechnology, Set<UUID> ssids);

  QuantityIDSet getQuantityIDSet(RadioTechnology radioTechnology);
}
