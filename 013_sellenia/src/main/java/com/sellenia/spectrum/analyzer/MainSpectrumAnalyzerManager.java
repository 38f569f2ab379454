/*
 * Coordinates spectrum analyzers from several device managers and decides which ones scan and over
 * which frequency intervals. Setter methods record changes in a pending configuration under a lock
 * on pendingConfiguration, and skip any value equal to the one in latestAppliedConfiguration. When
 * a configuration change stops, assignAutoConfiguration turns the channels allowed by the selected
 * regulatory domain into frequency intervals and gives them to the analyzers left on automatic
 * configuration. A regulatory domain change, a connect or a disconnect rebuilds the automatic
 * setup while scanning is enabled. While scanning is disabled, a connect or disconnect edits the
 * configuration kept for restore, and each of the three events sets
 * activeMeasurementDevicesChangedWhileScanningWasDisabled.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.device.generic.GenericDeviceScanningEnabledState;
import com.sellenia.device.generic.GenericMainDeviceManager;
import com.sellenia.device.generic.MockEnabledGenericDeviceScanningState;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyInterval;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyIntervalGroup;
import com.sellenia.sitesurvey.model.spectrum.UnknownSpectrumAnalyzer;
import com.sellenia.spectrum.analyzer.metageek.MetageekSpectrumAnalyzerManager;
import com.sellenia.spectrum.hid.HidManagerImpl;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.apache.log4j.BasicConfigurator;

public class MainSpectrumAnalyzerManager extends GenericMainDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration>
        implements SpectrumAnalyzerConfigurationManager {

    private static final Map<FrequencyBand, FrequencyInterval> DEFAULT_RANGES;

    static {
        DEFAULT_RANGES = new HashMap<>();
        DEFAULT_RANGES.put(FrequencyBand.TWO, new FrequencyInterval(Frequency.megaHertz(2400), Frequency.megaHertz(2495)));
        DEFAULT_RANGES.put(FrequencyBand.FIVE, new FrequencyInterval(Frequency.megaHertz(5160), Frequency.megaHertz(5837)));
    }

    /**
     * Read on every automatic assignment to get the allowed channels, so it must hold a non-null
     * domain by then; its listener also triggers reassignment.
     */
    private final ReadOnlyObjectProperty<RegulatoryDomain> regulatoryDomainSelection;

    public MainSpectrumAnalyzerManager(final ReadOnlyObjectProperty<RegulatoryDomain> regulatoryDomainSelection, final GenericDeviceScanningEnabledState spectrumScanningEnabledState) {
        super(spectrumScanningEnabledState);
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        // A domain change while scanning is enabled rebuilds the automatic setup. While scanning
        // is disabled it only raises the flag, and doRestoreConfiguration later reacts to that
        // flag by forcing automatic configuration on.
        regulatoryDomainSelection.addListener(new ChangeListener<RegulatoryDomain>() {
            @Override
            public void changed(ObservableValue<? extends RegulatoryDomain> observable, RegulatoryDomain oldValue, RegulatoryDomain newValue) {
                if (spectrumScanningEnabledState.getState()) {
                    // The reconfiguration is handed to runInWorkerThread instead of running inside
                    // the listener callback.
                    GenericMainDeviceManager.runInWorkerThread(() -> updateAutomaticConfiguration());
                } else {
                    activeMeasurementDevicesChangedWhileScanningWasDisabled.set(true);
                }

            }
        });
    }


    /**
     * Records the active state in the pending configuration. Activating one analyzer also marks as
     * inactive, still only in the pending configuration, every other registered analyzer that is
     * not compatible with it.
     */
    @Override
    public void setActive(SpectrumAnalyzer analyzer, boolean active) {
        ensureConfigurationStarted();
        // We want atomic update for the internal state
        synchronized (pendingConfiguration) {
            // Check for "quick set": no point setting the same active state. Make sure the set value applies to this change.
            final SpectrumAnalyzerConfiguration config = latestAppliedConfiguration.get(analyzer);
            // The change is skipped only when the last applied configuration explicitly holds the
            // same value; no applied configuration, or an unset flag, always records it.
            if (config != null && config.isActiveSet() && config.isActive() == active) {
                // Already applied, nothing to do
            } else {
                getPendingConfiguration(analyzer).setActive(active);
                if (active) {
                    LOGGER.info("Activating spectrum analyzer " + analyzer.getInformation().toString());
                } else {
                    LOGGER.info("Deactivating spectrum analyzer " + analyzer.getInformation().toString());
                }
                // If we're activating this, then make sure we're deactivating incompatible others
                if(active) {
                    // The loop also visits the analyzer being activated; its identical vendor and
                    // model reach the second continue, so it is never deactivated here.
                    Iterator<SpectrumAnalyzer> anIt = managersByMeasurementDevice.keySet().iterator();
                    while(anIt.hasNext()) {
                        SpectrumAnalyzer sa = anIt.next();
                        // Skip if both are Metageek analyzers or if vendor and model are the same
                        if(sa.getInformation().getVendorName().equals("Metageek") && analyzer.getInformation().getVendorName().equals("Metageek")) {
                            continue;
                        } else if (sa.getInformation().getVendorName().equals(analyzer.getInformation().getVendorName()) && sa.getInformation().getModelName().equals(analyzer.getInformation().getModelName())) {
                            continue;
                        } else {
                            LOGGER.info("Deactivating spectrum analyzer " + sa.getInformation().toString() + " as it's model is incompatible with " + analyzer.getInformation().toString());
                            getPendingConfiguration(sa).setActive(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records explicit frequency intervals for one analyzer in the pending configuration.
     */
    @Override
    public void setFrequencyIntervals(SpectrumAnalyzer analyzer, Set<FrequencyInterval> frequencyIntervals) {
        ensureConfigurationStarted();
        // We want atomic update for the internal state
        synchronized (pendingConfiguration) {
            // Check for "quick set": no point setting same frequency intervals.
            final SpectrumAnalyzerConfiguration config = latestAppliedConfiguration.get(analyzer);
            // Objects.equals compares the two sets by content, so the same intervals in another
            // set instance still count as already applied.
            if (config != null && config.isFrequencyIntervalsSet() && Objects.equals(config.getFrequencyIntervals(), frequencyIntervals)) {
                // Already applied, nothing to do
            } else {
                getPendingConfiguration(analyzer).setFrequencyIntervals(frequencyIntervals);
            }
        }
    }

    /**
     * Records whether the analyzer takes part in automatic interval assignment; an analyzer
     * explicitly set to false is left out by assignAutoConfiguration.
     */
    @Override
    public void setAutomaticConfiguration(SpectrumAnalyzer analyzer, boolean automaticConfiguration) {
        ensureConfigurationStarted();
        // We want atomic update for the internal state
        synchronized (pendingConfiguration) {
            // Check for "quick set": no point setting same setting
            final SpectrumAnalyzerConfiguration config = latestAppliedConfiguration.get(analyzer);
            if (config != null && config.isAutomaticConfigurationSet() && config.isAutomaticConfiguration() == automaticConfiguration) {
                // Already applied, nothing to do
            } else {
                getPendingConfiguration(analyzer).setAutomaticConfiguration(automaticConfiguration);
            }
        }
    }

    /**
     * Records the survey flag, or, while scanning is disabled, writes it into the configuration
     * kept for restore.
     */
    @Override
    public void setSurvey(final SpectrumAnalyzer analyzer, final boolean survey) {
        ensureConfigurationStarted();

        if (!measurementDeviceScanningEnabledState.getState()) {
            synchronized (measurementDeviceConfigurationWhenScanningIsRestored) {
                final SpectrumAnalyzerConfiguration config = measurementDeviceConfigurationWhenScanningIsRestored.get(analyzer);
                // An analyzer with no stored restore configuration is ignored while scanning is
                // disabled, and nothing is added to the pending configuration for it.
                if (config != null) {
                    config.setSurvey(survey);
                }
            }
        } else {
            // We want atomic update for the internal state
            synchronized (pendingConfiguration) {
                // Check for "quick set": no point updating for same value
                final SpectrumAnalyzerConfiguration config = latestAppliedConfiguration.get(analyzer);
                if (config != null && config.isSurveySet() && config.isSurvey() == survey) {
                    // Already applied, nothing to do
                } else {
                    getPendingConfiguration(analyzer).setSurvey(survey);
                }
            }
        }
    }

    /**
     * Rewrites, in place, the configurations gathered for the change. It first builds one
     * frequency window per allowed channel group. If any eligible analyzer can sweep all windows,
     * every such analyzer gets them all; otherwise each band gets one spanning interval on one
     * analyzer. Eligible analyzers that were put in a band list and not picked are set inactive.
     */
    private void assignAutoConfiguration(
            Map<GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration>,
                    Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration>> confByManagerMap) {

        Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> autoConfigAnalyzers = new HashMap<>();
        for (final Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> managerConf : confByManagerMap.values()) {
            for (final SpectrumAnalyzer sa : managerConf.keySet()) {
                final SpectrumAnalyzerConfiguration conf = managerConf.get(sa);
                // An analyzer is eligible unless it was explicitly set inactive or explicitly
                // taken off automatic configuration; unset flags count as eligible.
                if ((conf.isActiveSet() && !conf.isActive()) || (conf.isAutomaticConfigurationSet() && !conf.isAutomaticConfiguration())) {
                    continue;
                }
                autoConfigAnalyzers.put(sa, conf);
            }
        }
        List<SpectrumAnalyzer> analyzerForPerChannelSweep = new ArrayList<>();
        Map<FrequencyBand, List<SpectrumAnalyzer>> analyzersForSingleBand = new HashMap<>();
        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            analyzersForSingleBand.put(band, new ArrayList<>());
        }
        List<SpectrumAnalyzer> analyzersForAnyBand = new ArrayList<>();
        // Check the channels, for single channel sweeps.
        final ChannelSet channels = regulatoryDomainSelection.get().getAllowedChannels();
        final Set<FrequencyInterval> byChannelFrequencies = new HashSet<>();
        // All channel 1 frequencies
        if (channels.contains(Channel.fromNumber(1))) {
            // A 25 MHz window centred on the channel's primary frequency, 12.5 MHz to each side;
            // channels 6 and 11 below get the same shape.
            byChannelFrequencies.add(new FrequencyInterval(Channel.fromNumber(1).getPrimaryFrequency().minus(Frequency.megaHertz(12.5)), Channel.fromNumber(1).getPrimaryFrequency().plus(Frequency.megaHertz(12.5))));
        }
        // All channel 6 frequencies
        if (channels.contains(Channel.fromNumber(6))) {
            byChannelFrequencies.add(new FrequencyInterval(Channel.fromNumber(6).getPrimaryFrequency().minus(Frequency.megaHertz(12.5)), Channel.fromNumber(6).getPrimaryFrequency().plus(Frequency.megaHertz(12.5))));
        }
        // All channel 11 frequencies
        if (channels.contains(Channel.fromNumber(11))) {
            byChannelFrequencies.add(new FrequencyInterval(Channel.fromNumber(11).getPrimaryFrequency().minus(Frequency.megaHertz(12.5)), Channel.fromNumber(11).getPrimaryFrequency().plus(Frequency.megaHertz(12.5))));
        }
        // Frequencies above channel 11, if any of channels 12 to 14 is allowed
        if (channels.contains(Channel.fromNumber(12)) || channels.contains(Channel.fromNumber(13)) || channels.contains(Channel.fromNumber(14))) {
            // A 20 MHz window from 12.5 to 32.5 MHz above channel 11's centre, so it starts where
            // the channel 11 window ends and covers the higher channels with one window.
            byChannelFrequencies.add(new FrequencyInterval(Channel.fromNumber(11).getPrimaryFrequency().plus(Frequency.megaHertz(12.5)), Channel.fromNumber(11).getPrimaryFrequency().plus(Frequency.megaHertz(32.5))));
        }

        // All 5 GHz channel frequencies
        for (Channel ch : Channel.known5GHzChannels()) {
            if (channels.contains(ch)) {
                // Channel 149 gets a 25 MHz window (15 MHz below its primary frequency, 10 above);
                // every other allowed 5 GHz channel gets 20 MHz, 10 to each side.
                if (Channel.fromNumber(149).equals(ch)) {
                    byChannelFrequencies.add(new FrequencyInterval(ch.getPrimaryFrequency().minus(Frequency.megaHertz(15)), ch.getPrimaryFrequency().plus(Frequency.megaHertz(10))));
                } else {
                    byChannelFrequencies.add(new FrequencyInterval(ch.getPrimaryFrequency().minus(Frequency.megaHertz(10)), ch.getPrimaryFrequency().plus(Frequency.megaHertz(10))));
                }
            }
        }


        for (final SpectrumAnalyzer sa : autoConfigAnalyzers.keySet()) {
            // Check for ability to do by channel sweeps. Only analyzers with exactly one frequency interval group qualify
            final Set<SpectrumAnalyzerFrequencyIntervalGroup> supportedGroups = sa.getCapabilities().getSupportedFrequencies();
            // Per-channel sweeps are considered only for analyzers with exactly one supported
            // frequency interval group; two or more groups rule them out at once.
            boolean supportsPerChannelSweep = supportedGroups.size() == 1;
            if (supportsPerChannelSweep) {
                final SpectrumAnalyzerFrequencyIntervalGroup group = supportedGroups.iterator().next();
                // One sweep group: check for maximum intervals
                if (group.getMaximumIntervals().isPresent() && group.getMaximumIntervals().get().intValue() < byChannelFrequencies.size()) {
                    // Not enough intervals for all channels
                    supportsPerChannelSweep = false;
                } else {
                    // Check that no interval has to cover more channels than it allows
                    Set<FrequencyInterval> channelSupportToCheck = new HashSet<>(byChannelFrequencies);
                    boolean noUnsupportedChannelsFound = true;
                    // Each window is counted against the first interval, in iteration order, that
                    // fully includes it, and is then removed so no other interval counts it again.
                    // A window covered by no interval does not fail the check.
                    for (SpectrumAnalyzerFrequencyInterval interval : group.getFrequencyIntervals()) {
                        // Count the number of channels included in this part
                        int channelsInInterval = 0;
                        final Iterator<FrequencyInterval> chIt = channelSupportToCheck.iterator();
                        while (chIt.hasNext()) {
                            final FrequencyInterval ch = chIt.next();
                            if (interval.getFrequencyInterval().includes(ch)) {
                                channelsInInterval++;
                                chIt.remove();
                            }
                        }
                        // An interval with an unset maximum accepts any number of windows; a set
                        // maximum below its count rejects the whole analyzer.
                        if (interval.getMaximumIntervals().isPresent() && interval.getMaximumIntervals().get().intValue() < channelsInInterval) {
                            noUnsupportedChannelsFound = false;
                            break;
                        }
                    }
                    supportsPerChannelSweep = noUnsupportedChannelsFound;
                }
            }

            if (supportsPerChannelSweep) {
                analyzerForPerChannelSweep.add(sa);
            }
            // If per channel sweeps aren't supported, add the analyzer to the any-band list or to the list of its first supported band
            if (!supportsPerChannelSweep) {
                Set<FrequencyBand> bands = getSupportedBands(sa);
                if (bands.size() == FrequencyBand.KNOWN_VALUES.size()) {
                    analyzersForAnyBand.add(sa);
                } else if (!bands.isEmpty()) {
                    analyzersForSingleBand.get(bands.iterator().next()).add(sa);
                }
            }

        }

        // Every per-channel-capable analyzer receives the same window set and is activated. The
        // band-based branch is skipped, so every analyzer in the band lists ends up inactive
        // below.
        if (!analyzerForPerChannelSweep.isEmpty()) {
            for (final SpectrumAnalyzer sa : analyzerForPerChannelSweep) {
                final SpectrumAnalyzerConfiguration conf = autoConfigAnalyzers.get(sa);
                conf.setFrequencyIntervals(byChannelFrequencies);
                conf.setActive(true);
            }
        } else {

            // Map from band to required frequency range. Walk through the bands in frequency order.
            List<FrequencyBand> bandsOrdered = new ArrayList<>(FrequencyBand.KNOWN_VALUES);
            Collections.sort(bandsOrdered, FrequencyBand.getFrequencyOrderComparator());
            // Each band that has allowed channels gets one interval, from the lowest channel low
            // edge to the highest channel high edge in that band. Bands are served from lowest
            // frequency up, so the lowest band has first pick of the any-band analyzers.
            for (FrequencyBand band : bandsOrdered) {
                Frequency lowestFreqForBand = null;
                Frequency highestFreqForBand = null;
                for (Channel ch : channels) {
                    if (!band.equals(ch.getFrequencyBand())) {
                        continue;
                    }
                    if (lowestFreqForBand == null || lowestFreqForBand.isAbove(ch.getFrequencyInterval().low())) {
                        lowestFreqForBand = ch.getFrequencyInterval().low();
                    }
                    if (highestFreqForBand == null || highestFreqForBand.isBelow(ch.getFrequencyInterval().high())) {
                        highestFreqForBand = ch.getFrequencyInterval().high();
                    }
                }
                // A band with no allowed channels in the domain gets no analyzer.
                if (lowestFreqForBand == null || highestFreqForBand == null) {
                    continue;
                }
                List<SpectrumAnalyzer> potentialAdapters = analyzersForSingleBand.get(band);
                if (potentialAdapters.isEmpty()) {
                    // This points at the shared any-band list, so the removal below takes that
                    // analyzer out of it, and each analyzer is given at most one band. Example:
                    // one 5 GHz-only analyzer and one any-band analyzer; the lower band takes the
                    // any-band one, and 5 GHz takes the single-band one.
                    potentialAdapters = analyzersForAnyBand;
                }
                if (!potentialAdapters.isEmpty()) {
                    final SpectrumAnalyzer sa = potentialAdapters.remove(0);
                    final SpectrumAnalyzerConfiguration conf = autoConfigAnalyzers.get(sa);
                    conf.setFrequencyIntervals(Collections.singleton(new FrequencyInterval(lowestFreqForBand, highestFreqForBand)));
                    conf.setActive(true);
                }

            }
        }

        // Set remaining adapters inactive
        for (List<SpectrumAnalyzer> unused : analyzersForSingleBand.values()) {
            // Analyzers still in a band list were not picked in this pass and are explicitly
            // deactivated, so they cannot keep stale intervals active.
            for (SpectrumAnalyzer saUnused : unused) {
                autoConfigAnalyzers.get(saUnused).setActive(false);
            }
        }
        for (SpectrumAnalyzer saUnused : analyzersForAnyBand) {
            autoConfigAnalyzers.get(saUnused).setActive(false);
        }

    }

    /**
     * Returns each known band that at least one interval of any supported group overlaps, even
     * partly; a null intersection means no overlap.
     */
    private static Set<FrequencyBand> getSupportedBands(SpectrumAnalyzer sa) {
        Set<FrequencyBand> retVal = new HashSet<>();
        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            FrequencyInterval bandInterval = new FrequencyInterval(band.lowestFrequency(), band.highestFrequency());
            for (SpectrumAnalyzerFrequencyIntervalGroup group : sa.getCapabilities().getSupportedFrequencies()) {
                for (SpectrumAnalyzerFrequencyInterval interval : group.getFrequencyIntervals()) {
                    if (interval.getFrequencyInterval().intersectionWith(bandInterval) != null) {
                        retVal.add(band);
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Returns the automatically created (latest) Collection of frequency intervals this spectrum analyzer will scan.
     *
     * @param analyzer The spectrum analyzer whose frequency range will be scanned. SpectrumAnalyzer must be a spectrum analyzer that has been added to this manager.
     * @return The list of frequency intervals that will be set to the device.
     */
    @Override
    public Set<FrequencyInterval> getFrequencyIntervals(final SpectrumAnalyzer analyzer) {
        // Reads the configuration held by the analyzer's own manager, not the pending one, so
        // changes not yet applied are not seen. An unregistered analyzer or unset intervals give
        // an empty set.
        synchronized (pendingConfiguration) {
            GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> manager = managersByMeasurementDevice.get(analyzer);
            if (manager == null) {
                return Collections.emptySet();
            }
            SpectrumAnalyzerConfiguration conf = manager.getConfiguration(analyzer);
            if (!conf.isFrequencyIntervalsSet()) {
                return Collections.emptySet();
            }
            return conf.getFrequencyIntervals();
        }
    }

    /**
     * Reports the state held by the analyzer's manager; an analyzer with no manager is reported
     * inactive.
     */
    @Override
    public boolean isActive(SpectrumAnalyzer analyzer) {
        synchronized (pendingConfiguration) {
            GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> manager = managersByMeasurementDevice.get(analyzer);
            if (manager == null) {
                return false;
            }
            SpectrumAnalyzerConfiguration conf = manager.getConfiguration(analyzer);
            return conf.isActive();
        }
    }

    /**
     * An unset automatic flag counts as automatic, which matches assignAutoConfiguration treating
     * unset flags as eligible.
     */
    @Override
    public boolean isAutomaticConfiguration(SpectrumAnalyzer analyzer) {
        synchronized (pendingConfiguration) {
            GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> manager = managersByMeasurementDevice.get(analyzer);
            if (manager == null) {
                return false;
            }
            SpectrumAnalyzerConfiguration conf = manager.getConfiguration(analyzer);
            return (!conf.isAutomaticConfigurationSet()) || conf.isAutomaticConfiguration();
        }
    }

    @Override
    protected SpectrumAnalyzerConfiguration createConfiguration(SpectrumAnalyzerConfiguration conf) {
        return new SpectrumAnalyzerConfiguration(conf);
    }

    @Override
    protected SpectrumAnalyzerConfiguration createConfiguration() {
        return new SpectrumAnalyzerConfiguration();
    }

    /**
     * Replays a stored configuration through the public setters, so restoring an active analyzer
     * also deactivates incompatible ones and the quick-set checks still apply.
     */
    @Override
    protected void doRestoreConfiguration(final SpectrumAnalyzer specAn, final SpectrumAnalyzerConfiguration configuration) {
        if (configuration.isActiveSet()) {
            setActive(specAn, configuration.isActive());
        }
        if (configuration.isSurveySet()) {
            setSurvey(specAn, configuration.isSurvey());
        }
        // Saved frequency intervals are applied only when this branch does not run and the
        // automatic flag is unset or explicitly false.
        if (activeMeasurementDevicesChangedWhileScanningWasDisabled.get()) {
            // Set the default, since the available scanners have changed while scanning was disabled
            setAutomaticConfiguration(specAn, true);
        } else if (configuration.isAutomaticConfigurationSet()) {
            setAutomaticConfiguration(specAn, configuration.isAutomaticConfiguration());
            // Explicit intervals are restored only together with automatic configuration
            // explicitly off; with it on they would be reassigned anyway.
            if (!configuration.isAutomaticConfiguration() && configuration.isFrequencyIntervalsSet()) {
                setFrequencyIntervals(specAn, configuration.getFrequencyIntervals());
            }
        } else if (configuration.isFrequencyIntervalsSet()) {
            setFrequencyIntervals(specAn, configuration.getFrequencyIntervals());
        }
    }

    /**
     * Marks every registered analyzer active and automatic between startConfigurationChange and
     * stopConfigurationChange. Each setActive call also marks incompatible analyzers inactive, so
     * with two incompatible analyzers the one visited last stays active. Which one that is depends
     * on the map's iteration order.
     */
    private void updateAutomaticConfiguration() {
        startConfigurationChange();
        // Clear the configuration, as we use the intention to be the automatic set.
        synchronized (pendingConfiguration) {
            // Without this, the quick-set checks would drop values equal to the last applied ones,
            // so analyzers that were deactivated earlier could not be reactivated.
            latestAppliedConfiguration.clear();
        }
        for (SpectrumAnalyzer analyzer : managersByMeasurementDevice.keySet()) {
            setActive(analyzer, true);
            setAutomaticConfiguration(analyzer, true);
        }
        stopConfigurationChange();
    }

    /**
     * While scanning is disabled, a new analyzer gets a restore configuration that is active and
     * automatic, and the flag makes the restore use automatic configuration for all analyzers.
     * Otherwise the whole automatic setup is rebuilt at once.
     */
    @Override
    protected void doMeasurementDeviceConnected(SpectrumAnalyzer spectrumAnalyzer) {
        if (!measurementDeviceScanningEnabledState.getState()) {
            synchronized (measurementDeviceConfigurationWhenScanningIsRestored) {
                // By default, active and automatic
                SpectrumAnalyzerConfiguration config = createConfiguration();
                config.setActive(true);
                config.setAutomaticConfiguration(true);
                measurementDeviceConfigurationWhenScanningIsRestored.put(spectrumAnalyzer, config);
            }
            activeMeasurementDevicesChangedWhileScanningWasDisabled.set(true);
        } else {
            updateAutomaticConfiguration();
        }
    }

    @Override
    protected void doMeasurementDeviceDisconnected(SpectrumAnalyzer spectrumAnalyzer) {
        if (!measurementDeviceScanningEnabledState.getState()) {
            synchronized (measurementDeviceConfigurationWhenScanningIsRestored) {
                // Dropping the restore entry means a later setSurvey for this analyzer is ignored
                // until it reconnects.
                measurementDeviceConfigurationWhenScanningIsRestored.remove(spectrumAnalyzer);
            }
            activeMeasurementDevicesChangedWhileScanningWasDisabled.set(true);
        } else {
            updateAutomaticConfiguration();
        }
    }

    /**
     * Delegates to assignAutoConfiguration, which edits the configurations in confByManagerMap
     * directly.
     */
    @Override
    protected void doStopConfigurationChange(Map<GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration>, Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration>> confByManagerMap) {
        assignAutoConfiguration(confByManagerMap);
    }

    /**
     * Stand-alone run: starts HID access, uses the GB regulatory domain with a mock enabled
     * scanning state, adds the Metageek manager, prints each spectrum received, and configures
     * each analyzer by hand when it connects.
     */
    public static void main(String[] args) {
        BasicConfigurator.configure();
        final HidManagerImpl hidManager = new HidManagerImpl();
        hidManager.init();

        final MainSpectrumAnalyzerManager manager = new MainSpectrumAnalyzerManager(new ReadOnlyObjectWrapper<RegulatoryDomain>(RegulatoryDomain.GB), new MockEnabledGenericDeviceScanningState());
        manager.addManager(new MetageekSpectrumAnalyzerManager(hidManager));
        manager.addMeasurementDeviceListener(new GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum>() {
            @Override
            public void newMeasurementSet(SpectrumAnalyzer analyzer, Spectrum spectrum) {
                System.out.println("Got spectrum from " + analyzer.getInformation().toString());
            }
        });

        manager.addConnectedMeasurementDeviceListener(new ConnectedGenericDeviceListener<SpectrumAnalyzer>() {
            @Override
            public void measurementDeviceDisconnected(SpectrumAnalyzer spectrumAnalyzer) {
                System.out.println("Spectrum analyzer disconnected: " + spectrumAnalyzer.getInformation().toString());
            }

            @Override
            public void measurementDeviceConnected(SpectrumAnalyzer spectrumAnalyzer) {
                connected(spectrumAnalyzer);
            }

            @Override
            public void initialMeasurementDevices(Collection<SpectrumAnalyzer> spectrumAnalyzers) {
                for (SpectrumAnalyzer spectrumAnalyzer : spectrumAnalyzers) {
                    connected(spectrumAnalyzer);
                }
            }

            // Sets active, a 2400 to 2495 MHz interval and survey off between
            // startConfigurationChange and stopConfigurationChange; an exception from stopping is
            // printed and not rethrown.
            private void connected(SpectrumAnalyzer spectrumAnalyzer) {
                System.out.println("Spectrum analyzer connected: " + spectrumAnalyzer.getInformation().toString());
                manager.startConfigurationChange();
                manager.setActive(spectrumAnalyzer, true);
                manager.setFrequencyIntervals(spectrumAnalyzer, Collections.singleton(new FrequencyInterval(Frequency.megaHertz(2400d), Frequency.megaHertz(2495d))));
                manager.setSurvey(spectrumAnalyzer, false);
                try {
                    manager.stopConfigurationChange();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected SpectrumAnalyzer getUnknownDeviceType() {
        return UnknownSpectrumAnalyzer.getInstance();
    }

}
