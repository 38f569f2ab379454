/*
 * Keeps one NetworkCapacitySettings entry per known frequency band in a repository, fills in and
 * harmonizes those entries, copies them to and from per-band user settings, and answers MCS
 * configuration queries for simulated radios. The constructor registers an AccessPointListener,
 * which makes this manager the rate configuration provider of the simulated WLAN radios on access
 * points added later. normalizeSettings first makes sure each known band has settings and then
 * runs four harmonizing passes; the band-steering and client-limit passes read the TWO and FIVE
 * entries without a null check. saveSettings writes repository values into user settings,
 * createSettings and resetSettings read them back, and isDefault compares the stored values with
 * the NetworkCapacitySettings defaults.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.core.wifi.ie.base.InformationElement;
import com.sellenia.core.wifi.ie.generic.eht.EHTMCSMap;
import com.sellenia.core.wifi.ie.generic.eht.EHTSupportedMCSSet;
import com.sellenia.core.wifi.ie.generic.he.HEMCSMap;
import com.sellenia.core.wifi.ie.generic.he.HESupportedMCSSet;
import com.sellenia.core.wifi.ie.generic.vht.VhtMCSMap;
import com.sellenia.core.wifi.ie.generic.vht.VhtSupportedMCSSet;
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
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Provides "normalized" access to network capacity settings.
 */
public class CapacitySettingsManager implements SimulatedRadioRateConfigurationProvider {

    private final NetworkCapacitySettingRepository settingRepository;
    private final UserSettings                     userSettings;
    /**
     * Holds listeners added through addUpdateListener; they fire only when notifyUpdated is
     * called, which no method of this class does itself.
     */
    private       UpdateSupport                    updateSupport = new UpdateSupport();

    /**
     * Reads user settings through the TransactionManager singleton.
     */
    public CapacitySettingsManager(NetworkCapacitySettingRepository settingRepository, AccessPointRepository accessPointRepository) {
        this(settingRepository, accessPointRepository, new UserSettings(TransactionManager.getInstance()));
    }

    public CapacitySettingsManager(NetworkCapacitySettingRepository settingRepository,
                                   AccessPointRepository accessPointRepository, UserSettings userSettings) {
        this.settingRepository = settingRepository;
        this.userSettings = userSettings;
        // Fields are assigned before this call, so the listener always gets a manager that already
        // has its repository and user settings.
        accessPointRepository.addListener(createRepositoryListener());
    }

