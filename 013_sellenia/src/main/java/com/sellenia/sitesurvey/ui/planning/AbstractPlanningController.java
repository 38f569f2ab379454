/*
 * Base for planning controllers that keeps the 2.4 GHz pattern, the 5 GHz bandwidth and the 5 GHz
 * channel choices in step with a regulatory domain selection. The constructor registers three
 * listeners on that selection. One copies the domain into an observable value at once; the other
 * two rebuild the 2.4 GHz options and the 5 GHz channel group later, on the JavaFX thread.
 * selectedChannels is a working copy of the 5 GHz selection and is reset to all allowed channels
 * whenever the domain changes. Helpers give subclasses capacity containers, access point limits
 * and per-block channel sets at a chosen bandwidth.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.ObservableValue2;
import com.sellenia.accesspoint.SimpleObservableValue;
import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.sitesurvey.model.BaseObservableGroup;
import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsConfiguration;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.DefaultMaximumAccessPointLimitsManager;
import com.sellenia.visualization.capacity.MaximumAccessPointLimitsManager;
import com.sellenia.visualization.capacity.MaximumAccessPointRadioAssociationLimits;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.regulatorydomain.ChannelFactory;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractPlanningController {

	private Logger LOGGER = Logger.getLogger(AbstractPlanningController.class);

	/**
	 * Candidate 2.4 GHz plans: the multi-channel patterns come first, then each single channel
	 * from 1 to 14. channelSetsAllowedIn filters this list for a domain, and the first entry that
	 * survives becomes the default, so the order matters. At least one entry must survive for
	 * every domain, because get(0) is called on the filtered list.
	 */
	protected static final List<NamedChannelSet> _2_POINT_4_GHZ_CHANNEL_PATTERNS =
			Arrays.asList(NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 6, 11)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 4, 8, 11)),
					NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 7, 13)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 5, 9, 13)),
					NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(2)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(3)),
					NamedChannelSet.namedFrom(ChannelSet.fromNumbers(4)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(5)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(6)),
					NamedChannelSet.namedFrom(ChannelSet.fromNumbers(7)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(8)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(9)),
					NamedChannelSet.namedFrom(ChannelSet.fromNumbers(10)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(11)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(12)),
					NamedChannelSet.namedFrom(ChannelSet.fromNumbers(13)), NamedChannelSet.namedFrom(ChannelSet.fromNumbers(14)));

	protected final ObjectSelection<NamedChannelSet> twoPointFourGhzChannelSetSelection;
	protected final BaseObjectSelection<ChannelBandwidth> channelBandwidthSelection;
	protected final ObservableValue2<RegulatoryDomain> regulatoryDomain;
	protected final CapacityRequirementManager capacityRequirementService;
	protected final NetworkCapacityConfigurator networkCapacitySettingService;
	protected final GroupSelection<Channel> fiveGHzChannelsSelection;
	/**
	 * Seeded from the 5 GHz group's initial selection in the constructor. After each domain change
	 * it is cleared and refilled on the JavaFX thread.
	 */
	protected final Set<Channel> selectedChannels = new HashSet<>();

	public AbstractPlanningController(RegulatoryDomainSelection regulatoryDomainSelection,
			CapacityRequirementManager capacityRequirementService,
			NetworkCapacityConfigurator networkCapacitySettingService) {
		this.capacityRequirementService = capacityRequirementService;
		this.networkCapacitySettingService = networkCapacitySettingService;

		this.twoPointFourGhzChannelSetSelection = create2point4GhzChannelSetSelection(regulatoryDomainSelection);

		// This listener updates the value on the notifying thread itself, unlike the two rebuild
		// listeners, which defer to the JavaFX thread. For a short time the domain can therefore
		// be newer than the channel options.
		this.regulatoryDomain = new SimpleObservableValue<RegulatoryDomain>(regulatoryDomainSelection.getSelection());
		regulatoryDomainSelection.addListener(new PushUpdateListener<RegulatoryDomain>() {

			@Override
			public void updated(RegulatoryDomain pushedRegulatoryDomain) {
				regulatoryDomain.setValue(pushedRegulatoryDomain);
			}
		});
		this.channelBandwidthSelection = create5GHzChannelBandwidthSelection();
		this.fiveGHzChannelsSelection = createFiveGHzChannelsSelection(regulatoryDomainSelection);
		// Starts with every channel that is allowed in the initial domain, because
		// getAvailableFiveGHzChannels selects all of them.
		this.selectedChannels.addAll(fiveGHzChannelsSelection.getSelection());
	}

	/**
	 * Builds the 5 GHz group for the current domain. On each domain change it replaces the group's
	 * options and selection in place, so anything bound to the returned group sees the new
	 * channels.
	 */
	private GroupSelection<Channel> createFiveGHzChannelsSelection(RegulatoryDomainSelection regulatoryDomainSelection) {
		BaseObservableGroup<Channel> availableFiveGHzChannels =
				getAvailableFiveGHzChannels(regulatoryDomainSelection.getSelection());
		regulatoryDomainSelection.addListener(new PushUpdateListener<RegulatoryDomain>() {

			@Override
			public void updated(RegulatoryDomain regulatoryDomain) {
				// Here the lambda parameter regulatoryDomain hides the field of the same name, so
				// the channels come from the pushed domain.
				JavaFXUtil.runLaterInJfxThread(() -> {
					BaseObservableGroup<Channel> channels = getAvailableFiveGHzChannels(regulatoryDomain);
					availableFiveGHzChannels.setOptions(channels.getOptions(), channels.getSelection());
					// After options are changed, selection is back to default one i.e. all available channels are selected
					selectedChannels.clear();
					selectedChannels.addAll(channels.getSelection());
				});
			}
		});
		return availableFiveGHzChannels;
	}

	/**
	 * Collects, in block order, every channel that each 5 GHz frequency block's named set allows
	 * in the given domain. The same channels fill both the options and the selection, so all
	 * allowed channels start out selected. A block with no allowed channels adds nothing, and if
	 * no block has any, both lists are empty.
	 */
	BaseObservableGroup<Channel> getAvailableFiveGHzChannels(RegulatoryDomain regulatoryDomain) {
		List<Channel> allowedChannels = new ArrayList<>();
		List<Channel> allowedChannelsForSelection = new ArrayList<>();
		for (FrequencyBlock block : FrequencyBlock.FIVE_GHZ_BLOCKS) {
			Collection<Channel> allChannels = block.getNamedChannelSet().allowedIn(regulatoryDomain).channels.asCollection();
			if (allChannels.size() > 0) {
				for (Channel channelForBandwidth : allChannels) {
					allowedChannels.add(channelForBandwidth);
					allowedChannelsForSelection.add(channelForBandwidth);
				}
			}
		}
		return new BaseObservableGroup<>(allowedChannels, allowedChannelsForSelection);
	}

	/**
	 * Merges the channels of all given blocks, then asks for the channels that are valid up to 160
	 * MHz under the domain's operating class restrictions. It returns the widest bandwidth among
	 * them. The result starts at BW_20, so an empty block set, or one with no wider valid channel,
	 * yields BW_20. For example, if the widest valid channel is 80 MHz, the result is BW_80.
	 */
	public static ChannelBandwidth checkMaxBandwidthBasedOnSelectedFrequencyBlocks(Set<FrequencyBlock> frequencyBlocks,
			RegulatoryDomain regulatoryDomain) {
		ChannelSet allChannels = ChannelSet.EMPTY;
		for (FrequencyBlock block : frequencyBlocks) {
			allChannels = allChannels.plus(block.getNamedChannelSet().channels);
		}
		ChannelSet channelsWithBandwidht =
				ChannelFactory.createValidChannels(allChannels, regulatoryDomain.getOperatingClassRestrictions(), ChannelBandwidth.BW_160);
		ChannelBandwidth result = ChannelBandwidth.BW_20;
		for (Iterator<Channel> iterator = channelsWithBandwidht.iterator(); iterator.hasNext();) {
			Channel channel = iterator.next();
			result = ChannelBandwidth.max(result, channel.getBandwidth());
		}
		return result;
	}

	/**
	 * The options follow the order of KNOWN_VALUES, and the default is its first entry.
	 */
	private final BaseObjectSelection<ChannelBandwidth> create5GHzChannelBandwidthSelection() {
		List<ChannelBandwidth> options = new ArrayList<>(ChannelBandwidth.KNOWN_VALUES);
		return new BaseObjectSelection<>(options, options.get(0));
	}

	private final ObjectSelection<NamedChannelSet> create2point4GhzChannelSetSelection(
			RegulatoryDomainSelection regulatoryDomainSelection) {
		List<NamedChannelSet> options =
				NamedChannelSet.channelSetsAllowedIn(regulatoryDomainSelection.getSelection(), _2_POINT_4_GHZ_CHANNEL_PATTERNS);
		BaseObjectSelection<NamedChannelSet> selection = new BaseObjectSelection<>(options, options.get(0));

		regulatoryDomainSelection.addListener(new PushUpdateListener<RegulatoryDomain>() {

			@Override
			public void updated(RegulatoryDomain value) {
				JavaFXUtil.runLaterInJfxThread(() -> {
					List<NamedChannelSet> allowedChannels = NamedChannelSet.channelSetsAllowedIn(value, _2_POINT_4_GHZ_CHANNEL_PATTERNS);
					// A domain change discards the user's 2.4 GHz choice and selects the first
					// pattern allowed in the new domain. Here too, get(0) needs at least one
					// allowed pattern.
					selection.setOptions(allowedChannels, allowedChannels.get(0));
				});
			}
		});
		return selection;
	}

	public ObjectSelection<ChannelBandwidth> getChannelBandwidthSelection() {
		return channelBandwidthSelection;
	}

	public ObservableValue2<RegulatoryDomain> getRegulatoryDomainSelection() {
		return regulatoryDomain;
	}

	public ObjectSelection<NamedChannelSet> get2point4GhzChannelSetSelection() {
		return twoPointFourGhzChannelSetSelection;
	}

	/**
	 * Returns a capacity configuration with no requirements of either kind. Only the network
	 * settings are live: they are read from the settings service on every call, not captured once.
	 */
	protected ActiveCapacityRequirementsConfiguration createBackgroundCapacityRequirementContainer() {
		return new ActiveCapacityRequirementsConfiguration() {

			@Override
			public List<CapacityRequirement> getActiveCapacityRequirements() {
				return Collections.emptyList();
			}

			@Override
			public ActiveNetworkCapacitySettings getNetworkCapacityConfiguration() {
				return networkCapacitySettingService.getActiveSettings();
			}

			@Override
			public List<CapacityRequirement> getActiveUserConfiguredCapacityRequirements() {
				return Collections.emptyList();
			}

		};
	}

	/**
	 * If a value is present, it becomes the association limit for every frequency band of every
	 * known WLAN band, before initializeAccessPointLimits runs. An empty Optional leaves the
	 * limits to that initialization alone.
	 */
	protected MaximumAccessPointRadioAssociationLimits createMaxLimits(Optional<Integer> codeChecker) {
		DefaultMaximumAccessPointLimitsManager apLimits = new DefaultMaximumAccessPointLimitsManager();
		if (codeChecker.isPresent()) {
			for (WlanBand band : WlanBand.knownValues()) {
				band.getFrequencyBands().forEach(fband -> {
					apLimits.setMaximumNumberOfAssociationsLimit(band, fband, codeChecker.get());
				});
			}
		}
		((MaximumAccessPointLimitsManager) apLimits).initializeAccessPointLimits();
		return apLimits;
	}

	/**
	 * For each channel in the given set that lies inside the block, finds the channel of the
	 * requested bandwidth that has the same primary number. It works on the parameter, not on the
	 * selectedChannels field. Channels with no match at that bandwidth are logged and left out. If
	 * nothing matches, the result is ChannelSet.EMPTY.
	 */
	protected ChannelSet createChannelSetForFrequencyBlock(FrequencyBlock frequencyBlock, Set<Channel> selectedChannels,
			ChannelBandwidth channelBandwidth) {

		List<Channel> allowedChannelsForSelectedBandwidth = new ArrayList<>();
		// The domain is read once, so the whole loop uses one domain even if a change arrives
		// meanwhile.
		RegulatoryDomain regulatoryDomain = this.regulatoryDomain.getValue();
		for (Channel channel : selectedChannels) {
			if (frequencyBlock.includes(channel)) {
				Channel computedChannel = IEEE80211ChannelConfigurationUtil.getChannelBasedOnPrimary(regulatoryDomain, channel.getPrimaryNumber(), channelBandwidth);
				if (computedChannel == null) {
					LOGGER.error(String.format("Could not find a %d MHz bandwidth channel containing channel number %d",
							channelBandwidth.getBandwidthMHz(), channel.getCenterChannelNumber()));
				} else {
					allowedChannelsForSelectedBandwidth.add(computedChannel);
				}
			}
		}
		if (allowedChannelsForSelectedBandwidth.size() > 0) {
			return new ChannelSet(allowedChannelsForSelectedBandwidth);
		}
		return ChannelSet.EMPTY;
	}

}
