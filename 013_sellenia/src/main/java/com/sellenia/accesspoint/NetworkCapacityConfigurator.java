/*
 * Keeps one network capacity setting per band (TWO and FIVE) in a repository, seeds it from user
 * settings, reconciles the two bands, writes the values back to user settings, and hands rate and
 * MCS configuration to simulated radios. The constructor registers a repository listener, so
 * access points added afterwards get their simulated WLAN radios wired to this object.
 * synchronizeSettings first ensures both bands exist, then runs the RTS-CTS, band steering and
 * client-limit passes in that order. Those passes read both bands directly. Listeners added
 * through addUpdateListener are only told of changes when a caller invokes notifyUpdated.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadioRateConfigurationProvider;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettingRepository;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.VhtMCSMap;
import com.sellenia.wifi.ie.VhtSupportedMCSSet;
import com.sellenia.wifi.ie.he.HEMCSMap;
import com.sellenia.wifi.ie.he.HESupportedMCSSet;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class NetworkCapacityConfigurator implements SimulatedRadioRateConfigurationProvider {

	private final NetworkCapacitySettingRepository settingRepository;
	private final UserSettings userSettings;

	/**
	 * Holds the listeners from addUpdateListener; no method here calls notifyUpdated by itself.
	 */
	private UpdateSupport updateSupport = new UpdateSupport();

	public NetworkCapacityConfigurator(NetworkCapacitySettingRepository settingRepository,
			AccessPointRepository accessPointRepository) {
		// Builds user settings on the shared TransactionManager instance.
		this(settingRepository, accessPointRepository, new UserSettings(TransactionManager.getInstance()));
	}

	public NetworkCapacityConfigurator(NetworkCapacitySettingRepository settingRepository,
			AccessPointRepository accessPointRepository, UserSettings userSettings) {
		this.settingRepository = settingRepository;
		this.userSettings = userSettings;

		// From here on, every access point added to the repository has its simulated WLAN radios
		// given this configurator as their MCS provider.
		accessPointRepository.addListener(createRepositoryListener());
	}

	/**
	 * Throws away all stored settings and rebuilds both bands from user settings alone, without
	 * the cross-band passes that synchronizeSettings runs.
	 */
	public void resetSettings() {
		settingRepository.clear();
		settingRepository.add(createSettings(FrequencyBand.TWO));
		settingRepository.add(createSettings(FrequencyBand.FIVE));
	}

	/**
	 * A missing band is created fresh from user settings, and an existing one only gets its unset
	 * fields filled. The three cross-band passes below then act on the settings of both bands.
	 */
	public void synchronizeSettings() {
		NetworkCapacitySettings settings = getSettings(FrequencyBand.TWO);
		if (settings == null) {
			settingRepository.add(createSettings(FrequencyBand.TWO));
		} else {
			applyUserDefaults(settings);
		}

		settings = getSettings(FrequencyBand.FIVE);
		if (settings == null) {
			settingRepository.add(createSettings(FrequencyBand.FIVE));
		} else {
			applyUserDefaults(settings);
		}

		// Must run after both bands are present, because normalizeBandSteering and
		// harmonizeMaxAssociatedClients fetch the TWO and FIVE settings and use them without a
		// null check.
		unifyRtsCtsSetting();
		normalizeBandSteering();
		harmonizeMaxAssociatedClients();
	}

	// Fills unset client limits from the user settings and aligns the limit of both bands
	private void harmonizeMaxAssociatedClients() {
		settingRepository.listAll().forEach(setting -> {
			// A negative amount marks the limit as unset, and it is replaced by the user setting
			// for that band.
			if (setting.getMaxAssociatedClientsAmount() < 0) {
				int maxAssociatedClients = userSettings
						.getMaxAssociatedClientsAmount(setting.getFrequencyBand());
				setting.setMaxAssociatedClientsAmount(maxAssociatedClients);
			}
		});
		NetworkCapacitySettings twoSetting = getSettings(FrequencyBand.TWO);
		NetworkCapacitySettings fiveSetting = getSettings(FrequencyBand.FIVE);
		// The TWO value wins whenever it is non-zero. TWO=0 and FIVE=20 gives TWO=20. TWO=30 and
		// FIVE=0 or 25 gives FIVE=30. If both are 0, nothing changes.
		if (twoSetting.getMaxAssociatedClientsAmount() == 0) {
			if (fiveSetting.getMaxAssociatedClientsAmount() > 0) {
				twoSetting.setMaxAssociatedClientsAmount(fiveSetting.getMaxAssociatedClientsAmount());
			}
		} else if (fiveSetting.getMaxAssociatedClientsAmount() == 0
				|| twoSetting.getMaxAssociatedClientsAmount() != fiveSetting.getMaxAssociatedClientsAmount()) {
			fiveSetting.setMaxAssociatedClientsAmount(twoSetting.getMaxAssociatedClientsAmount());
		}
	}

	// RTS-CTS stays enabled only if it is enabled for every band
	private void unifyRtsCtsSetting() {
		// Starts at true so the loop acts as a logical AND over all bands. For example, TWO
		// enabled and FIVE disabled leaves both disabled.
		boolean rtsCts = true;
		for (NetworkCapacitySettings setting : settingRepository.listAll()) {
			rtsCts = rtsCts && setting.isRTSCTSEnabled();
		}
		for (NetworkCapacitySettings setting : settingRepository.listAll()) {
			setting.setRTSCTS(rtsCts);
		}
	}

	private void applyUserDefaults(NetworkCapacitySettings settings) {
		// A negative SSID count means unset and is taken from user settings.
		if (settings.getNumberOfSSIDs() < 0) {
			FrequencyBand band = settings.getFrequencyBand();
			settings.setNumberOfSSIDs(userSettings.getNumberOfSSIDs(band));
		}

		List<IEEE80211NonHTRate> configurableRates = settings.getConfigurableRates();
		// Keeps the lowest rate already selected among the configurable rates. Only if none is
		// selected does it fall back to the user rate. setupRateSettings then rebuilds the
		// selection from that target rate.
		Optional<IEEE80211NonHTRate> minimumRate = settings.findMinimumSelectedRate(configurableRates);
		IEEE80211NonHTRate targetRate = minimumRate.isPresent() ? minimumRate.get()
				: userSettings.getRate(settings.getFrequencyBand());
		settings.setupRateSettings(targetRate, configurableRates);
	}

	// Drops negative traffic shares and caps them at 1.0
	private void normalizeBandSteering() {
		for (NetworkCapacitySettings setting : settingRepository.listAll()) {
			if (setting.getBandSteeringConfiguration().isPresent()) {
				double trafficShare = setting.getBandSteeringConfiguration().get().getTrafficShareInBand();
				// A negative share removes band steering from that band entirely, while a share
				// above 1.0 is clamped to 1.0.
				if (trafficShare < 0) {
					setting.setBandSteeringConfiguration(Optional.empty());
					continue;
				}
				if (trafficShare > 1.0) {
					setting.setBandSteeringConfiguration(Optional.of(
							new com.sellenia.visualization.capacity.BandSteeringConfiguration(1.0)));
				}
			}
		}
		// synchronize traffic share of both bands
		NetworkCapacitySettings settings = getSettings(FrequencyBand.TWO);
		NetworkCapacitySettings settingsOther = getSettings(FrequencyBand.FIVE);
		// FIVE's share is always derived from TWO's and overwrites FIVE's own value. TWO=0.75
		// gives 75 percent, so FIVE gets 0.25. Because of truncation, TWO=0.756 also yields 0.25.
		// If TWO has no configuration, FIVE becomes empty.
		settingsOther.setBandSteeringConfiguration(BandSteeringConverter.invertBandSteering(settings.getBandSteeringConfiguration()));
	}

	public NetworkCapacitySettings getSettings(FrequencyBand band) {
		return settingRepository.getSettingsByFrequencyBand(band);
	}

	/**
	 * Bands from KNOWN_VALUES that have no stored settings are left out of the result.
	 */
	public ActiveNetworkCapacitySettings getActiveSettings() {
		ActiveNetworkCapacitySettings toRet = new ActiveNetworkCapacitySettings();
		for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
			NetworkCapacitySettings settings = getSettings(band);
			if (settings != null) {
				toRet.add(band, settings);
			}
		}
		return toRet;
	}

	public InformationElement[] getSupportedRatesInformationElement(FrequencyBand band) {
		NetworkCapacitySettings settings = getSettings(band);
		if (settings != null) {
			return settings.toSupportedRatesInformationElement();
		}
		// An empty array is returned when the band has no stored settings.
		return new InformationElement[0];
	}

	/**
	 * The stored settings only act as a presence check. Stream s maps base index b to (s-1)*8+b,
	 * so base 3 on stream 2 gives 11. Zero or fewer streams give an empty list, and every HT
	 * scheme must carry a base index or get() throws.
	 */
	public List<Integer> getHTMcsConfiguration(FrequencyBand band, int amountSpatialStreams) {
		NetworkCapacitySettings settings = getSettings(band);
		if (settings != null) {
			List<IEEE80211ModulationAndCodingScheme> htSchemes = IEEE80211ModulationAndCodingScheme
					.getAllSchemesFor(WlanBand.N);

			List<Integer> supportedMCS = new ArrayList<>();
			for (int spatialStream = 1; spatialStream <= amountSpatialStreams; spatialStream++) {
				for (IEEE80211ModulationAndCodingScheme mcs : htSchemes) {
					// each spatial stream adds a block of 8 MCS indices
					Short baseMcs = mcs.getBaseMcsIndex().get();
					int mcsIndex = ((spatialStream - 1) * 8) + baseMcs.shortValue();
					supportedMCS.add(Integer.valueOf(mcsIndex));
				}
			}
			return supportedMCS;
		}
		return Collections.emptyList();
	}

	public VhtSupportedMCSSet getVHTMcsConfiguration(FrequencyBand band, int amountSpatialStreams) {
		NetworkCapacitySettings settings = getSettings(band);
		if (settings != null) {
			// Streams 1 to n advertise MCS 0-9 and streams n+1 to 8 are not supported. The same
			// map is passed for both arguments of from().
			Map<Integer, VhtMCSMap.SupportedMCS> mcsBitmap = new HashMap<>();
			for (int spatialStream = 1; spatialStream <= amountSpatialStreams; spatialStream++) {
				mcsBitmap.put(spatialStream, VhtMCSMap.SupportedMCS.MCS_0_9);
			}
			for (int spatialStream = amountSpatialStreams + 1; spatialStream <= 8; spatialStream++) {
				mcsBitmap.put(spatialStream, VhtMCSMap.SupportedMCS.NOT_SUPPORTED);
			}
			return VhtSupportedMCSSet.from(new VhtMCSMap(mcsBitmap), new VhtMCSMap(mcsBitmap));
		} else {
			// With no stored settings for the band, all eight streams are marked not supported.
			Map<Integer, VhtMCSMap.SupportedMCS> mcsBitmap = new HashMap<>();
			for (int spatialStream = 1; spatialStream <= 8; spatialStream++) {
				mcsBitmap.put(spatialStream, VhtMCSMap.SupportedMCS.NOT_SUPPORTED);
			}
			return VhtSupportedMCSSet.from(new VhtMCSMap(mcsBitmap), new VhtMCSMap(mcsBitmap));
		}
	}

	public HESupportedMCSSet getHEMcsConfiguration(FrequencyBand frequencyBand, ChannelBandwidth channelWidth,
			int amountSpatialStreams) {
		NetworkCapacitySettings settings = getSettings(frequencyBand);
		if (settings != null) {
			Map<Integer, HEMCSMap.SupportedMCS> mcsBitmap = new HashMap<>();
			for (int spatialStream = 1; spatialStream <= amountSpatialStreams; spatialStream++) {
				mcsBitmap.put(spatialStream, HEMCSMap.SupportedMCS.MCS_0_11);
			}
			for (int spatialStream = amountSpatialStreams + 1; spatialStream <= 8; spatialStream++) {
				mcsBitmap.put(spatialStream, HEMCSMap.SupportedMCS.NOT_SUPPORTED);
			}
			HEMCSMap mcsMap = new HEMCSMap(mcsBitmap);
			// A 160 MHz width passes the map four times and any other width passes it twice. Each
			// map lists MCS 0-11 for the requested streams.
			HESupportedMCSSet supMcsSet = ChannelBandwidth.BW_160.equals(channelWidth)
					? HESupportedMCSSet.from(mcsMap, mcsMap, mcsMap, mcsMap) :
					HESupportedMCSSet.from(mcsMap, mcsMap);
			return supMcsSet;
		} else {
			Map<Integer, HEMCSMap.SupportedMCS> mcsBitmap = new HashMap<>();
			for (int spatialStream = 1; spatialStream <= 8; spatialStream++) {
				mcsBitmap.put(spatialStream, HEMCSMap.SupportedMCS.NOT_SUPPORTED);
			}
			HEMCSMap mcsMap = new HEMCSMap(mcsBitmap);
			// With no stored settings the two-map form is used, whatever the requested width.
			HESupportedMCSSet supMcsSet = HESupportedMCSSet.from(mcsMap, mcsMap);
			return supMcsSet;
		}
	}

	public void notifyUpdated() {
		updateSupport.stateUpdated();
	}

	public void addUpdateListener(UpdateListener listener) {
		updateSupport.addUpdateListener(listener);
	}

	private RepositoryListener<AccessPoint> createRepositoryListener() {
		return new SimulatedRadioListener(this);
	}

	public boolean matchesUserSettings() {
		return matchesSettings(false);
	}

	/**
	 * Compares each stored band field by field against either the default constants (true) or the
	 * user settings (false). It returns at the first mismatch, and an empty repository counts as a
	 * match.
	 */
	private boolean matchesSettings(boolean defaultAsValue) {
		for (NetworkCapacitySettings settings : settingRepository.listAll()) {
			FrequencyBand band = settings.getFrequencyBand();
			IEEE80211NonHTRate rate = defaultAsValue ? NetworkCapacitySettings.DEFAULT_RATE
					: userSettings.getRate(band);
			// Via orElse(null), a setting with no selected rate matches only when the expected
			// rate is null too.
			if (!Objects.equals(settings.findMinimumSelectedRate().orElse(null), rate)) {
				return false;
			}
			Optional<BandSteeringConfiguration> trafficSharePercent = defaultAsValue
					? NetworkCapacitySettings.DEFAULT_BAND_STEERING : userSettings.getBandSteeringConfiguration(band);
			if (!Objects.equals(settings.getBandSteeringConfiguration(), trafficSharePercent)) {
				return false;
			}
			int numberOfSSIDs = defaultAsValue ? NetworkCapacitySettings.DEFAULT_NUMBER_OF_SSIDS.intValue()
					: userSettings.getNumberOfSSIDs(band);
			if (settings.getNumberOfSSIDs() != numberOfSSIDs) {
				return false;
			}
			int amount = defaultAsValue ? NetworkCapacitySettings.DEFAULT_MAX_ASSOCIATED_CLIENTS_AMOUNT.intValue()
					: userSettings.getMaxAssociatedClientsAmount(band);
			if (settings.getMaxAssociatedClientsAmount() != amount) {
				return false;
			}
			boolean rtsCts = defaultAsValue ? NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED.booleanValue()
					: userSettings.isRTSCTSEnabled(band);
			if (settings.isRTSCTSEnabled() != rtsCts) {
				return false;
			}
		}
		return true;
	}

	public boolean matchesDefaults() {
		return matchesSettings(true);
	}

	/**
	 * A null band yields null. The rate is rebuilt only when the minimum rate selected at
	 * construction differs from the user rate, so a freshly created setting must already have a
	 * selected rate for get() to succeed.
	 */
	public NetworkCapacitySettings createSettings(FrequencyBand band) {
		if (band == null) {
			return null;
		}
		NetworkCapacitySettings settings = new NetworkCapacitySettings(new ID(), band.getName());
		settings.setRTSCTS(userSettings.isRTSCTSEnabled(band));
		settings.setNumberOfSSIDs(userSettings.getNumberOfSSIDs(band));
		IEEE80211NonHTRate rate = userSettings.getRate(band);
		if (!Objects.equals(settings.findMinimumSelectedRate().get(), rate)) {
			settings.setupRateSettings(rate);
		}
		settings.setMaxAssociatedClientsAmount(userSettings.getMaxAssociatedClientsAmount(band));
		settings.setBandSteeringConfiguration(userSettings.getBandSteeringConfiguration(band));

		return settings;
	}

	/**
	 * Copies every stored band into user settings. The rate is written only when one is selected,
	 * so otherwise the previous user rate stays.
	 */
	public void saveSettings() {
		settingRepository.listAll().forEach(networkCapacitySettings -> {
			FrequencyBand frequencyBand = networkCapacitySettings.getFrequencyBand();
			userSettings.setRTSCTSEnabled(frequencyBand, networkCapacitySettings.isRTSCTSEnabled());
			userSettings.setNumberOfSSIDs(frequencyBand, networkCapacitySettings.getNumberOfSSIDs());

			Optional<IEEE80211NonHTRate> minimumRate = networkCapacitySettings.findMinimumSelectedRate();
			// Skipping an empty minimum keeps the user rate non-null for later createSettings and
			// applyUserDefaults calls.
			if (minimumRate.isPresent()) {
				userSettings.setRate(frequencyBand, minimumRate.get());
			}

			userSettings.setMaxAssociatedClientsAmount(frequencyBand,
					networkCapacitySettings.getMaxAssociatedClientsAmount());

			userSettings.setBandSteeringConfiguration(frequencyBand,
					networkCapacitySettings.getBandSteeringConfiguration());
		});
	}

	/**
	 * Writes the default constants for every known band into user settings only. The repository is
	 * untouched until resetSettings rebuilds it from these values.
	 */
	public void resetUserSettings() {
		FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
			userSettings.setRTSCTSEnabled(frequencyBand, NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED);
			userSettings.setNumberOfSSIDs(frequencyBand, NetworkCapacitySettings.DEFAULT_NUMBER_OF_SSIDS);
			userSettings.setRate(frequencyBand, NetworkCapacitySettings.DEFAULT_RATE);
			userSettings.setMaxAssociatedClientsAmount(frequencyBand, NetworkCapacitySettings.DEFAULT_MAX_ASSOCIATED_CLIENTS_AMOUNT);
			userSettings.setBandSteeringConfiguration(frequencyBand, NetworkCapacitySettings.DEFAULT_BAND_STEERING);
		});
	}
}
