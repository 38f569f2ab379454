/*
 * Deprecated application profile whose bit rate is derived from a content size in megabytes and a
 * number of transfers per minute, and which also holds a list of packet classes. The list is
 * wrapped with Collections.unmodifiableList, which gives a read-only view over the caller's list
 * rather than a copy. The profile is never full duplex, so its total bit rate equals its bit rate.
 * copy() deep-copies the packet classes and gives the copy a new ID.
 */
package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@Deprecated
public class CompositeApplicationProfile extends AbstractApplicationProfile {
    private final double contentSizeMegaBytes;
    private final double ratePerMinute;
    private final List<PacketClass> packetClasses;

    public CompositeApplicationProfile(String name, double contentSizeMegaBytes, double ratePerMinute, List<PacketClass> packetClasses, IEEE80211eAccessCategory accessCategory, Set<ApplicationProtocol> protocols) {
        // A plain string is turned into a non-localized name before delegating.
        this(LocalizableName.nonLocalizedName(name), contentSizeMegaBytes, ratePerMinute, packetClasses, accessCategory, protocols);
    }

    public CompositeApplicationProfile(LocalizableName localizableName, double contentSizeMegaBytes, double ratePerMinute, List<PacketClass> packetClasses, IEEE80211eAccessCategory accessCategory, Set<ApplicationProtocol> protocols) {
        // A fresh ID is generated here, which is why copies made through this constructor never
        // share the source's ID.
        this(new ID(), localizableName, contentSizeMegaBytes, ratePerMinute, packetClasses, accessCategory, protocols);
    }

    public CompositeApplicationProfile(ID id, LocalizableName localizableName, double contentSizeMegaBytes, double ratePerMinute, List<PacketClass> packetClasses, IEEE80211eAccessCategory accessCategory, Set<ApplicationProtocol> protocols) {
        super(id, localizableName, accessCategory, protocols);
        this.contentSizeMegaBytes = contentSizeMegaBytes;
        this.ratePerMinute = ratePerMinute;
        // Callers can't change the list through this field, but changes made to the passed list
        // still show through.
        this.packetClasses = Collections.unmodifiableList(packetClasses);
    }

    public double getContentSizeMegaBytes() {
        return contentSizeMegaBytes;
    }

    public double getRatePerMinute() {
        return ratePerMinute;
    }

    @Override
    public double getBitRateMbps() {
        // Converts transfers per minute to per second and megabytes to megabits, e.g. 2 MB at 30
        // per minute gives 0.5 per second times 16 Mb = 8 Mbps.
        double ratePerSecond = getRatePerMinute() / 60.0;
        double megaBits = getContentSizeMegaBytes() * 8;
        return megaBits * ratePerSecond;
    }

    @Override
    public double getTotalBitRateMbps() {
        // No doubling, because isFullDuplex always returns false.
        return getBitRateMbps();
    }

    public List<PacketClass> getPacketClasses() {
        return packetClasses;
    }

    @Override
    public void accept(ApplicationProfileVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return String.format("%s<contentSizeMegaBytes:%s, ratePerMinute:%s, packetClasses:%s>", getClass().getSimpleName(), contentSizeMegaBytes, ratePerMinute, packetClasses);
    }

    @Override
    public CompositeApplicationProfile copy() {
        // Each packet class is copied so the copy does not share them; the protocol set is passed
        // on as it is.
        List<PacketClass> resultPacketClasses =  new ArrayList<>();
        for(PacketClass each : packetClasses) {
            resultPacketClasses.add(each.copy());
        }
        return new CompositeApplicationProfile(getLocalizableName(), getContentSizeMegaBytes(), getRatePerMinute(), resultPacketClasses, getAccessCategory(), getProtocols());
    }

    @Override
    public boolean isSimilar(ApplicationProfile other) {
        if (other instanceof CompositeApplicationProfile) {
            CompositeApplicationProfile otherApplicationProfile = (CompositeApplicationProfile) other;
            // Doubles are compared with ==, so sizes or rates that differ only by rounding are not
            // similar; packet classes must be equal in the same order.
            if (getContentSizeMegaBytes() == otherApplicationProfile.getContentSizeMegaBytes() &&
                    getRatePerMinute() == otherApplicationProfile.getRatePerMinute() &&
                    getPacketClasses().equals(otherApplicationProfile.getPacketClasses()) &&
                    super.isSimilar(otherApplicationProfile)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFullDuplex() {
        return false;
    }
}
