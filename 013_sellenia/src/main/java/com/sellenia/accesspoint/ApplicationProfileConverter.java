/*
 * Converts site-survey application profiles into visualization profiles by acting as a visitor. A
 * caller dispatches one profile to the converter, the matching visit overload builds the converted
 * object and stores it in the single result field, and getResult hands it back. That field is the
 * only state, so a second visit replaces the first result, and reading before any visit fails.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.capacity.BaseApplicationProfileVisitor;
import com.sellenia.sitesurvey.model.capacity.CompositeApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.PacketClass;
import com.sellenia.visualization.capacity.ApplicationProfile;
import com.sellenia.visualization.capacity.imp.ApplicationProfileImp;
import com.sellenia.visualization.capacity.imp.CompositeApplicationProfileImp;

import java.util.List;

class ApplicationProfileConverter extends BaseApplicationProfileVisitor {
    private ApplicationProfile result;

    ApplicationProfileConverter() {
    }

    public void visit(final DefaultApplicationProfile profile) {
        this.result = new ApplicationProfileImp(profile.getDisplayName(), profile.getPacketSizeBytes(), profile.getBitRateMbps(), profile.getAccessCategory(), profile.getProtocols(), profile.isFullDuplex());
    }

    public void visit(final CompositeApplicationProfile profile) {
        final CompositeApplicationProfileImp imp = new CompositeApplicationProfileImp(profile.getDisplayName(), profile.getContentSizeMegaBytes(), profile.getRatePerMinute(), profile.getAccessCategory(), profile.getProtocols());
        // Header fields are copied first. Then each packet class is added as its size in bytes and
        // its share of packets, in list order. The raw List cast only changes the element type
        // seen by the loop.
        for (final PacketClass pc : (List<PacketClass>) (List) profile.getPacketClasses()) {
            imp.addPacketClass(pc.getPacketSizeBytes(), pc.getShareOfPackets().getValue());
        }
        this.result = (ApplicationProfile)imp;
    }

    public ApplicationProfile getResult() {
        // Reading before any visit has run throws here instead of returning null.
        if (this.result == null) {
            throw new NullPointerException("No result");
        }
        return this.result;
    }
}
