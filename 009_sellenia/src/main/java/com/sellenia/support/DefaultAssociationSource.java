/*
 * Keeps associations in a HashMap and hands each new listener the current map as soon as it
 * registers. getAssociations returns that live map itself rather than a copy, so callers share its
 * contents.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultAssociationSource implements AssociationSource {
	
	private final List<AssociationListener> listeners = new ArrayList<>();
	
	private final Map<MACAddress, Association> associations = new HashMap<>();
	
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
	public Association getPrimaryAssociation() {
		if (associations.isEmpty()) {
			return NullAssociation.INSTANCE;
		}
		else {
			// HashMap iteration order is unspecified, so with several entries the primary
			// association is whichever value the map yields first.
			return associations.values().iterator().next();
		}
		
	}

}
