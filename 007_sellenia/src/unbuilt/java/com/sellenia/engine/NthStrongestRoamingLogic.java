/*
 * Picks the strongest, second or third strongest usable scan across all scan groups of a position
 * and reports it as an AssociatedSignalSourceInfo. A scan counts only if its RSSI is not NaN, it
 * passes the optional channel filter, it is among the selected access points (or none are
 * selected), and it maps to an applicable WLAN band. Its value may first be reversed through the
 * conversion function. nthIndex, clamped to 0..2, picks which rank to report from a TopScores of
 * size 3.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.util.collections.TopScores;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.visualization.administration.QuantityIdManager;

import java.util.Set;

public class NthStrongestRoamingLogic extends PrioritizedItem {
    /**
     * Shared by all calls and cleared at the start of each one, so calls on one instance must not
     * overlap.
     */
    TopScores topScores = new TopScores(3);

    int nthIndex = 0; // 0 => find best, 1 => find 2nd, 2 => find 3rd

    /**
     * Any value of 0 or below, including the default -1, turns channel filtering off.
     */
    int channelFilter = -1;

    public NthStrongestRoamingLogic() {
        this.name = "NthStrongestRoamingLogic";
    }

    public NthStrongestRoamingLogic(int priority) {
        this();
        setPriority( priority);
    }

    /**
     * Returns null when any group is null, even if earlier groups already produced scores. When
     * fewer than nthIndex + 1 scans qualify, it returns an unassociated result with id -1 and NaN
     * strength.
     */
    public AssociatedSignalSourceInfo createCalculator(
            QuantityCalculator quantities, QuantityIdManager selectedQuantities,
            ConversionFunction conversionFunction, double detectionSensitivity, QuantityProperties quantityProperties, 
            DataRateSettings dataRateSettings, SignalMetrics metrics, Set technologies2) {
    	QuantityIDSet activeQuantities = selectedQuantities.getSelectedAccessPoints();
        int targetChannel = channelFilter;
        topScores.reset();
        for(int i =0; i < quantities.getGroupCount(); i++) {
            ScanResultGroup group = quantities.getGroup( i);
            // A null group anywhere aborts the whole call.
            if(group == null) {
                // no scans for this position
                return null;
            }
            // for all scans
            for(int j =0; j < group.size(); j++) {
                ScanResult scanResult = group.getScanResult( j);
                if(scanResult == null || Double.isNaN( scanResult.getRssi())) {
                    continue;
                }
                int id = scanResult.getQuantityId();
                // filter
                if(targetChannel <= 0 || quantityProperties == null || quantityProperties.getQuantityChannel( id) == targetChannel) {
                	// A null selection accepts every access point.
                	if (activeQuantities == null || activeQuantities.contains(id)) {
                		// filter based on selected access point
                		WLAN_BAND band = null;
                		if (quantityProperties != null) {
                			// band is only looked up when quantity properties exist. With null
                			// properties it stays null and every scan is skipped, so the result is
                			// always unassociated.
                			band = SignalMetrics.getApplicableWlanTechnology(
                					quantityProperties.getQuantityWlanBand(id), technologies2,
                					quantityProperties.getQuantityChannel(id),dataRateSettings);
                		}
                		if (band != null) {
                			double value = scanResult.getRssi();
                			if ( conversionFunction != null) {
                				// intValue truncates toward zero; a reversed value of -67.8 is
                				// stored as -67.
                				value = conversionFunction.reverse(value).intValue();
                			}
                			topScores.add( scanResult.getQuantityId(), value);
                		} else {
                			continue;
                		}
                	}
                }
            }
        }
        double resultValue = Double.NaN;
        int id = -1;
        // For example, nthIndex 2 with only two qualifying scans leaves NaN and id -1.
        if(nthIndex < topScores.size()) {
            resultValue = topScores.getScore( nthIndex);
            id = ((Integer) topScores.getItem( nthIndex)).intValue();
        }

        AssociatedSignalSourceInfo result = new AssociatedSignalSourceInfo(resultValue, id);
        if(id < 0) {
        	result.setAssociated(false);
        } else {
        	result.setAssociated(true);
            // id >= 0 can only happen if scores were collected, which required non-null quantity
            // properties, so this call has them. It uses the overload without data rate settings.
            WLAN_BAND band = SignalMetrics.getApplicableWlanTechnology(
					quantityProperties.getQuantityWlanBand(id), technologies2,
					quantityProperties.getQuantityChannel(id));
            result.setBand(band);
        }
        return result;
    }
    
    /**
     * @param nthIndex The nthIndex to set.
     */
    public void setNthIndex(int nthIndex) {
        // Clamps into 0..2: -1 becomes 0 and 5 becomes 2.
        if(nthIndex < 0) {
            this.nthIndex = 0;
        } else if (nthIndex > 2) {
            this.nthIndex = 2;
        } else {
            this.nthIndex = nthIndex;
        }
    }
    /**
     * @param channelFilter The channelFilter to set.
     */
    public void setChannelFilter(int channelFilter) {
        this.channelFilter = channelFilter;
    }
}