    /**
     * Discards every stored entry, including changes not yet written by saveSettings, and rebuilds
     * one entry per known band from the current user settings.
     */
    public void resetSettings() {
        settingRepository.clear();
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> settingRepository.add(createSettings(frequencyBand)));
    }

    public void normalizeSettings() {
        // add settings, if needed
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
            // A missing band gets a fresh entry built from user settings; an existing entry only
            // has its unset values filled in by fillDefaults.
            NetworkCapacitySettings settings = getSettings(frequencyBand);
            if (settings == null)
                settingRepository.add(createSettings(frequencyBand));
            else
                fillDefaults(settings);
        });

        // Both the RTS/CTS and BSS-coloring passes AND the flag across all bands, so a single band
        // with the flag off turns it off everywhere.
        harmonizeRTSCTS();
        harmonizeBandSteering();
        harmonizeMaxAssociatedClients();
        harmonizeBSSColoring();
    }

    /**
     * Negative client limits count as unset and are first replaced with the user's per-band value;
     * after that, 2.4 GHz and 5 GHz are aligned, and other bands are left as they are.
     */
    private void harmonizeMaxAssociatedClients() {
        settingRepository.listAll().forEach(settings -> {
            if (settings.getMaxAssociatedClientsAmount() < 0) {
                settings.setMaxAssociatedClientsAmount(userSettings.getMaxAssociatedClientsAmount(settings.getFrequencyBand()));
            }
        });

        NetworkCapacitySettings settings24 = getSettings(FrequencyBand.TWO);
        NetworkCapacitySettings settings5 = getSettings(FrequencyBand.FIVE);

        // Traces: 2.4=0 and 5=30 gives 30 for both; 2.4=20 and 5=30 gives 20 for both; 2.4=20 and
        // 5=0 gives 20 for both; 0 and 0 stays unchanged, so any nonzero 2.4 GHz value wins.
        if (settings24.getMaxAssociatedClientsAmount() == 0) {
            if (settings5.getMaxAssociatedClientsAmount() > 0) {
                // 2.4GHz takes over the 5GHz client count
                settings24.setMaxAssociatedClientsAmount(settings5.getMaxAssociatedClientsAmount());
            }
        } else if (settings5.getMaxAssociatedClientsAmount() == 0 || settings24.getMaxAssociatedClientsAmount() != settings5.getMaxAssociatedClientsAmount()) {
            // 5GHz takes over the 2.4GHz client count
            settings5.setMaxAssociatedClientsAmount(settings24.getMaxAssociatedClientsAmount());
        }
    }

    /**
     * Needs two passes because the combined value is known only after every entry has been read;
     * for example, flags true, true, false give false for all. An empty repository leaves nothing
     * to change.
     */
    private void harmonizeRTSCTS() {
        // sampling all existing values
        boolean rtsCtsSettingSelectedInAll = true;
        for (NetworkCapacitySettings settings : settingRepository.listAll())
            rtsCtsSettingSelectedInAll = rtsCtsSettingSelectedInAll && settings.isRTSCTSEnabled();

        // enforcing on all existing values
        for (NetworkCapacitySettings settings : settingRepository.listAll())
            settings.setRTSCTS(rtsCtsSettingSelectedInAll);
    }

    /**
     * Same AND-then-enforce scheme as harmonizeRTSCTS, applied to BSS coloring.
     */
    private void harmonizeBSSColoring() {
        boolean bssColoringSelectedInAll = true;
        for (NetworkCapacitySettings settings : settingRepository.listAll())
            bssColoringSelectedInAll = bssColoringSelectedInAll && settings.isBSSColoringEnabled();

        for (NetworkCapacitySettings settings : settingRepository.listAll())
            settings.setBSSColoringEnabled(bssColoringSelectedInAll);
    }

    /**
     * A negative SSID count means unset and takes the user's value for that band. For rates, the
     * lowest selected configurable rate is used, or the user's stored rate when none is selected,
     * and that minimum is then applied to the configurable rates through setupRateSettings.
     */
    private void fillDefaults(NetworkCapacitySettings setting) {
        if (setting.getNumberOfSSIDs() < 0) {
            FrequencyBand frequencyBand = setting.getFrequencyBand();
            setting.setNumberOfSSIDs(userSettings.getNumberOfSSIDs(frequencyBand));
        }

        List<IEEE80211NonHTRate> configurableRates = setting.getConfigurableRates();

        Optional<IEEE80211NonHTRate> minimumSelected = setting.findMinimumSelectedRate(configurableRates);
        IEEE80211NonHTRate minimum = minimumSelected.isPresent() ? minimumSelected.get() :
                userSettings.getRate(setting.getFrequencyBand());

        setting.setupRateSettings(minimum, configurableRates);
    }

    /**
     * Clamps each stored share: a negative value removes band steering, a value above 1 becomes
     * 1.0, and 0 through 1 stays as it is. The 5 GHz entry is then overwritten with the complement
     * of the 2.4 GHz entry.
     */
    private void harmonizeBandSteering() {
        for (NetworkCapacitySettings settings : settingRepository.listAll())
            if (settings.getBandSteeringConfiguration().isPresent()) {

                double trafficShareInBand = settings.getBandSteeringConfiguration().get().getTrafficShareInBand();
                if (trafficShareInBand < 0)
                    settings.setBandSteeringConfiguration(Optional.empty());
                else if (trafficShareInBand > 1)
                    settings.setBandSteeringConfiguration(Optional.of(new com.sellenia.visualization.capacity.BandSteeringConfiguration(1.0)));
            }

        // Example: 2.4 GHz at 0.3 gives 5 GHz 0.7; an empty 2.4 GHz configuration also leaves 5
        // GHz empty, whatever 5 GHz held before.
        NetworkCapacitySettings settings = getSettings(FrequencyBand.TWO);
        getSettings(FrequencyBand.FIVE).setBandSteeringConfiguration(BandSteeringConversions.complementBandSteering(settings.getBandSteeringConfiguration()));
    }

    /**
     * Returns the repository result directly; callers in this class treat null as "no settings for
     * this band".
     */
    public NetworkCapacitySettings getSettings(FrequencyBand band) {
        return settingRepository.getSettingsByFrequencyBand(band);
    }

    /**
     * Only bands that currently have settings are added, so a band that was never created is
     * simply absent from the result.
     */
    public ActiveNetworkCapacitySettings getActiveSettings() {
        ActiveNetworkCapacitySettings result = new ActiveNetworkCapacitySettings();
        for (FrequencyBand frequencyBand : FrequencyBand.KNOWN_VALUES) {
            NetworkCapacitySettings networkCapacitySettings = getSettings(frequencyBand);
            if (networkCapacitySettings != null)
                result.add(frequencyBand, networkCapacitySettings);
        }
        return result;
    }

    /**
     * A band without settings yields an empty array rather than null.
     */
    public InformationElement[] getSupportedRatesInformationElement(FrequencyBand band) {
        NetworkCapacitySettings settings = getSettings(band);
        return settings != null ? settings.toSupportedRatesInformationElement() : new InformationElement[0];
    }

    @Override
    public List<Integer> getHTMcsConfiguration(FrequencyBand band, int streams) {

        // The settings are only checked for presence; their content does not affect the indexes.
        NetworkCapacitySettings networkCapacitySettings = getSettings(band);
        if (networkCapacitySettings == null)
            return Collections.emptyList();

        List<IEEE80211ModulationAndCodingScheme> mcsSchemes = IEEE80211ModulationAndCodingScheme.getAllSchemesFor(WlanBand.N);
        List<Integer> mcsIndexes = new ArrayList<>();

        // Each stream adds one index per N scheme, offset by 8 per stream: if the base indexes
        // were 0 to 7, two streams would give 0 to 15. Zero or negative streams give an empty
        // list, and a scheme without a base index makes get() throw NoSuchElementException.
        for (int i = 1; i <= streams; i++) {
            for (IEEE80211ModulationAndCodingScheme mcsScheme : mcsSchemes) {
                mcsIndexes.add(8 * (i - 1) + mcsScheme.getBaseMcsIndex().get());
            }
        }

        return mcsIndexes;
    }

    @Override
    public VhtSupportedMCSSet getVHTMcsConfiguration(FrequencyBand band, int streams) {
        NetworkCapacitySettings networkCapacitySettings = getSettings(band);

        // With no settings for the band, the stream count drops to 0, so all eight entries become
        // NOT_SUPPORTED.
        int streamCount = Objects.nonNull(networkCapacitySettings) ? streams : 0;

        HashMap<Integer, VhtMCSMap.SupportedMCS> mcsSchemes = new HashMap<>();
        // Example: streams=3 gives MCS_0_9 for streams 1 to 3 and NOT_SUPPORTED for 4 to 8. With
        // more than 8 streams, the map gets keys above 8 and the second loop does not run. The
        // same map backs both VhtMCSMap arguments.
        for (int i = 1; i <= streamCount; i++) {
            mcsSchemes.put(i, VhtMCSMap.SupportedMCS.MCS_0_9);
        }
        for (int i = streamCount + 1; i <= 8; i++) {
            mcsSchemes.put(i, VhtMCSMap.SupportedMCS.NOT_SUPPORTED);
        }

        return new VhtSupportedMCSSet(new VhtMCSMap(mcsSchemes), new VhtMCSMap(mcsSchemes));
    }

    @Override
    public HESupportedMCSSet getHEMcsConfiguration(FrequencyBand band, ChannelBandwidth channelBandwidth, int streams) {
        NetworkCapacitySettings networkCapacitySettings = getSettings(band);

        // Same stream handling as the VHT case, with MCS_0_11 for the supported streams.
        int streamCount = Objects.nonNull(networkCapacitySettings) ? streams : 0;

        HashMap<Integer, HEMCSMap.SupportedMCS> mcsSchemes = new HashMap<>();
        for (int i = 1; i <= streamCount; i++) {
            mcsSchemes.put(i, HEMCSMap.SupportedMCS.MCS_0_11);
        }
        for (int i = streamCount + 1; i <= 8; i++) {
            mcsSchemes.put(i, HEMCSMap.SupportedMCS.NOT_SUPPORTED);
        }

        HEMCSMap heMcsMap = new HEMCSMap(mcsSchemes);

        // At BW_160 the first four map positions carry the stream map; at any other bandwidth only
        // the first two do, and the remaining positions get the NOT_SUPPORTED map.
        return ChannelBandwidth.BW_160.equals(channelBandwidth) ?
                new HESupportedMCSSet(heMcsMap, heMcsMap, heMcsMap, heMcsMap,
                        HEMCSMap.Companion.getNOT_SUPPORTED(), HEMCSMap.Companion.getNOT_SUPPORTED()) :

                new HESupportedMCSSet(heMcsMap, heMcsMap,
                        HEMCSMap.Companion.getNOT_SUPPORTED(), HEMCSMap.Companion.getNOT_SUPPORTED(),
                        HEMCSMap.Companion.getNOT_SUPPORTED(), HEMCSMap.Companion.getNOT_SUPPORTED());

    }

    @Override
    public EHTSupportedMCSSet getEHTMcsConfiguration(FrequencyBand band, ChannelBandwidth channelBandwidth, int streams) {
        NetworkCapacitySettings networkCapacitySettings = getSettings(band);

        int streamCount = Objects.nonNull(networkCapacitySettings) ? streams : 0;

        // keyed by MCS, valued by stream count
        HashMap<EHTMCSMap.SupportedMCS, Integer> mcsSchemes = new HashMap<>();
        // Because the MCS value is the key, each put overwrites the previous one: streams=3 ends
        // as MCS_12_13 to 3 and NOT_SUPPORTED to 8, while streams=0 leaves only NOT_SUPPORTED to
        // 8.
        for (int i = 1; i <= streamCount; i++) {
            mcsSchemes.put(EHTMCSMap.SupportedMCS.MCS_12_13, i);
        }
        for (int i = streamCount + 1; i <= 8; i++) {
            mcsSchemes.put(EHTMCSMap.SupportedMCS.NOT_SUPPORTED, i);
        }

        // The same map is passed for both arguments, and the two remaining arguments of the set
        // are null.
        EHTMCSMap mcsMap = new EHTMCSMap(mcsSchemes, mcsSchemes);

        return new EHTSupportedMCSSet(mcsMap, null, null);
    }

    public void notifyUpdated() {
        // Fires every listener registered through addUpdateListener.
        updateSupport.stateUpdated();
    }

    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    private RepositoryListener<AccessPoint> createRepositoryListener() {
        // Called once from the constructor, so each manager has exactly one listener on its access
        // point repository.
        return new AccessPointListener(this);
    }

    /**
     * Checks each stored band's minimum rate, band steering, SSID count, client limit, RTS/CTS and
     * BSS coloring, either against the NetworkCapacitySettings defaults or against the user's
     * per-band values, and returns false at the first mismatch. An empty repository gives true.
     */
    private boolean matchesSettings(boolean lookingForDefaults) {
        for (NetworkCapacitySettings settings : settingRepository.listAll()) {
            FrequencyBand band = settings.getFrequencyBand();
            IEEE80211NonHTRate rate = lookingForDefaults ? NetworkCapacitySettings.DEFAULT_RATE : userSettings.getRate(band);
            // get() requires a selected minimum rate on every stored entry; otherwise it throws
            // NoSuchElementException.
            if (!Objects.equals(settings.findMinimumSelectedRate().get(), rate))
                return false;

            Optional<BandSteeringConfiguration> bandSteering = lookingForDefaults ? NetworkCapacitySettings.DEFAULT_BAND_STEERING : userSettings.getBandSteeringConfiguration(band);
            if (!Objects.equals(settings.getBandSteeringConfiguration(), bandSteering))
                return false;

            int ssids = lookingForDefaults ? NetworkCapacitySettings.DEFAULT_NUMBER_OF_SSIDS : userSettings.getNumberOfSSIDs(band);
            if (settings.getNumberOfSSIDs() != ssids)
                return false;

            int maxClients = lookingForDefaults ? NetworkCapacitySettings.DEFAULT_MAX_ASSOCIATED_CLIENTS_AMOUNT : userSettings.getMaxAssociatedClientsAmount(band);
            if (settings.getMaxAssociatedClientsAmount() != maxClients)
                return false;

            boolean enableRTSCTS = lookingForDefaults ? NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED : userSettings.isRTSCTSEnabled(band);
            if (settings.isRTSCTSEnabled() != enableRTSCTS)
                return false;

            boolean enableBSSColoring = lookingForDefaults? NetworkCapacitySettings.DEFAULT_BSS_COLORING_ENABLED : userSettings.isBSSColoringEnabled(band);
            if (settings.isBSSColoringEnabled() != enableBSSColoring)
                return false;
        }
        return true;
    }

    /**
     * True only when every stored band matches all six defaults.
     */
    public boolean isDefault() {
        return matchesSettings(true);
    }

    /**
     * Returns null for a null band; otherwise builds a new entry with a fresh ID, named after the
     * band, and fills it from user settings.
     */
    public NetworkCapacitySettings createSettings(FrequencyBand frequencyBand) {
        if (frequencyBand == null)
            return null;

        NetworkCapacitySettings settings = new NetworkCapacitySettings(new ID(), frequencyBand.getName());

        settings.setRTSCTS(userSettings.isRTSCTSEnabled(frequencyBand));
        settings.setNumberOfSSIDs(userSettings.getNumberOfSSIDs(frequencyBand));

        IEEE80211NonHTRate rate = userSettings.getRate(frequencyBand);
        // Rates are set up again only when the new entry's minimum selected rate differs from the
        // user's rate; this get() requires the fresh entry to already have a selected rate.
        if (!Objects.equals(settings.findMinimumSelectedRate().get(), rate))
            settings.setupRateSettings(rate);

        settings.setMaxAssociatedClientsAmount(userSettings.getMaxAssociatedClientsAmount(frequencyBand));
        settings.setBandSteeringConfiguration(userSettings.getBandSteeringConfiguration(frequencyBand));
        settings.setBSSColoringEnabled(userSettings.isBSSColoringEnabled(frequencyBand));
        return settings;
    }

    /**
     * Inverse of createSettings: it copies each stored band's values into user settings. When no
     * minimum rate is selected, the previously stored user rate is kept.
     */
    public void saveSettings() {
        settingRepository.listAll().forEach(settings -> {
            FrequencyBand frequencyBand = settings.getFrequencyBand();
            userSettings.setRTSCTSEnabled(frequencyBand, settings.isRTSCTSEnabled());
            userSettings.setNumberOfSSIDs(frequencyBand, settings.getNumberOfSSIDs());

            Optional<IEEE80211NonHTRate> minimumRate = settings.findMinimumSelectedRate();
            if (minimumRate.isPresent())
                userSettings.setRate(frequencyBand, minimumRate.get());

            userSettings.setMaxAssociatedClientsAmount(frequencyBand, settings.getMaxAssociatedClientsAmount());
            userSettings.setBandSteeringConfiguration(frequencyBand, settings.getBandSteeringConfiguration());
            userSettings.setBSSColoringEnabled(frequencyBand, settings.isBSSColoringEnabled());
        });
    }

    /**
     * Writes the defaults for each known band into user settings only. Repository entries keep
     * their values until resetSettings rebuilds them from these user settings.
     */
    public void resetUserSettingsToDefaults() {
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
            userSettings.setRTSCTSEnabled(frequencyBand, NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED);
            userSettings.setNumberOfSSIDs(frequencyBand, NetworkCapacitySettings.DEFAULT_NUMBER_OF_SSIDS);
            userSettings.setRate(frequencyBand, NetworkCapacitySettings.DEFAULT_RATE);
            userSettings.setMaxAssociatedClientsAmount(frequencyBand, NetworkCapacitySettings.DEFAULT_MAX_ASSOCIATED_CLIENTS_AMOUNT);
            userSettings.setBandSteeringConfiguration(frequencyBand, NetworkCapacitySettings.DEFAULT_BAND_STEERING);
            userSettings.setBSSColoringEnabled(frequencyBand, NetworkCapacitySettings.DEFAULT_BSS_COLORING_ENABLED);
        });
    }
}
