/*
 * Fixed association source with no polling: its map starts empty and nothing here adds entries, so
 * each listener gets one call on registration and no later updates. getAssociations returns the
 * internal map itself rather than a copy, and getActiveAssociation yields NullAssociation.INSTANCE
 * while the map is empty.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAssociationSource implements AssociationSource {
    private final List<AssociationListener> listeners = new ArrayList<AssociationListener>();
    private final Map<MACAddress, Association> associations = new HashMap<MACAddress, Association>();

    @Override
    public void addListener(AssociationListener listener) {
        listeners.add(listener);
        listener.currentActiveAssociations(associations);
    }

    @Override
    public void removeListener(AssociationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Map<MACAddress, Association> getAssociations() {
        return associations;
    }

    @Override
    public Association getActiveAssociation() {
        return associations.isEmpty() ? NullAssociation.INSTANCE : associations.values().iterator().next();
    }
}
