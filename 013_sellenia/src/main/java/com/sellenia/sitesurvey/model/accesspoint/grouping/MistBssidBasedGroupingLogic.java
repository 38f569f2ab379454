package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

/**
 * Grouping logic for Mist AccessPoints.
 * <p>
 * BSSIDs belong to the same physical access point when all their hex digits
 * up to the last one match.
 */
public class MistBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public MistBssidBasedGroupingLogic() {
        super("mist", "Mist");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // Only the Mist OUI is grouped, with no masked fallback.
        return newMeasurement.getMac().matches(OUIdentifier.MIST);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
        // Ignores only the final hex digit. For example, ..:A3:40 and ..:A3:4F match, but ..:A3:50
        // does not.
        return GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2);
    }

    @Override
    public Optional<String> getDisplayNote() {
        return Optional.of(Messages.getString("GroupingOptionsController.MistAPNameBroadcastNote"));
    }

}
