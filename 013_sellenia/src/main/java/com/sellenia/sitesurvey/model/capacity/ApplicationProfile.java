package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Set;

/**
 * The traffic one application (voice, video, web ...) makes on a Wi-Fi client, as capacity planning counts it.
 */
public interface ApplicationProfile extends ContextAwareEntity<ApplicationProfile>, Similarable<ApplicationProfile> {

    LocalizableName getLocalizableName();

    String getDisplayName();

    IEEE80211eAccessCategory getAccessCategory();

    Set<ApplicationProtocol> getProtocols();

    /** One-way bit rate. */
    double getBitRateMbps();

    /** Both directions for a full duplex application. */
    double getTotalBitRateMbps();

    boolean isFullDuplex();

    ApplicationProfile copy();

    @Override
    boolean isSimilar(ApplicationProfile other);

    void accept(ApplicationProfileVisitor visitor);
}
