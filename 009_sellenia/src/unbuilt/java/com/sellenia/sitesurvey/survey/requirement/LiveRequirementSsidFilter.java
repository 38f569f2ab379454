/*
 * Keeps a Specification that decides which access point measurements are accepted. updateSpec
 * rebuilds it whenever the mode changes, the custom SSID changes, or, in ASSOCIATED mode, the set
 * of associated SSIDs changes, and each rebuild is announced through filterChangedEvent. The
 * constructor registers a listener on the association source that collects the current SSIDs and
 * applies them on the Swing event thread; cleanup unregisters it. Callers are expected to re-read
 * the specification after each change event. The filter starts in ASSOCIATED mode with an empty
 * SSID set, so at first nothing is accepted.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.support.AssociationListener;
import com.sellenia.support.AssociationSource;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.MACAddress;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LiveRequirementSsidFilter {

    private final AssociationSource wifiAssociationMonitor;
    private final AssociationListener wifiAssociationListener;

    private final UpdateSupport filterChangedEvent = new UpdateSupport();

    private boolean firstAssociationObserved = false;

    LiveRequirementSsidFilterType type = LiveRequirementSsidFilterType.ASSOCIATED;
    /**
     * Accept-all starting value, replaced by the constructor's updateSpec call before any caller
     * can read it.
     */
    private Specification<AccessPointMeasurement> acceptedMeasurementsSpecification = (Specification) new FixedBooleanSpecification(true);

    /**
     * Changed only inside the listener's runnable, which runs on the Swing event thread.
     */
    final Set<String> currAssociatedSsids = new HashSet<>();
    private String currCustomSsidFilter = "";

    public LiveRequirementSsidFilter(AssociationSource wifiAssociationMonitor) {
        this.wifiAssociationMonitor = wifiAssociationMonitor;
        this.wifiAssociationListener = new AssociationListener() {
            @Override
            public void currentActiveAssociations(Map<MACAddress, Association> associations) {
                // Only known associations with a present, non-empty ESSID count toward the set.
                final Set<String> activeSsids = new HashSet<>();
                for (Association ass : associations.values()) {
                    if (ass.isKnown() && ass.getEssid() != null && ass.getEssid().isPresent() && !ass.getEssid().get().isEmpty()) {
                        activeSsids.add(ass.getEssid().get());
                    }
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Comparing the sets skips the rebuild and the change event when a report
                        // repeats the same SSIDs; in other modes the set is still stored, so
                        // switching back to ASSOCIATED uses the latest SSIDs.
                        if (!currAssociatedSsids.equals(activeSsids)) {

                            currAssociatedSsids.clear();
                            currAssociatedSsids.addAll(activeSsids);

                            if (type == LiveRequirementSsidFilterType.ASSOCIATED) {
                                updateSpec();
                            }
                        }
                    }
                };
                // Runs at once when already on the event thread; otherwise it is queued there.
                if (SwingUtilitiesSellenia.isEventDispatchThread()) {
                    runnable.run();
                } else {
                    SwingUtilitiesSellenia.invokeLater(runnable);
                }
            }
        };
        wifiAssociationMonitor.addListener(wifiAssociationListener);
        // Replaces the accept-all starting value with the ASSOCIATED result, which accepts nothing
        // while no SSIDs are known, and fires a change event.
        updateSpec();
    }

    void updateSpec() {
        switch (type) {
            case ASSOCIATED:
                if (currAssociatedSsids.isEmpty()) {
                    acceptedMeasurementsSpecification = (Specification) new FixedBooleanSpecification(false);
                } else {
                    // A measurement is accepted only when its network is known and its SSID is in
                    // the associated set.
                    acceptedMeasurementsSpecification = m ->
                            m.getNetwork().isKnown() && currAssociatedSsids.contains(m.getNetwork().getSsid());
                }
                break;
            case CUSTOM:
                // A null or empty custom string means no SSID restriction, so everything is
                // accepted.
                if (currCustomSsidFilter == null || currCustomSsidFilter.isEmpty()) {
                    acceptedMeasurementsSpecification = (Specification) new FixedBooleanSpecification(true);
                } else {
                    acceptedMeasurementsSpecification = m -> m.getNetwork().isKnown() && currCustomSsidFilter.equals(m.getNetwork().getSsid());
                }
                break;
            case DISABLED:
                // DISABLED accepts no measurements.
                acceptedMeasurementsSpecification = (Specification) new FixedBooleanSpecification(false);
                break;
            default:
        }
        // Fires after every rebuild, even when the new specification behaves like the old one.
        filterChangedEvent.stateUpdated();
    }

    public UpdateSupport getFilterChangedEvent() {
        return filterChangedEvent;
    }

    public Specification<AccessPointMeasurement> getAcceptedMeasurementsSpecification() {
        return acceptedMeasurementsSpecification;
    }

    public void setLiveRequirementSsidFilterType(LiveRequirementSsidFilterType type) {
        // Setting the current mode again does nothing and fires no event.
        if (this.type != type) {
            this.type = type;
            updateSpec();
        }
    }

    public LiveRequirementSsidFilterType getLiveRequirementSsidFilterType() {
        return type;
    }

    public void setCustomSsidFilter(String currCustomSsidFilter) {
        // In CUSTOM mode a different value is applied. In any other mode the call applies and
        // switches to CUSTOM. Example: ASSOCIATED with the stored "" and "lab" passed gives CUSTOM
        // filtering on "lab"; null clears the filter to accept-all.
        if ((this.type == LiveRequirementSsidFilterType.CUSTOM && currCustomSsidFilter != null) ?
            !currCustomSsidFilter.equals(this.currCustomSsidFilter)
            : (this.type != LiveRequirementSsidFilterType.CUSTOM || this.currCustomSsidFilter != null)) {
            this.currCustomSsidFilter = currCustomSsidFilter;
            type = LiveRequirementSsidFilterType.CUSTOM;
            updateSpec();
        }
    }

    public String getCurrCustomSsidFilter() {
        return currCustomSsidFilter;
    }

    /**
     * Until this is called, the association source keeps a reference to this filter's listener.
     */
    public void cleanup() {
        if (wifiAssociationMonitor != null) {
            wifiAssociationMonitor.removeListener(wifiAssociationListener);
        }
    }

    public AssociationSource getWiFiAssociationMonitor() {
        return wifiAssociationMonitor;
    }
}
