/*
 * Links a surveyed Wi-Fi radio seen at a map position to one access point, radio and floor from a
 * WCS export, and reports the result through a Match callback. findMatch passes a series of
 * filters and returns without calling the callback at the first one that fails: the radio's
 * channel must be known; exactly one exported access point must share the radio's base MAC
 * address; exactly one distinct floor must match the map by name and pixel size; and the access
 * point must have a radio for the channel's band. Nothing is returned, so a caller can only tell
 * that a match was found by whether Match.matches was called.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.BaseMacAddress;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsRadio;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Power;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class WcsAccessPointMatcher {
  /**
   * Queried twice per findMatch call, once for the MAC candidates and once for the floors.
   */
  private final WcsAccessPointSource wcsAccessPointSource;

  public WcsAccessPointMatcher(WcsAccessPointSource wcsAccessPointSource) {
    this.wcsAccessPointSource = wcsAccessPointSource;
  }

  public void findMatch(
      final WifiRadio radio,
      final Position position,
      Power strength,
      ScanningUnit scanningUnit,
      Match match
  ) {

    // An unknown channel gives no band to choose a WCS radio by, so the search stops before any
    // lookup.
    if (!radio.getChannel().isKnown()) {
      return;
    }

    List<WcsAccessPoint> electedCandidates = CollectionUtils.listAll(
        wcsAccessPointSource.getAccessPoints(),
        new Specification<WcsAccessPoint>() {
          @Override
          public boolean matches(WcsAccessPoint accessPoint) {
            // The base MAC does not depend on the access point being tested; if it cannot be
            // derived, no candidate matches and the method returns at the empty-list check below.
            Optional<MACAddress> bssid = BaseMacAddress.from(
                radio,
                Vendor.CISCO.getAccessPointIdentifyingMask()
            );
            if (!bssid.isPresent()) {
              return false;
            }

            return bssid.get().equals(accessPoint.getMacAddress());
          }
        }
    );

    // Zero or several access points with the same base MAC both count as no match.
    if ((electedCandidates.isEmpty()) || (electedCandidates.size() > 1)) {
      return;
    }

    // Floors are taken from all exported access points, not just the elected one; the hash set
    // merges floors that compare equal, so several access points on one floor can still yield one
    // floor.
    Set<WcsFloor> electedFloors = CollectionUtils.hashSetFrom(
        floorsFrom(wcsAccessPointSource.getAccessPoints()),
        new Specification<WcsFloor>() {
          @Override
          public boolean matches(WcsFloor floor) {
            Map map = position.getMap();
            ImageResource image = floor.getImageResource();

            // A floor matches only if its name equals the map name and its image has the map's
            // exact width and height.
            return floor.getName().equals(map.getName()) &&
                image.getWidth() == map.getWidth() &&
                image.getHeight() == map.getHeight();
          }
        }
    );

    if ((electedFloors.isEmpty()) || (electedFloors.size() > 1)) {
      return;
    }

    WcsAccessPoint accessPoint = electedCandidates.get(0);

    if (accessPoint.getRadios().isEmpty()) {
      return;
    }

    // The band string chosen for the channel must equal a radio's interface type, ignoring case;
    // when several radios match, the first in the access point's list is used.
    String ifType = getInterfaceType(radio.getChannel());
    List<WcsRadio> radios = findRadioByIfType(
        accessPoint.getRadios(),
        ifType
    );

    if (radios.isEmpty()) {
      return;
    }

    WcsRadio wcsRadio = radios.get(0);
    WcsFloor wcsFloor = electedFloors.iterator().next();
    match.matches(
        radio,
        position,
        strength,
        scanningUnit,
        accessPoint,
        wcsRadio,
        wcsFloor
    );
  }

  private String getInterfaceType(Channel channel) {
    // Channels up to and including the highest BG channel count as b/g/n, all others as a/n.
    // These strings are compared ignoring case.
    if (channel.isBelow(ChannelSet.BG_CHANNELS.highest()) || channel.equals(ChannelSet.BG_CHANNELS.highest())) {
      return "802.11 b/g/n";
    } else {
      return "802.11 a/n";
    }
  }

  private List<WcsRadio> findRadioByIfType(
      List<WcsRadio> radios,
      final String ifType
  ) {
    // Keeps the original order of the radios, which decides which one findMatch picks.
    return CollectionUtils.listAll(radios, new Specification<WcsRadio>() {
      @Override
      public boolean matches(WcsRadio radio) {
        return radio.getInterfaceType().equalsIgnoreCase(ifType);
      }
    });
  }

  private Iterator<WcsFloor> floorsFrom(List<WcsAccessPoint> accessPoints) {
    // Maps each access point to its floor lazily while the floor set is built; no separate list is
    // made.
    return new TransformingIterator<>(
        accessPoints.iterator(),
        new Transformer<WcsAccessPoint, WcsFloor>() {
          @Override
          public WcsFloor transform(WcsAccessPoint wcsAccessPoint) {
            return wcsAccessPoint.getFloor();
          }
        }
    );
  }

}
