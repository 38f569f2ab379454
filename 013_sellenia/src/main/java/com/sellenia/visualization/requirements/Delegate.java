/*
 * Per-quantity lookups keyed by an int quantity id, giving WLAN band, channel number, radio band
 * channel, additional information elements and an access-point id.
 */
package com.sellenia.visualization.requirements;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.ie.InformationElementLookup;

public interface Delegate {

  WlanBand getWlanBand(int quantiyId);

  int getChannel(int quantityId);

  NextGenerationRadioBandChannel getNextGenerationRadioChannel(int quantityId);

  InformationElementLookup getAdditionalProperties(int quantityId);

  long getWlanAPIdFor(int quantityId);

}
