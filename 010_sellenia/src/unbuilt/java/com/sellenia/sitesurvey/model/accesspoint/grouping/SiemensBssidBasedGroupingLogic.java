/*
 * Groups measurements from four OUIs when their MACs agree under the Siemens mask and their lowest
 * hex digit falls in the same half.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.OUIdentifier;
import com.sellenia.wifi.Vendor;

public class SiemensBssidBasedGroupingLogic extends BssidBasedGroupingLogic {
     
    
    
    public SiemensBssidBasedGroupingLogic() {
        super("siemens", Messages.getString("SiemensBssidBasedGroupingLogic.DisplayName"));
    }
    

    private static final long BASE_MAC_MASK = Vendor.SIEMENS.getAccessPointIdentifyingMask();

    
    
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // Any one of the four OUIs qualifies.
        return newMeasurement.getMac().matches(OUIdentifier.SIEMENS) || newMeasurement.getMac().matches(OUIdentifier.EXTREME) || newMeasurement.getMac().matches(OUIdentifier.ALLNET) ||newMeasurement.getMac().matches(OUIdentifier.ENTERASYS);
    }

    
    
    protected boolean doBssidsMatch(MACAddress address1, MACAddress address2) {
        long baseMac1 = getBaseMacValue(address1.toLong());
        long baseMac2 = getBaseMacValue(address2.toLong());
        
        // The flag is true for a lowest hex digit of 0–7 and false for 8–F; e.g. a MAC ending 0x03
        // gives 3 < 8, true, and one ending 0x0B gives 11, false, so those two never match even
        // with equal masked values.
        boolean addr1IsInABand = ((address1.toLong() % 0x10L < 0x8L));
        boolean addr2IsInABand = ((address2.toLong() % 0x10L < 0x8L));
        
        return (baseMac1 == baseMac2) && (addr1IsInABand == addr2IsInABand);
    }
    
    
    
    protected long getBaseMacValue(long macValue) {
        return macValue & BASE_MAC_MASK;
    }
}
