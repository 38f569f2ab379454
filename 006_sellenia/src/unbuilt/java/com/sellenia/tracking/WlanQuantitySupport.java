/*
 * Maps physical WLAN signal source ids to quantities and supplies measurement builders. It also
 * answers per-quantity queries for channel, band, simulation flag and extra source properties.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.AbstractSignalSourceProperties;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.WlanMeasurementBuilder;
import com.sellenia.visualization.WLAN_BAND;

public interface WlanQuantitySupport {

  public WlanMeasurementBuilder createWLANMeasurementBuilder();

  public QuantityID getQuantityByPhysicalSignalSourceId(long physicalSignalSourceId);

  public int getQuantityChannel(int id);

  public boolean isSimulated(int id);

  public WLAN_BAND getQuantityWlanBand(int quantityId);

  public AbstractSignalSourceProperties getAdditionalProperties(int quantityId);

}
