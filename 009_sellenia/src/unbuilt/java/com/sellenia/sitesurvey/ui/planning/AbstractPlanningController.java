/*
 * Holds planning state shared by concrete controllers: the chosen regulatory domain, bandwidth
 * selections for the 5 and 6 GHz bands, and an observable set of selected channels. The
 * constructor copies the current domain from a RegulatoryDomainSelection and subscribes to it. It
 * then builds the bandwidth selections from that domain and fills the channel set. Helpers build a
 * background capacity configuration with no requirements and an access point limits manager.
 * logSelectedBandwidths reports each band's bandwidth to the log and to the reporting hooks.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsConfiguration;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.DefaultMaximumAccessPointLimitsManager;
import com.sellenia.visualization.capacity.MaximumAccessPointLimitsManager;
import com.sellenia.visualization.capacity.MaximumAccessPointRadioAssociationLimits;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.ObservableValue2;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.ValueHolder;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPlanningController {
	private Logger LOGGER = LoggerFactory.getLogger(AbstractPlanningController.class);
	protected static Logger loggerMetrics = LoggerFactory.getLogger("com.sellenia.planning.system.metrics");
	private static final ChannelSet INITIAL_2GIG_SELECTION = ChannelSet.fromNumbers(FrequencyBand.TWO, 1, 6, 11);

	/**
	 * Keyed only by FIVE and SIX and immutable, so a lookup for any other band, such as TWO,
	 * returns null; no 2.4 GHz bandwidth is selectable here.
	 */
	protected final Map<FrequencyBand, BaseObjectSelection<ChannelBandwidth>> channelBandwidthSelectionMap;
	protected final ValueHolder<RegulatoryDomain> regulatoryDomain;
	protected final CapacityRequirementService capacityRequirementService;
	protected final CapacitySettingsManager networkCapacitySettingService;
	protected final ReportingHooks analyticsService;
	/**
	 * Shared with subclasses and observable, so listeners see both the initial fill and any later
	 * edits; adding a channel twice has no effect.
	 */
	protected final ObservableSet<Channel> selectedChannels;

	public AbstractPlanningController(RegulatoryDomainSelection selection,
			CapacityRequirementService capacityRequirementService, CapacitySettingsManager networkCapacitySettingService,
			ReportingHooks analyticsService) {
		selectedChannels = FXCollections.observableSet();
		this.capacityRequirementService = capacityRequirementService;
		this.networkCapacitySettingService = networkCapacitySettingService;
		this.analyticsService = analyticsService;
		// Seeded with the current domain before the bandwidth map is built, because
		// createChannelBandwidthSelection reads this value for the 6 GHz default.
		regulatoryDomain = new ObservableValue2<>(selection.getSelection());
		selection.addListener(new PushUpdateListener<RegulatoryDomain>() {
			@Override
			public void updated(RegulatoryDomain newValue) {
				// Mirrors each change into the holder, then replaces the 6 GHz bandwidth with the
				// new domain's default, discarding any earlier 6 GHz choice; the 5 GHz selection
				// is left untouched.
				regulatoryDomain.setValue(newValue);

				ChannelBandwidth defBw6ghz = getDefaultChannelBandwidth6GHzSelection(newValue);
				channelBandwidthSelectionMap.get(FrequencyBand.SIX).select(defBw6ghz);
			}
		});

		channelBandwidthSelectionMap = ImmutableMap.of(
				FrequencyBand.FIVE, createChannelBandwidthSelection(FrequencyBand.FIVE, regulatoryDomain.getValue()),
				FrequencyBand.SIX, createChannelBandwidthSelection(FrequencyBand.SIX, regulatoryDomain.getValue()));

		// Initial channel selection: all 5 and 6 GHz channels plus 1, 6 and 11 on 2.4 GHz
		FrequencyBlock.FIVE_GHZ_BLOCKS.forEach(block -> selectedChannels.addAll(block.getNamedChannelSet().channels.asCollection()));
		FrequencyBlock.SIX_GHZ_BLOCKS.forEach(block -> selectedChannels.addAll(block.getNamedChannelSet().channels.asCollection()));
		selectedChannels.addAll(INITIAL_2GIG_SELECTION.channels());
	}

	private final BaseObjectSelection<ChannelBandwidth> createChannelBandwidthSelection(FrequencyBand band, RegulatoryDomain regulatoryDomain ) {
		// Each band is offered the full list of known bandwidths; 5 GHz starts on the first entry,
		// 6 GHz on the domain default.
		final List<ChannelBandwidth> values = new ArrayList<>(ChannelBandwidth.KNOWN_VALUES);
		ChannelBandwidth selectedChannelBandwidth = band.equals(FrequencyBand.SIX) ?
				getDefaultChannelBandwidth6GHzSelection(regulatoryDomain) : values.get(0);

		return new BaseObjectSelection<ChannelBandwidth>(values, selectedChannelBandwidth);
	}

	/**
	 * Returns null for a band with no entry in the map, for example FrequencyBand.TWO.
	 */
	public ObjectSelection<ChannelBandwidth> getChannelBandwidthSelection(FrequencyBand band) {
		return channelBandwidthSelectionMap.get(band);
	}

	public ChannelBandwidth getDefaultChannelBandwidth6GHzSelection(RegulatoryDomain regulatoryDomain ) {
		// A domain with no entry in DEFAULT_6GHZ_BANDWIDTHS falls back to BW_40.
		return RegulatoryDomain.DEFAULT_6GHZ_BANDWIDTHS.getOrDefault(regulatoryDomain, ChannelBandwidth.BW_40);
	}

	public ValueHolder<RegulatoryDomain> getRegulatoryDomainSelection() {
		return regulatoryDomain;
	}

	/**
	 * Both requirement lists are always empty. The network settings are fetched from the service
	 * on every call, so they follow whatever settings are currently active.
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

	protected MaximumAccessPointRadioAssociationLimits createMaxLimits(Optional<Integer> maxAssociationLimitOpt) {
		DefaultMaximumAccessPointLimitsManager maxLimits = new DefaultMaximumAccessPointLimitsManager();
		// With a value, the same association limit is set for each known WLAN band on each of its
		// frequency bands; with an empty Optional no limit is set and only initialization runs.
		if (maxAssociationLimitOpt.isPresent()) {
			for (WlanBand wlanBand : WlanBand.knownValues()) {
				wlanBand.getFrequencyBands().forEach( frequencyBand -> {
					maxLimits.setMaximumNumberOfAssociationsLimit( wlanBand, frequencyBand, maxAssociationLimitOpt.get() );
				});
			}
		}
		((MaximumAccessPointLimitsManager) maxLimits).initializeAccessPointLimits();
		return maxLimits;
	}

	public final void logSelectedBandwidths(String taskName, ChannelPlanningMode planningMode) {
		final String bw20Title = ChannelBandwidth.BW_20.getBandwidthName();
		final String bw5Title = channelBandwidthSelectionMap.get(FrequencyBand.FIVE).getSelectedObject().getBandwidthName();
		final String bw6Title = channelBandwidthSelectionMap.get(FrequencyBand.SIX).getSelectedObject().getBandwidthName();
		final String bwNoneTitle = ChannelBandwidth.UNKNOWN.getBandwidthName();
		// One entry per band in fixed order 2.4, 5, 6 GHz. 2.4 GHz always reports BW_20's name,
		// the other bands their current selection, and bands outside the planning mode report
		// UNKNOWN's name; e.g. a mode with only FIVE gives [UNKNOWN, 5 GHz choice, UNKNOWN].
		final List<String> metadataBandwidth = List.of(
				planningMode.contains(FrequencyBand.TWO) ? bw20Title : bwNoneTitle,
				planningMode.contains(FrequencyBand.FIVE) ? bw5Title : bwNoneTitle,
				planningMode.contains(FrequencyBand.SIX) ? bw6Title : bwNoneTitle
		);
		final TaskParams taskParams = new TaskParams.Builder()
				.metadatas(metadataBandwidth)
				.build();
		LOGGER.info("Running {} with bandwidths: {}", taskName, metadataBandwidth);
		// The same task name goes to three hooks in turn; only the task event carries the
		// bandwidth list as metadata.
		analyticsService.onWarning(taskName);
		analyticsService.onTask(taskName, "Run", taskParams);
		analyticsService.onInfo(taskName);
	}
}
