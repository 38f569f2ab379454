/*
 * Holds one network's capacity settings for a single frequency band: the SSID count, the RTS/CTS
 * flag, the client limit, band steering, and a map from non-HT rates to their states, each kept in
 * UndoableProperty or UndoableMap holders bound to this entity. The band is parsed from the name,
 * and the band decides which rates are configurable, while the name selects the predefined rate
 * setup that gets copied in. setupRateSettings builds a complete rate map from that predefined
 * setup plus a threshold rule, then hands it to setRates, which replaces the stored map. The
 * stored states are read back by findMinimumSelectedRate and by the supported-rates information
 * element builder, where mandatory rates become basic rates.
 */
package com.sellenia.sitesurvey.model.capacity.network;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableMap;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.visualization.capacity.network.NetworkCapacitySettingsI;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ie.AllSupportedRatesInformationElementBuilder;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.rate.IEEE80211RateSettings;
import com.sellenia.wifi.rate.IEEE80211RateState;
import com.sellenia.wifi.rate.PredefinedRateSetupFactory;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class NetworkCapacitySettings extends ContextAwareBaseEntity<NetworkCapacitySettings> implements NetworkCapacitySettingsI {

    public static final Integer DEFAULT_NUMBER_OF_SSIDS = 2;
    public static final Boolean DEFAULT_RTS_CTS_ENABLED = false;
    public static final Integer DEFAULT_MAX_ASSOCIATED_CLIENTS_AMOUNT = 200;
    public static final IEEE80211NonHTRate DEFAULT_RATE = IEEE80211NonHTRate.R12;
    public static final Optional<BandSteeringConfiguration> DEFAULT_BAND_STEERING = Optional.empty();

    private final String name;

    private final UndoableProperty<NetworkCapacitySettings, Boolean> rtsctsEnabled =
        new UndoableProperty<>(this, DEFAULT_RTS_CTS_ENABLED);

    private final UndoableProperty<NetworkCapacitySettings, Integer> numberOfSSIDs =
        new UndoableProperty<>(this, DEFAULT_NUMBER_OF_SSIDS);

    /**
     * Rates missing from this map are reported as DISABLED by getRateState, so leaving out an
     * entry and storing DISABLED look the same to readers.
     */
    private final UndoableMap<NetworkCapacitySettings, IEEE80211NonHTRate, IEEE80211RateState> rateConfiguration =
        new UndoableMap<>(this);

    private final UndoableProperty<NetworkCapacitySettings, Integer> maxAssociatedClientsAmount =
        new UndoableProperty<>(this, DEFAULT_MAX_ASSOCIATED_CLIENTS_AMOUNT);

    private final UndoableProperty<NetworkCapacitySettings,Optional<BandSteeringConfiguration>> bandSteeringConfiguration =
        new UndoableProperty<>(this, DEFAULT_BAND_STEERING);

    /*
     * Overrides the name of the IEEE80211 MAC configuration.
     */
    private Optional<String> overridingMacConfigName = Optional.empty();

    public NetworkCapacitySettings(ID id, String name) {
        // Passes true, so a new entity starts with the predefined setup for its band and the
        // configurable rates set from DEFAULT_RATE upward.
        this(id, name, true);
    }

    /**
     * @param defineDefaultRates whether the default rate configuration for the frequency band
     *          named by {@code name} is set up on construction
     */
    public NetworkCapacitySettings(ID id,String name,boolean defineDefaultRates) {
        super(id);
        this.name = name;
        if (defineDefaultRates) {
            // Both getConfigurableRates and the predefined lookup read this.name, so the name must
            // be assigned before this call.
            setupRateSettings(DEFAULT_RATE,getConfigurableRates());
        }
    }

    public NetworkCapacitySettings(ID id,
                                   String name,
                                   int numberOfSSIDs,
                                   boolean rtsctsEnabled,
                                   IEEE80211RateSettings rateSettings,
                                   Optional<BandSteeringConfiguration> bandSteeringConfiguration,
                                   int maxAssociatedClientsAmount) {

        super(id);
        this.name = name;
        setNumberOfSSIDs(numberOfSSIDs);
        setRTSCTS(rtsctsEnabled);
        // No predefined rates are loaded on this path, so the map ends up holding exactly the
        // entries of rateSettings.
        setRates(rateSettings);
        setBandSteeringConfiguration(bandSteeringConfiguration);
        setMaxAssociatedClientsAmount(maxAssociatedClientsAmount);
    }

    public void setupRateSettings(IEEE80211NonHTRate selectedRate) {
        setupRateSettings(selectedRate,getConfigurableRates());
    }

    /**
     * @param selectedRate configurable rates below selected rate are disabled<br>
     *                     configurable rates from selected rate upwards are mandatory<br>
     */
    public void setupRateSettings(IEEE80211NonHTRate selectedRate, List<IEEE80211NonHTRate> configurableRates) {

        // A null or empty list falls back to the band's configurable rates, so a caller cannot
        // pass an empty list to skip the threshold step.
        if (configurableRates == null || configurableRates.isEmpty()) {
            configurableRates = getConfigurableRates();
        }

        // A null selected rate is treated as DEFAULT_RATE.
        IEEE80211NonHTRate comparingRate = selectedRate == null ? DEFAULT_RATE : selectedRate;

        IEEE80211RateSettings newStates = new IEEE80211RateSettings();

        IEEE80211RateSettings predefined = PredefinedRateSetupFactory.getInstance().getPredefined(name);
        // The predefined states are copied first, so the loop below overrides any state they gave
        // a configurable rate.
        predefined.getRateKeys().forEach(r -> newStates.setRateState(r,predefined.getRateState(r)));

        configurableRates.forEach(rate -> {
            // The comparison uses bit rates and treats an equal rate as mandatory. For example,
            // with a comparing rate of 12 Mbps, a configurable 6 Mbps rate becomes DISABLED, while
            // 12 and 24 Mbps become MANDATORY.
            if (rate.getBitRateMbps() < comparingRate.getBitRateMbps()) {
                newStates.setRateState(rate, IEEE80211RateState.DISABLED);
            } else {
                newStates.setRateState(rate, IEEE80211RateState.MANDATORY);
            }
        });
        // setRates replaces the whole map, so any previously stored rate that is neither
        // predefined nor configurable is dropped.
        setRates(newStates);
    }

    public List<IEEE80211NonHTRate> getConfigurableRates() {
        FrequencyBand frequencyBand = getFrequencyBand();
        return PredefinedRateSetupFactory.getInstance().buildConfigurableRatesList(frequencyBand);
    }

    public void setRTSCTS(boolean rtsctsEnabled) {
        this.rtsctsEnabled.setValue(rtsctsEnabled);
    }

    public boolean isRTSCTSEnabled() {
        return this.rtsctsEnabled.getValue();
    }

    public void setNumberOfSSIDs(int numberOfSSIDs) {
        this.numberOfSSIDs.setValue(numberOfSSIDs);
    }

    public int getNumberOfSSIDs() {
        return this.numberOfSSIDs.getValue();
    }

    public final String getName() {
        return name;
    }

    public final FrequencyBand getFrequencyBand() {
        // Every band-dependent result, such as the configurable rate list, comes from parsing the
        // name here.
        return FrequencyBand.fromString(this.name);
    }

    public String getIEEE80211MacConfigName() {
        if (overridingMacConfigName.isPresent()) {
            return overridingMacConfigName.get();
        }
        // Without an override set through overrideIEEE80211MacConfig, the fixed name "default" is
        // returned.
        return "default";
    }

    public void setRates(IEEE80211RateSettings rateSettings) {
        // Takes a separate copy of the current keys because the loop below removes entries from
        // the map while iterating this set. For example, stored {A,B,C} replaced by {B,D} updates
        // B, adds D, and then removes A and C.
        Set<IEEE80211NonHTRate> origRates = rateConfiguration.keySet().stream().collect(Collectors.toSet());
        for (IEEE80211NonHTRate rate : rateSettings.getRateKeys()) {
            IEEE80211RateState rateState = rateSettings.getRateState(rate);
            setRateState(rate, rateState);
            origRates.remove(rate);
        }
        /*
         * remove rest orig rates that are missing from the new rate configuration
         */
        for(IEEE80211NonHTRate rate: origRates) {
            rateConfiguration.remove(rate);
        }
    }

    public void setRateState(IEEE80211NonHTRate rate, IEEE80211RateState state) {
        // Adds or replaces a single entry and leaves every other rate untouched, unlike setRates.
        rateConfiguration.put(rate, state);
    }

    public IEEE80211RateState getRateState(IEEE80211NonHTRate rate) {
        if (rateConfiguration.containsKey(rate)) {
            return rateConfiguration.get(rate);
        } else {
            return IEEE80211RateState.DISABLED;
        }
    }

    public Set<IEEE80211NonHTRate> getRateKeys() {
        return rateConfiguration.keySet();
    }

    public Optional<IEEE80211NonHTRate> findMinimumSelectedRate(List<IEEE80211NonHTRate> configurableRates) {
        // Returns the first rate in the given list's order whose state is not DISABLED, which
        // counts as the minimum only if the list is sorted ascending. It returns empty when the
        // list is empty or every listed rate is disabled.
        for (IEEE80211NonHTRate rate: configurableRates) {
            if (!getRateState(rate).equals(IEEE80211RateState.DISABLED)) {
                return Optional.of(rate);
            }
        }
        return Optional.empty();
    }

    public Optional<IEEE80211NonHTRate> findMinimumSelectedRate() {
        List<IEEE80211NonHTRate> configurableRates = getConfigurableRates();
        return  findMinimumSelectedRate(configurableRates);
    }

    public InformationElement[] toSupportedRatesInformationElement() {
        AllSupportedRatesInformationElementBuilder builder = new AllSupportedRatesInformationElementBuilder();
        // Only stored rates are considered: DISABLED ones are skipped, MANDATORY ones are added as
        // BSS basic rates, and any other state is added as an ordinary supported rate.
        for (IEEE80211NonHTRate rate :  getRateKeys()) {
            IEEE80211RateState state = this.getRateState(rate);
            if (IEEE80211RateState.DISABLED.equals(state)) {
                continue;
            }
            if (IEEE80211RateState.MANDATORY.equals(state)) {
                builder.addBSSBasicRate(rate);
            } else {
                builder.add(rate);
            }
        }
        return builder.buildArray();
    }

    public Optional<BandSteeringConfiguration> getBandSteeringConfiguration() {
        return bandSteeringConfiguration.getValue();
    }

    public void setBandSteeringConfiguration(Optional<BandSteeringConfiguration> bandSteeringConfiguration) {
        // A null argument is stored as Optional.empty(), so getBandSteeringConfiguration never
        // hands back null for values set here.
        if (bandSteeringConfiguration == null) {
            bandSteeringConfiguration = Optional.empty();
        }
        this.bandSteeringConfiguration.setValue(bandSteeringConfiguration);
    }

    @Override
    public NetworkCapacitySettings copy() {
        // The copy gets a fresh ID and is built with false, so no predefined rates are loaded and
        // its map ends up holding exactly the source's entries.
        NetworkCapacitySettings settings = new NetworkCapacitySettings(new ID(), this.getName(), false);
        settings.setNumberOfSSIDs(this.getNumberOfSSIDs());
        settings.setRTSCTS(this.isRTSCTSEnabled());
        settings.setBandSteeringConfiguration(this.getBandSteeringConfiguration());
        settings.setMaxAssociatedClientsAmount(this.getMaxAssociatedClientsAmount());

        this.rateConfiguration.keySet().forEach(rate -> {
            settings.setRateState(rate, this.rateConfiguration.get(rate));
        });
        return settings;
    }

    public int getMaxAssociatedClientsAmount() {
        return this.maxAssociatedClientsAmount.getValue();
    }

    public void setMaxAssociatedClientsAmount(int value) {
        this.maxAssociatedClientsAmount.setValue(value);
    }

    public void overrideIEEE80211MacConfig(String macConfigName) {
        // Passing null clears the override, and getIEEE80211MacConfigName goes back to returning
        // "default".
        this.overridingMacConfigName = Optional.ofNullable(macConfigName);
    }

    @Override
    public String toString() {
        return "NetworkCapacitySettings [name=" + name + ", getId()=" + getId() + "]";
    }
}
