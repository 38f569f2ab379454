/*
 * Matches one surveyed Wi-Fi radio to a single WCS access point, radio and floor, then reports the
 * result through a Match callback. Each check in findMatch can end the call early without invoking
 * the callback. The checks are: the channel is known, exactly one WCS access point has the radio's
 * base MAC address, exactly one WCS floor matches the map of the position, and the matched access
 * point has a radio of the band's interface type. Only when all of them pass is match.matches
 * called once.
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
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Power;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WcsAccessPointMatcher {
    
    private final WcsAccessPointSource wcsAccessPointSource;
    
    /**
     * The mask is passed to BaseMacAddress.from for each radio. Its lowest hex digit is zero,
     * along with its top four hex digits.
     */
    private static final long CISCO_BSSID_LAST_HEX_CHAR_OMITTED_MASK =
            0x0000FFFFFFFFFFF0L;
    
    public WcsAccessPointMatcher(WcsAccessPointSource wcsAccessPointSource) {
        this.wcsAccessPointSource = wcsAccessPointSource;
    }
    
    /**
     * Returns without any result when there is no unique match. The caller learns of a match only
     * through the Match callback.
     */
    public void findMatch(WifiRadio wifiRadio, Position position, Power power, ScanningUnit scanningUnit, Match match) {
        
        Channel channel = wifiRadio.getChannel();
        if (!channel.isKnown()) {
            return;
        }
        
        // The radio's masked base address is computed again for every WCS access point. A radio
        // whose address can't be derived gives an empty Optional and matches nothing.
        List<WcsAccessPoint> accessPoints = CollectionUtils.listAll(wcsAccessPointSource.getAccessPoints(), new Specification<WcsAccessPoint>() {
            
            @Override
            public boolean matches(WcsAccessPoint wcsAccessPoint) {
                
                return BaseMacAddress.from(wifiRadio, CISCO_BSSID_LAST_HEX_CHAR_OMITTED_MASK).map(macAddress -> macAddress.equals(wcsAccessPoint.getMacAddress())).orElse(false);
            }
        });
        
        // Both zero and several MAC matches are rejected, so an ambiguous address never produces a
        // match.
        if (accessPoints.size() != 1) {
            return;
        }
        
        // Floors are taken from every access point in the source, not only the matched one. A
        // floor is kept only if its name equals the map name and its image width and height equal
        // the map's. The HashSet merges floors that are equal to each other.
        Set<WcsFloor> wcsFloors = CollectionUtils.hashSetFrom(floorsFrom(wcsAccessPointSource.getAccessPoints()), wcsFloor -> {
            Map map = position.getMap();
            ImageResource wcsFloorImage = wcsFloor.getImageResource();
            return wcsFloor.getName().equals(map.getName())
                    && wcsFloorImage.getWidth() == map.getWidth()
                    && wcsFloorImage.getHeight() == map.getHeight();
        });
        
        if (wcsFloors.size() != 1) {
            return;
        }
        
        // The list size was checked to be exactly one above, so getFirst always returns that
        // access point here.
        WcsAccessPoint matchingAccessPoint = accessPoints.getFirst();
        if (matchingAccessPoint.getRadios().isEmpty()) {
            return;
        }
        
        List<WcsRadio> wcsRadioList = findRadioByIfType(matchingAccessPoint.getRadios(), getInterfaceType(channel));
        if (wcsRadioList.isEmpty()) {
            return;
        }
        
        // When several radios share the interface type, the first one in the access point's list
        // is reported.
        match.matches(wifiRadio, position, power, scanningUnit, matchingAccessPoint, wcsRadioList.getFirst(), wcsFloors.iterator().next());
    }
    
    private String getInterfaceType(Channel channel) {
        
        // Channels up to and including the highest BG_CHANNELS channel are labelled b/g/n, and all others a/n.
        // These strings are compared to the WCS radio interface types ignoring case.
        if (channel.isBelow(ChannelSet.BG_CHANNELS.highest()) || channel.equals(ChannelSet.BG_CHANNELS.highest())) {
            return "802.11 b/g/n";
        }
        return "802.11 a/n";
    }
    
    /**
     * The comparison ignores case, so a radio type such as "802.11 B/G/N" still matches.
     */
    private List<WcsRadio> findRadioByIfType(List<WcsRadio> radios, final String ifType) {
        return CollectionUtils.listAll(radios, new Specification<>() {
            
            @Override
            public boolean matches(WcsRadio wcsRadio) {
                return wcsRadio.getInterfaceType().equalsIgnoreCase(ifType);
            }
        });
    }
    
    /**
     * Lazily maps each access point to its floor. Duplicate floors are only merged later by the
     * HashSet.
     */
    private Iterator<WcsFloor> floorsFrom(List<WcsAccessPoint> accessPoints) {
        return new TransformingIterator<>(accessPoints.iterator(), new Transformer<WcsAccessPoint, WcsFloor>() {
            @Override
            public WcsFloor transform(WcsAccessPoint o) {
                return o.getFloor();
            }
        });
    }
    
}
