/*
 * Builds the SSID specification that decides which access point measurements the live requirements
 * accept, in one of three modes: the SSIDs currently associated, a single custom SSID, or
 * disabled. Association reports from the source are reduced to their non-empty ESSIDs and applied
 * on the Swing event dispatch thread. Every rebuild of the specification fires filterChangedEvent.
 * The constructor registers the listener and builds the first specification, and cleanup
 * unregisters that listener.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.MACAddress;
import com.sellenia.accesspoint.AssociationListener;
import com.sellenia.accesspoint.AssociationSource;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class LiveRequirementSsidFilter
{
    private final AssociationSource wifiAssociationMonitor;
    private final AssociationListener wifiAssociationListener;

    private final UpdateSupport filterChangedEvent = new UpdateSupport();

    private boolean firstAssociationObserved = false;
    /**
     * Both fields are package-visible. The set is final and changed in place, so the ASSOCIATED
     * lambda built by updateSpec always reads its current contents.
     */
    LiveRequirementSsidFilterType type = LiveRequirementSsidFilterType.ASSOCIATED;
    /**
     * This accept-all value is replaced before the constructor returns. With the type ASSOCIATED
     * and the set still empty, updateSpec first installs reject-all.
     */
    private Specification<AccessPointMeasurement> acceptedMeasurementsSpecification = new FixedBooleanSpecification(true);
    final Set<String> currAssociatedSsids = new HashSet<>();
    private String currCustomSsidFilter = "";

    public LiveRequirementSsidFilter( AssociationSource wifiAssociationMonitor )
    {
        this.wifiAssociationMonitor = wifiAssociationMonitor;

        this.wifiAssociationListener = new AssociationListener()
        {
            @Override
            public void currentActiveAssociations( Map<MACAddress, Association> associations )
            {
                final Set<String> newAssociations = new HashSet<>();
                for( Association association : associations.values() ) {
                    // Only known associations with a present, non-empty ESSID count. Duplicate
                    // ESSIDs from several access points collapse into one entry of the set.
                    if( association.isKnown() && association.getEssid() != null && association.getEssid().isPresent()
                            && !association.getEssid().get().isEmpty() ) {
                        newAssociations.add(association.getEssid().get());
                    }
                }

                final Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The sets are equal exactly when their sizes match and the new set
                        // contains every current entry: {"a"} against {"a","b"} differs by size,
                        // and {"a"} against {"b"} fails containsAll.
                        boolean associationChanged = newAssociations.size() != currAssociatedSsids.size()
                                || !newAssociations
                                    .containsAll(currAssociatedSsids);
                        // The first report that differs seeds the set and rebuilds the
                        // specification while the type is ASSOCIATED.
                        if( associationChanged && !firstAssociationObserved ) {
                            firstAssociationObserved = true;
                            currAssociatedSsids.addAll(newAssociations);
                            if( type == LiveRequirementSsidFilterType.ASSOCIATED ) {
                                updateSpec();
                            }
                        } else {
                            // The set is replaced on every report, even an unchanged one, but the
                            // specification is rebuilt and the event fired only when the contents
                            // changed and the type is ASSOCIATED.
                            currAssociatedSsids.clear();
                            currAssociatedSsids.addAll(newAssociations);
                            if( associationChanged && type == LiveRequirementSsidFilterType.ASSOCIATED ) {
                                updateSpec();
                            }
                        }
                    }
                };
                // Running on the event dispatch thread keeps every change to the set and the
                // specification on one thread. Calls from other threads are queued with
                // invokeLater, so those changes come after the report.
                if( SwingUtilities.isEventDispatchThread() ) {
                    runnable.run();
                } else {
                    SwingUtilities.invokeLater(runnable);
                }
            }
        };
        wifiAssociationMonitor.addListener(this.wifiAssociationListener);
        updateSpec();
    }

    void updateSpec()
    {
        switch( this.type ) {
            case ASSOCIATED:
                // With no associated SSIDs, ASSOCIATED rejects everything. A CUSTOM filter that is
                // null or empty accepts everything instead.
                if( this.currAssociatedSsids.isEmpty() ) {
                    this.acceptedMeasurementsSpecification = new FixedBooleanSpecification(false);
                } else {
                    this.acceptedMeasurementsSpecification = accessPointMeasurement -> accessPointMeasurement
                            .getNetwork().isKnown()
                            && currAssociatedSsids
                                .contains(accessPointMeasurement.getNetwork().getSsid());
                }
                break;
            case CUSTOM:
                if( this.currCustomSsidFilter == null || this.currCustomSsidFilter.isEmpty() ) {
                    this.acceptedMeasurementsSpecification = new FixedBooleanSpecification(true);
                } else {
                    // The match uses equals, so it is exact and case-sensitive: filter "lab"
                    // accepts a known network whose SSID is "lab" but not "Lab".
                    this.acceptedMeasurementsSpecification = accessPointMeasurement -> accessPointMeasurement.getNetwork()
                            .isKnown() && currCustomSsidFilter.equals(accessPointMeasurement.getNetwork().getSsid());
                }
                break;
            case DISABLED:
                this.acceptedMeasurementsSpecification = new FixedBooleanSpecification(false);
                break;
        }
        // The event fires after every rebuild, even when the resulting specification behaves as
        // before.
        this.filterChangedEvent.stateUpdated();
    }

    public UpdateSupport getFilterChangedEvent()
    {
        return this.filterChangedEvent;
    }

    public Specification<AccessPointMeasurement> getAcceptedMeasurementsSpecification()
    {
        return this.acceptedMeasurementsSpecification;
    }

    public void setLiveRequirementSsidFilterType( LiveRequirementSsidFilterType liveRequirementSsidFilterType )
    {
        // Setting the current type again does nothing, so no rebuild and no event.
        if( this.type != liveRequirementSsidFilterType ) {
            this.type = liveRequirementSsidFilterType;
            updateSpec();
        }
    }

    public LiveRequirementSsidFilterType getLiveRequirementSsidFilterType()
    {
        return this.type;
    }

    public void setCustomSsidFilter( String customSsidFilter )
    {
        // When the type is already CUSTOM, a value applies only if it differs. Otherwise the value
        // applies and the type switches to CUSTOM.
        // For example, with type ASSOCIATED, "lab" makes the type CUSTOM with filter "lab". Then
        // null accepts all, and a second null changes nothing.
        if( (this.type == LiveRequirementSsidFilterType.CUSTOM && customSsidFilter != null)
                ? !customSsidFilter.equals(this.currCustomSsidFilter)
                : (this.type != LiveRequirementSsidFilterType.CUSTOM || this.currCustomSsidFilter != null) ) {
            // A null filter is stored as given. updateSpec treats it like an empty filter and
            // accepts all measurements.
            this.currCustomSsidFilter = customSsidFilter;
            this.type = LiveRequirementSsidFilterType.CUSTOM;
            updateSpec();
        }
    }

    public String getCurrCustomSsidFilter()
    {
        return this.currCustomSsidFilter;
    }

    public void cleanup()
    {
        // Removing the listener stops later association reports from changing the set. Runnables
        // already queued with invokeLater still run.
        if( this.wifiAssociationMonitor != null ) {
            this.wifiAssociationMonitor.removeListener(this.wifiAssociationListener);
        }
    }

    public AssociationSource getWiFiAssociationMonitor()
    {
        return wifiAssociationMonitor;
    }
}
