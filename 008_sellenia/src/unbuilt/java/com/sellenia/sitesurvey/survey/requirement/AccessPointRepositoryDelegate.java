/*
 * Resolves the integer radio ids used by the visualization requirements code back to Radio objects
 * through the shared IdManager, and reports each radio's band and channel. Ids that resolve to no
 * radio give WLAN_BAND.UNKNOWN or channel 0. The band comes from the radio's first access point
 * measurement, and an unknown band is inferred from the channel number.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.visualization.requirements.Delegate;
import com.sellenia.wifi.WlanBand;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class AccessPointRepositoryDelegate implements Delegate {
  private static final Logger LOGGER = Logger.getLogger(AccessPointRepositoryDelegate.class);
  private final IdManager<Radio> radioIdManager;

  public AccessPointRepositoryDelegate(IdManager<Radio> radioIdManager) {
    this.radioIdManager = radioIdManager;
  }

  @Override
  public WLAN_BAND getWlanBand(int id) {
     // The visualization side passes int ids, while the id manager is queried with long ids.
     final Radio accessPoint = radioIdManager.getObject((long) id);
    if (accessPoint == null) {
      if (LOGGER.isDebugEnabled()) {
        // Only at debug level: this Throwable is never thrown and exists only so the log records
        // the caller's stack.
        final Throwable trace = new Throwable();
        trace.fillInStackTrace();
        LOGGER.debug("getWlanBand: " + id, trace);
      }
      return WLAN_BAND.UNKNOWN;
    }
    final List<AccessPointMeasurement> sourceMeasurements =
        accessPoint.listAccessPointMeasurements();
    // The body returns on the first element, so only the first measurement decides the band; an
    // empty list falls through to UNKNOWN.
    for (Iterator<AccessPointMeasurement> iter = sourceMeasurements.iterator(); iter.hasNext();) {
      AccessPointMeasurement each = (AccessPointMeasurement) iter.next();
      return modelServiceBandFrom(each.getWlanBand(), each.getChannel().getNumber());
    }
    return WLAN_BAND.UNKNOWN;
  }

  @Override
  public int getChannel(int id) {
    final Radio accessPoint = radioIdManager.getObject((long) id);
    if (accessPoint == null) {
      // An unknown id reports channel 0 rather than failing.
      return 0;
    }
    return accessPoint.getChannel().getNumber();
  }

  private static WLAN_BAND modelServiceBandFrom(final WlanBand essDomainBand, int channel) {
    switch (essDomainBand) {
      case B:
        return WLAN_BAND.B;
      case G:
        return WLAN_BAND.G;
      case N:
        return WLAN_BAND.N;
      case A:
        return WLAN_BAND.A;
      case UNKNOWN:
        // An unknown band is guessed from the channel, for example channel 6 gives G and channel
        // 36 gives A.
        return channel <= 14 ? WLAN_BAND.G : WLAN_BAND.A;
      default:
        return WLAN_BAND.UNKNOWN;
    }
  }

}
