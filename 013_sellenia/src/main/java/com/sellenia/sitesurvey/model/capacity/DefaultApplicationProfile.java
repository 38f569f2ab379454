/*
 * Application profile with a fixed packet size and bit rate, set at construction and never
 * changed. When the profile is full duplex, the total bit rate is twice the bit rate, so traffic
 * in both directions is counted. Similarity needs the same packet size, bit rate and duplex mode,
 * plus the checks of the parent class. copy() produces a profile with the same values but a newly
 * generated ID.
 */
package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Set;

public class DefaultApplicationProfile extends AbstractApplicationProfile {
    private final int packetSizeBytes;
    private final double bitRateMbps;
    private final boolean fullDuplex;

    public DefaultApplicationProfile(String name, int packetSizeBytes, double bitRateMbps, IEEE80211eAccessCategory accessCategory, boolean fullDuplex, Set<ApplicationProtocol> protocols) {
        // A plain string is wrapped as a non-localized name before delegating.
        this(LocalizableName.nonLocalizedName(name), packetSizeBytes, bitRateMbps, accessCategory, fullDuplex, protocols);
    }

    public DefaultApplicationProfile(LocalizableName localizableName, int packetSizeBytes, double bitRateMbps, IEEE80211eAccessCategory accessCategory, boolean fullDuplex, Set<ApplicationProtocol> protocols) {
        // A new ID is generated, so each profile built this way gets its own identity.
        this(new ID(), localizableName, packetSizeBytes, bitRateMbps, accessCategory, fullDuplex, protocols);
    }

    public DefaultApplicationProfile(ID id, LocalizableName localizableName, int packetSizeBytes, double bitRateMbps, IEEE80211eAccessCategory accessCategory, boolean fullDuplex, Set<ApplicationProtocol> protocols) {
        super(id, localizableName, accessCategory, protocols);
        this.packetSizeBytes = packetSizeBytes;
        this.bitRateMbps = bitRateMbps;
        this.fullDuplex = fullDuplex;
    }

    public int getPacketSizeBytes() {
        return packetSizeBytes;
    }

    @Override
    public double getBitRateMbps() {
        return bitRateMbps;
    }

    @Override
    public double getTotalBitRateMbps() {
        // Full duplex counts both directions, e.g. 1.5 Mbps full duplex gives 3.0 Mbps, while half
        // duplex stays at 1.5.
        return isFullDuplex() ? getBitRateMbps() * 2 : getBitRateMbps();
    }

    @Override
    public boolean isFullDuplex() {
        return fullDuplex;
    }

    public boolean isNull() {
        // Always false for this class.
        return false;
    }

    @Override
    public String toString() {
        return String.format("%s<%s, %s, %s, %s, %s>", getClass().getSimpleName(), getDisplayName(), getPacketSizeBytes(),
                getBitRateMbps(), isFullDuplex() ? "full duplex" : "half duplex", getAccessCategory().getName());
    }

    @Override
    public void accept(ApplicationProfileVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public DefaultApplicationProfile copy() {
        // Goes through the constructor that creates a new ID, so the copy matches in values but
        // not in ID.
        return new DefaultApplicationProfile(getLocalizableName(), getPacketSizeBytes(), getBitRateMbps(), getAccessCategory(), isFullDuplex(), getProtocols());
    }

    @Override
    public boolean isSimilar(ApplicationProfile other) {
        // Profiles of any other class, including the composite profile, are never similar to this
        // one.
        if (other instanceof DefaultApplicationProfile) {
            DefaultApplicationProfile otherProfile = (DefaultApplicationProfile) other;
            // Note: This may cause precision problems if different bitrates would be very similar.
            if (getPacketSizeBytes() == otherProfile.getPacketSizeBytes() &&
                    getBitRateMbps() == otherProfile.getBitRateMbps() &&
                    isFullDuplex() == otherProfile.isFullDuplex() &&
                    super.isSimilar(otherProfile)) {
                return true;
            }
        }
        return false;
    }
}
