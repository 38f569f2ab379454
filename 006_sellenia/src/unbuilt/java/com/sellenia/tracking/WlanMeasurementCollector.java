/*
 * Collects WLAN readings as quantity values; scan-coverage calls are accepted and ignored.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.WlanMeasurementBuilder;
import com.sellenia.visualization.WLAN_BAND;

class WlanMeasurementCollector extends AbstractMeasurementBuilder
  implements WlanMeasurementBuilder {

  final DefaultQuantityService owner;

  // Construction

  WlanMeasurementCollector(DefaultQuantityService quantityService) {
    super();

    owner = quantityService;
  }

  // Constructing

  public void setAllChannelsScanned() {
  }

  public void setAllNetworksScanned() {
  }

  public void setAllBandsScanned() {
  }

  public void setPartialScan(boolean partialScan) {
  }

  public void addScannedChannel(int channel) {
  }

  public void addScannedNetwork(String name) {
  }

  public void addScannedBand(WLAN_BAND band) {
  }

  public void addSignalStrength(double signalStrength, String mac,
    String networkName, int channel, WLAN_BAND band) {
    // Each reading is looked up by MAC, channel, network name and band in the owning service. A
    // reading without a quantity id is dropped; otherwise its strength is added through the
    // inherited add.
    QuantityID quantityId = owner.getWlanQuantityId(mac, channel, networkName, band);

    if (quantityId != null)
      add(new QuantityValue(quantityId, signalStrength));
  }
}
