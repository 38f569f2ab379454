/*
 * Turns a site-survey application profile into its visualization counterpart by double dispatch:
 * the caller passes a fresh converter to the profile's accept, the matching visit overload builds
 * the result, and getResult hands it back. Each visit overwrites the single result field, so one
 * converter serves one conversion.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.capacity.BaseApplicationProfileVisitor;
import com.sellenia.sitesurvey.model.capacity.CompositeApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.DefaultApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.PacketClass;
import com.sellenia.visualization.capacity.ApplicationProfile;
import com.sellenia.visualization.capacity.imp.ApplicationProfileImp;
import com.sellenia.visualization.capacity.imp.CompositeApplicationProfileImp;

class ApplicationProfileConverter extends BaseApplicationProfileVisitor {

    /**
     * Stays null until one of the two visit overloads below runs; getResult relies on that to
     * detect that no conversion happened.
     */
    private ApplicationProfile result;

    public void visit(DefaultApplicationProfile defaultApplicationProfile) {
        result = new ApplicationProfileImp(
                defaultApplicationProfile.getDisplayName(),
                defaultApplicationProfile.getPacketSizeBytes(),
                defaultApplicationProfile.getBitRateMbps(),
                defaultApplicationProfile.getAccessCategory(),
                defaultApplicationProfile.getProtocols(),
                defaultApplicationProfile.isFullDuplex());
    }

    public void visit(CompositeApplicationProfile compositeApplicationProfile) {
        CompositeApplicationProfileImp profile = new CompositeApplicationProfileImp(
                compositeApplicationProfile.getDisplayName(),
                compositeApplicationProfile.getContentSizeMegaBytes(),
                compositeApplicationProfile.getRatePerMinute(),
                compositeApplicationProfile.getAccessCategory(),
                compositeApplicationProfile.getProtocols());
        // Packet classes are copied in the order the source lists them, each as its size in bytes
        // and the plain value of its packet share.
        for (PacketClass pc : compositeApplicationProfile.getPacketClasses()) {
            profile.addPacketClass(pc.getPacketSizeBytes(), pc.getShareOfPackets().getValue());
        }
        this.result = profile;
    }

    public ApplicationProfile getResult() {
        // Throws rather than return null, so a caller never receives a missing profile silently.
        if (result == null) {
            throw new NullPointerException("No result");
        }
        return result;
    }

}
