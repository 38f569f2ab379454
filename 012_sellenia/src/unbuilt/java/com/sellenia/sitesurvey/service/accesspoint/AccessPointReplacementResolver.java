/*
 * Maps a MAC address to the address it has been replaced by, using an observable list of
 * replacement records. Results are cached per original MAC, and a listener on the list clears the
 * cache on any update so that later lookups see the new records.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointReplacementInfo;
import com.sellenia.wifi.MACAddress;

import java.util.HashMap;
import java.util.Map;

public class AccessPointReplacementResolver implements ReplacedMacResolver {

	private final ObservableList<AccessPointReplacementInfo> replacements;
	private final Map<MACAddress, MACAddress> cache;
	
	public AccessPointReplacementResolver(ObservableList<AccessPointReplacementInfo> replacements) {
		this.replacements = replacements;
		this.cache = new HashMap<>();
		// Registers the listener at construction, so the cache cannot hold results computed from
		// an outdated list.
		this.resetCacheWhenReplacementInfosChange();
	}

	private void resetCacheWhenReplacementInfosChange() {
		this.replacements.addUpdateListener(new UpdateListener() {
			
			@Override
			public void stateUpdated() {
				resetCache();
			}
		});
	}
	
	@Override
	public MACAddress getEffectiveMac(MACAddress originalMac) {
		// Misses are cached too: an unreplaced MAC is stored mapped to itself, so it is only
		// looked up once until the next reset.
		MACAddress effectiveMac = this.cache.get(originalMac);
		if (effectiveMac == null) {
			effectiveMac = lookupEffectiveMac(originalMac);
			this.cache.put(originalMac, effectiveMac);
		}
		return effectiveMac;
	}

	/**
	 * The first record whose old MAC matches wins; later records are not consulted. With no match
	 * the original MAC is returned.
	 */
	MACAddress lookupEffectiveMac(MACAddress originalMac) {
		for (AccessPointReplacementInfo info : this.replacements) {
			if (info.matchesOldMac(originalMac))
				return info.getEffectiveMac(originalMac);
		}
		return originalMac;
	}

	private void resetCache() {
		cache.clear();
	}
}
