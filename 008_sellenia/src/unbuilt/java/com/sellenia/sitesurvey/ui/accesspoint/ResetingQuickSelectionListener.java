/*
 * Listener for quick-select changes that holds one current specification each for networks,
 * channels, bands and access point types. Each change rebuilds only its own specification. It then
 * replaces the service's selection with the radios that match all four combined.
 * resetPreviousSelection restores the shared match-everything constants without touching the
 * selection.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.OrSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.Network;

import java.util.ArrayList;
import java.util.List;

public class ResetingQuickSelectionListener implements QuickSelectListener {

	/**
	 * Each field starts from a constructor argument and is replaced whole on its own update; the
	 * other filters keep their last value.
	 */
	private Specification<Radio> currentNetworkSpec;
	private Specification<Radio> currentChannelSpec;
	private Specification<Radio> currentBandSpec;
	private Specification<Radio> currentAccessPointTypeSpec;
	
	public final AccessPointService service; 

	public ResetingQuickSelectionListener(Specification<Radio> channelSpec, Specification<Radio> networkSpec, Specification<Radio> bandSpec, Specification<Radio> accessPointTypeSpec, AccessPointService service) {
		this.currentChannelSpec = channelSpec;
		this.currentNetworkSpec = networkSpec;
		this.currentBandSpec = bandSpec;
		this.currentAccessPointTypeSpec = accessPointTypeSpec;
		this.service = service;
	}

	public void networkUpdated(List<Network> networks) {
		currentNetworkSpec = new NetworkListSpecification(networks);
		resetSelection();
	}

	public void channelUpdated(List<Channel> channels) {
		currentChannelSpec = new ChannelListSpecification(channels);
		resetSelection();
	}

	public void bandUpdated(List<WlanBandOption> selectedBandOptions) {
		// Copying into a list of Specification<Radio> works because each band option is itself a
		// radio specification. ORing them lets a radio match when any selected band matches.
		List<Specification<Radio>> listToPleaseGenerics = new ArrayList<Specification<Radio>>();
		for (WlanBandOption each: selectedBandOptions) {
			listToPleaseGenerics.add(each);
		}
		currentBandSpec = new OrSpecification<Radio>(listToPleaseGenerics);
		resetSelection();
	}

	public void accessPointTypeUpdated(List<AccessPointService.AccessPointTypeCode> selectedTypes) {
		currentAccessPointTypeSpec = new AccessPointTypeSpecification(selectedTypes);
		resetSelection();
	}
	
	public void resetPreviousSelection() {
		// Assignments only, with no call to resetSelection. The service's selection stays as it is
		// until the next filter change.
		currentChannelSpec = QuickAccessPointSelectionAction.ALL_CHANNELS_SPEC;
		currentNetworkSpec = QuickAccessPointSelectionAction.ALL_NETWORKS_SPEC;
		currentBandSpec = QuickAccessPointSelectionAction.ALL_BANDS_SPEC;
		currentAccessPointTypeSpec = QuickAccessPointSelectionAction.ALL_AP_TYPES_SPEC;
	}

	private void resetSelection() {
		AtomicOperation.execute(new Runnable(){
			public void run() {
				// The four specifications are joined with AND. For example, a channel filter and a
				// network filter select only radios that satisfy both.
				service.replaceSelectionByMatchingAccessPoints(
						AndSpecification.create(currentChannelSpec)
						.and(currentNetworkSpec).and(currentBandSpec).and(currentAccessPointTypeSpec));				
			}});
	}

}
