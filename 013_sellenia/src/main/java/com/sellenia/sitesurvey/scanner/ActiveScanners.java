/*
 * Keeps the set of active scanners and pushes their settings through a
 * ScannerConfigurationController, wrapping each batch of changes in startConfigurationChange and
 * endConfigurationChange. When the application scanning state turns off, the current configuration
 * of every active scanner is captured and stored, and all of them are deactivated. While it stays
 * off, activate and deactivate only edit that stored map; turning scanning back on replays it.
 * Each change in membership recomputes the probe mode and the default channel split, then notifies
 * listeners registered through the UpdateSupport.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.google.common.collect.Lists;
import com.google.common.math.IntMath;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyIntegerProperty;

import org.apache.log4j.Logger;

public class ActiveScanners {

    private static final Logger LOGGER = Logger.getLogger(ActiveScanners.class);

    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the system property
     * equals "true", ignoring case. While false, activating a card scanner deactivates and removes
     * every active card scanner with a different chipset.
     */
    private static final boolean ALLOW_DIFFERENT_ADAPTERS = Boolean.getBoolean("allow-different-adapters");

    /**
     * Passed as the channel wait time when a card scanner is activated, and stored as the wait
     * time in the placeholder configuration that activate records while scanning is off.
     */
    private static final int DEFAULT_CHANNEL_WAIT_TIME_MS = 105;

    private final ScannerConfigurationController scannerConfigurationController;

    /**
     * Not final because setAutomaticChannelConfigurationSelection replaces it and then recomputes
     * channels.
     */
    private AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;

    /**
     * The active scanners. The copy-on-write set gives every iteration a snapshot, so activate can
     * remove entries while looping over it. Iteration order is insertion order, which decides
     * which scanner is at index 0 in setDefaultChannels.
     */
    private final CopyOnWriteArraySet<Scanner> delegates;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final ReadOnlyIntegerProperty connectedSpectrumAnalyzerCount;
    private final int maxNumberOfNicAdapters;
    private final int maxNumberOfElpAdapters;
    private final boolean disableProbes;

    /**
     * Handles of scanning interfaces that setDefaultChannels has already handled. In manual mode
     * only handles not yet in this set get channels. Nothing in this class removes entries.
     */
    private final Set<Long> defaultConfiguredScannerHandles = new HashSet<>();

    private final ApplicationScanningState applicationScanningState;
    /**
     * Scanners and their configurations held while scanning is off, to be replayed by
     * restoreConfiguration, which then empties it. Writers synchronize on the map itself.
     */
    private final Map<Scanner, ScannerConfiguration> adapterConfigurationWhenScanningIsRestored = new HashMap<>();
    /**
     * Set when activate or deactivate edits the stored map while scanning is off, so that
     * restoreConfiguration recomputes default channels. Cleared when scanning turns off and
     * read-and-cleared on restore.
     */
    private final AtomicBoolean activeScannersChangedWhileScanningWasDisabled = new AtomicBoolean(false);

    /**
     * Stores the collaborators, then registers three listeners: ELP port changes, changes in the
     * spectrum analyzer count, and scanning-state changes. It ends by applying the current
     * scanning state once. If scanning is off at construction, delegates is still empty, so an
     * empty map is stored.
     */
    public ActiveScanners(final ScannerConfigurationController scannerConfigurationController,
                          RegulatoryDomainSelection regulatoryDomainSelection,
                          AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection,
                          ApplicationScanningState applicationScanningState,
                          final ElpPortSelection selection,
                          final ReadOnlyIntegerProperty connectedSpectrumAnalyzerCount,
                          final int maxNumberOfNicAdapters,
                          final int maxNumberOfElpAdapters,
                          final boolean disableProbes) {

        this.scannerConfigurationController = scannerConfigurationController;
        this.applicationScanningState = applicationScanningState;
        this.connectedSpectrumAnalyzerCount = connectedSpectrumAnalyzerCount;

        this.delegates = new CopyOnWriteArraySet<>();

        this.automaticChannelConfigurationSelection = automaticChannelConfigurationSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.maxNumberOfNicAdapters = maxNumberOfNicAdapters;
        this.maxNumberOfElpAdapters = maxNumberOfElpAdapters;
        this.disableProbes = disableProbes;

        if (ALLOW_DIFFERENT_ADAPTERS) {
            LOGGER.info("Usage of multiple different adapters enabled manually");
        }

        // Pushes each new ELP port to the scanner returned by getElpScanner, which is the active
        // ELP scanner if there is one.
        selection.addListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                final ElpScanner elpScanner = getElpScanner();
                if (elpScanner != null) {
                    elpScanner.setPort(selection.getElpPort());
                }
            }

        });

        // The analyzer count is one input to the passive or active probe decision, so every change
        // reruns it.
        this.connectedSpectrumAnalyzerCount.addListener((value, oldValue, newValue) -> updateScanProbeConfiguration());
        this.applicationScanningState.addStateListener(this::applicationScanningStateChanged);

        // Without this call, a state that is already off would not be recorded until the next
        // state change.
        applicationScanningStateChanged();
    }

    /**
     * Off: snapshot the configurations, replace the stored map with them, reset the change flag
     * and force-deactivate everything. On: replay the stored map.
     */
    private void applicationScanningStateChanged() {
        if (!applicationScanningState.getState()) {
            // Blocks the calling thread for up to one minute while card scanner configurations are
            // fetched.
            Map<Scanner, ScannerConfiguration> configurations = fetchCurrentConfigurationBlocking();
            LOGGER.debug("Storing configuration for " + configurations.size() + " active WiFi scanners and deactivating them");
            synchronized (this.adapterConfigurationWhenScanningIsRestored) {
                this.adapterConfigurationWhenScanningIsRestored.clear();
                this.adapterConfigurationWhenScanningIsRestored.putAll(configurations);
            }
            this.activeScannersChangedWhileScanningWasDisabled.set(false);
            // force=true is needed because the state is already off here; without it deactivateAll
            // would only remove the scanners from the map that was just filled.
            deactivateAll(delegates, true);
        }
        else {
            restoreConfiguration();
        }
    }

    /**
     * Every delegate first maps to ScannerConfiguration.UNKNOWN, and only card scanners are
     * queried. Each callback replaces its entry and counts the latch down. A timeout or an
     * interrupt becomes a RuntimeException, and no partial result is returned. With no card
     * scanners the latch count is 0 and await returns at once.
     */
    private Map<Scanner, ScannerConfiguration> fetchCurrentConfigurationBlocking() {
        HashMap<Scanner, ScannerConfiguration> configurations = new HashMap<>();
        this.delegates.forEach(scanner -> configurations.put(scanner, ScannerConfiguration.UNKNOWN));
        List<CardScanner> cardScanners = this.delegates.stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .collect(Collectors.toList());
        CountDownLatch latch = new CountDownLatch(cardScanners.size());
        cardScanners.forEach(scanner -> this.scannerConfigurationController.getScannerConfigurationFor(scanner.getScanningInterface(),
            configuration -> {
                // The copy is marked active, so restoring it sets the interface active again and
                // selects survey mode.
                ScannerConfiguration activeConfiguration = configuration.copy();
                activeConfiguration.setActive(true);
                configurations.put(scanner, activeConfiguration);
                latch.countDown();
            }));
        try {
            final boolean finished = latch.await(1, TimeUnit.MINUTES);
            if (!finished) {
                throw new RuntimeException("Timed out while waiting for scanner configuration");
            }
            return configurations;
        }
        catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting for scanner configuration", e);
        }
    }

    /**
     * Replays the stored configurations inside one configuration change. Invalid scanners are
     * skipped and dropped when the map is cleared. For card scanners, a stored field is applied
     * only if it was set and the interface supports changing it. The regulatory domain always
     * comes from the current selection, not from the stored value. Probe mode is then recomputed,
     * and default channels are recomputed only if membership changed while scanning was off.
     */
    public void restoreConfiguration() {
        this.scannerConfigurationController.startConfigurationChange();
        try {
            synchronized (this.adapterConfigurationWhenScanningIsRestored) {
                LOGGER.debug("Restoring configuration for " + this.adapterConfigurationWhenScanningIsRestored.size() + " inactive WiFi scanners and reactivating them");
                this.adapterConfigurationWhenScanningIsRestored.forEach((scanner, configuration) -> {
                    if (!scanner.isValid()) {
                        return;
                    }
                    scanner.activate();
                    if (scanner instanceof CardScanner) {
                        final CardScanner cardScanner = (CardScanner) scanner;
                        if (configuration.isActiveSet()) {
                            scannerConfigurationController.setActive(cardScanner.getScanningInterface(), configuration.isActive());
                        }
                        if (configuration.isChannelWaitTimeSet() && cardScanner.getScanningInterface().canChangeChannelWaitTime()) {
                            scannerConfigurationController.setChannelWaitTime(cardScanner.getScanningInterface(), configuration.getChannelWaitTime());
                        }
                        if (configuration.isChannelsSet() && cardScanner.getScanningInterface().canChangeScanChannels()) {
                            scannerConfigurationController.setChannels(cardScanner.getScanningInterface(), configuration.getChannels());
                        }
                        if (cardScanner.getScanningInterface().canChangeRegulatoryDomain()) {
                            scannerConfigurationController.setRegulatoryDomain(cardScanner.getScanningInterface(), this.regulatoryDomainSelection.getSelection());
                        }
                        if (cardScanner.getScanningInterface().canChangeSurveyMode()) {
                            // Survey mode follows the stored active flag: SURVEY_MODE when active,
                            // NORMAL_WLAN_MODE otherwise.
                            scannerConfigurationController.setSurveyMode(cardScanner.getScanningInterface(), configuration.isActive() ? WlanScannerMode.SURVEY_MODE : WlanScannerMode.NORMAL_WLAN_MODE);
                        }
                    }
                    // A scanner rejoins the active set only after its settings have been queued.
                    delegates.add(scanner);
                });
                this.adapterConfigurationWhenScanningIsRestored.clear();
            }
            updateScanProbeConfiguration();
            // getAndSet also clears the flag, so default channels are recomputed once per restore.
            if (this.activeScannersChangedWhileScanningWasDisabled.getAndSet(false)) {
                // the set of active scanners changed while scanning was disabled, so the default channels are set again
                setDefaultChannels();
            }
        }
        finally {
            // The nested finally makes endConfigurationChange and the pending flush run even if a
            // listener throws.
            try {
                updateSupport.stateUpdated();
            }
            finally {
                this.scannerConfigurationController.endConfigurationChange();
                this.scannerConfigurationController.ensureAllPendingConfigurationsAreApplied();
            }
        }
    }

    /**
     * A scanner held only in the stored map while scanning is off is not in delegates, so this
     * returns false for it.
     */
    public boolean isValid(final Scanner scanner) {
        if (scanner == null) {
            return false;
        }
        return delegates.contains(scanner) && scanner.isValid();
    }

    /**
     * Returns the backing set itself, not a copy, so callers see later changes.
     */
    public Set<Scanner> getScanners() {
        return delegates;
    }

    /**
     * While scanning is off, delegates is emptied by the forced deactivation, so the result then
     * comes from the stored map's keys.
     */
    public Set<Scanner> getScannersIgnoringScanningState() {
        final Set<Scanner> scanners = new HashSet<>();
        scanners.addAll(delegates);
        scanners.addAll(adapterConfigurationWhenScanningIsRestored.keySet());
        return scanners;
    }

    public Set<CardScanner> getCardScannersIgnoringScanningState() {
        final Set<CardScanner> cardScanners = new HashSet<>();
        cardScanners.addAll(delegates.stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .collect(Collectors.toList()));
        cardScanners.addAll(adapterConfigurationWhenScanningIsRestored.keySet().stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .collect(Collectors.toList()));
        return cardScanners;
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    /**
     * While scanning is off, only a placeholder configuration is stored. Otherwise a scanner that
     * is already active, or a card scanner when no slot is free, is ignored without notice. An
     * accepted card scanner is set active, switched to survey mode and given the default wait time
     * where supported. Next, card scanners with other chipsets are pruned. Finally the scanner is
     * added, and probe mode, channels and listeners are updated in that order.
     */
    public synchronized void activate(final Scanner scanner) {
        if (scanner == null) {
            return;
        }
        if (!applicationScanningState.getState()) {
            synchronized (this.adapterConfigurationWhenScanningIsRestored) {
                // while scanning is disabled, only a default configuration is stored to be applied on restore
                this.adapterConfigurationWhenScanningIsRestored.put(scanner, new ScannerConfiguration(Optional.of(Boolean.TRUE), Optional.of(DEFAULT_CHANNEL_WAIT_TIME_MS), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()));
            }
            updateSupport.stateUpdated();
            this.activeScannersChangedWhileScanningWasDisabled.set(true);
            return;
        }
        if (delegates.contains(scanner)) {
            return;
        }
        // Checked before chipset pruning, so with a limit of 2 and two active cards a third is
        // refused even if it would have replaced them.
        if (scanner instanceof CardScanner && !hasAvailableUsbSlot()) {
            return;
        }
        scannerConfigurationController.startConfigurationChange();
        try {
            scanner.activate();
            if (scanner instanceof CardScanner) {
                final ScanningInterface scanningInterface = ((CardScanner) scanner).getScanningInterface();
                scannerConfigurationController.setActive(scanningInterface, true);
                if (scanningInterface.canChangeSurveyMode()) {
                    scannerConfigurationController.setSurveyMode(scanningInterface, WlanScannerMode.SURVEY_MODE);
                }
                if (scanningInterface.canChangeChannelWaitTime()) {
                    scannerConfigurationController.setChannelWaitTime(scanningInterface, DEFAULT_CHANNEL_WAIT_TIME_MS);
                }
            }
            // The new scanner is not yet in delegates, so it is never compared with itself. For
            // example, adding an ESP2 card while a REALTEK card is active deactivates and removes
            // the REALTEK card.
            if (scanner instanceof CardScanner && !ALLOW_DIFFERENT_ADAPTERS) {
                final ScanningInterface scanningInterface = ((CardScanner) scanner).getScanningInterface();
                for (Scanner otherScanner : delegates) {
                    if (otherScanner instanceof CardScanner) {
                        final ScanningInterface otherScanningInterface = ((CardScanner) otherScanner).getScanningInterface();
                        if (!scanningInterface.getChipset().equals(otherScanningInterface.getChipset())) {
                            otherScanner.deactivate();
                            scannerConfigurationController.setActive(otherScanningInterface, false);
                            delegates.remove(otherScanner);
                        }
                    }
                }
            }
            delegates.add(scanner);
            // Probe mode depends on how many scanners support scan mode, so it must be recomputed
            // after the add; channels are then split across the new set.
            updateScanProbeConfiguration();
            if (scanner instanceof CardScanner) {
                setDefaultChannels();
            }
            updateSupport.stateUpdated();
        }
        finally {
            scannerConfigurationController.endConfigurationChange();
        }
    }

    /**
     * Goes through deactivateAll without force, so while scanning is off it only drops the scanner
     * from the stored map. A null scanner is skipped, but the updates in deactivateAll's finally
     * still run.
     */
    public synchronized void deactivate(final Scanner scanner) {
        deactivateAll(Collections.singleton(scanner), false);
    }

    /**
     * The finally block always recomputes probe mode and channels and notifies listeners, even if
     * deactivating one scanner throws. In the forced call made when scanning turns off,
     * updateScanProbeConfiguration returns early and setDefaultChannels finds no scanners, so both
     * do nothing.
     */
    private synchronized void deactivateAll(final Collection<Scanner> scanners, boolean force) {
        if (!force && !applicationScanningState.getState()) {
            synchronized (this.adapterConfigurationWhenScanningIsRestored) {
                scanners.forEach(scanner -> {
                    this.adapterConfigurationWhenScanningIsRestored.remove(scanner);
                });
            }
            updateSupport.stateUpdated();
            this.activeScannersChangedWhileScanningWasDisabled.set(true);
            return;
        }
        scannerConfigurationController.startConfigurationChange();
        try {
            scanners.forEach(scanner -> {
                if (scanner == null) {
                    return;
                }
                scanner.deactivate();
                if (scanner instanceof CardScanner) {
                    final ScanningInterface scanningInterface = ((CardScanner) scanner).getScanningInterface();
                    scannerConfigurationController.setActive(scanningInterface, false);
                    if (scanningInterface.canChangeSurveyMode()) {
                        scannerConfigurationController.setSurveyMode(scanningInterface, WlanScannerMode.NORMAL_WLAN_MODE);
                    }
                }
                delegates.remove(scanner);
            });
        }
        finally {
            try {
                updateScanProbeConfiguration();
                setDefaultChannels();
                updateSupport.stateUpdated();
            }
            finally {
                scannerConfigurationController.endConfigurationChange();
            }
        }
    }

    public int numberOfScanners() {
        return delegates.size();
    }

    /**
     * For example, with maxNumberOfNicAdapters 2 and two active card scanners, 2 < 2 is false and
     * no slot is free.
     */
    public boolean hasAvailableUsbSlot() {
        return getActiveCardScanners().size() < maxNumberOfNicAdapters;
    }

    /**
     * Splits the channels allowed by the selected regulatory domain among active card scanners
     * that can change scan channels, in delegates order. Without such scanners it returns before
     * starting a configuration change. In automatic mode every handle is recorded and channels are
     * divided by chipset or count. In manual mode only handles not seen before get the full ABG
     * set.
     */
    public synchronized void setDefaultChannels() {
        final List<CardScanner> activeScannersWithScanChannelSupport = getActiveScannersWithScanChannelSupport();

        if (activeScannersWithScanChannelSupport.size() == 0) {
            return;
        }

        final RegulatoryDomain regulatoryDomain = this.regulatoryDomainSelection.getSelection();
        // The BG and A sets are cut down to the channels the regulatory domain allows before any
        // split.
        final ChannelSet bChannels = ChannelSet.BG_CHANNELS.keep(regulatoryDomain.getAllAllowedChannels());
        final ChannelSet aChannels = ChannelSet.A_CHANNELS.keep(regulatoryDomain.getAllAllowedChannels());
        final List<Channel> bChannelsList = new ArrayList<>(bChannels.asCollection());
        final List<Channel> aChannelsList = new ArrayList<>(aChannels.asCollection());

        scannerConfigurationController.startConfigurationChange();

        try {
            if (this.automaticChannelConfigurationSelection.isAutomaticChannelConfigurationEnabled()) {
                for (final CardScanner scanner : activeScannersWithScanChannelSupport) {
                    defaultConfiguredScannerHandles.add(scanner.getScanningInterface().getHandle());
                }

                // The queue split is used when the first scanner is ESP2 (only index 0 is checked)
                // or when there are exactly two scanners, both REALTEK.
                if (!activeScannersWithScanChannelSupport.isEmpty() &&
                    (ChipSet.ESP2.equals(activeScannersWithScanChannelSupport.get(0).getScanningInterface().getChipset()) ||
                    activeScannersWithScanChannelSupport.size() == 2 &&
                        ChipSet.REALTEK.equals(activeScannersWithScanChannelSupport.get(0).getScanningInterface().getChipset()) &&
                        ChipSet.REALTEK.equals(activeScannersWithScanChannelSupport.get(1).getScanningInterface().getChipset()))) {

                    final Queue<Channel> channels;
                    if (ChipSet.ESP2.equals(activeScannersWithScanChannelSupport.get(0).getScanningInterface().getChipset())) {
                        // ESP2 alternates A and BG channels, so each chunk mixes bands; the
                        // two-REALTEK case lists BG then A, so the first scanner gets the BG
                        // channels first.
                        channels = orderChannelsForSidekick(bChannelsList, aChannelsList);
                    }
                    else {
                        channels = orderChannels(bChannelsList, aChannelsList);
                    }
                    // Rounded up so that every channel is handed out. For example, 37 channels and
                    // 2 scanners give ceil(18.5) = 19 per scanner: 19 and then 18.
                    final int elementsPerScanner = (int) Math.ceil(((double) channels.size()) / activeScannersWithScanChannelSupport.size());

                    final List<int[]> scannerChannels = new ArrayList<>();
                    for (int i = 0; i < activeScannersWithScanChannelSupport.size(); i++) {
                        // The min keeps poll from running past the end of the queue. For example,
                        // 4 channels among 5 scanners gives 1 per scanner, and the last scanner
                        // gets an empty array.
                        final int[] nextScannerChannels = new int[Math.min(elementsPerScanner, channels.size())];

                        for (int j = 0; j < nextScannerChannels.length; j++) {
                            nextScannerChannels[j] = channels.poll().getPrimaryNumber();
                        }

                        scannerChannels.add(nextScannerChannels);
                    }

                    // The arrays were built in the same order as the scanner list, so the iterator
                    // pairs each scanner with its own chunk.
                    final Iterator<int[]> scannerChannelIterator = scannerChannels.iterator();
                    for (final CardScanner activeCardScanner : activeScannersWithScanChannelSupport) {
                        final ScanningInterface scanningInterface = activeCardScanner.getScanningInterface();
                        scannerConfigurationController.setChannels(scanningInterface, scannerChannelIterator.next());
                    }

                }
                else {
                    // The split depends on how many scanners there are. One scanner gets all ABG
                    // channels. Two get BG and A. Three get BG plus A in halves. Four get BG in
                    // halves plus A in halves. Five or more get BG halves for the first two and A
                    // thirds for the next three; any scanner past the fifth gets no channels here.
                    // Zero cannot reach this point because of the early return.
                    switch (activeScannersWithScanChannelSupport.size()) {
                        case 1:
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(0).getScanningInterface(), ChannelSet.ABG_CHANNELS.keep(regulatoryDomain.getAllAllowedChannels()));
                            break;
                        case 2:
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(0).getScanningInterface(), bChannels);
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(1).getScanningInterface(), aChannels);
                            break;
                        case 3: {
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(0).getScanningInterface(), bChannels);
                            // For example, 25 A channels split into 2 give chunks of ceil(12.5) =
                            // 13 and 12.
                            final List<List<Channel>> aChannelLists = splitInto(aChannelsList, 2);
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(1).getScanningInterface(), new ChannelSet(aChannelLists.get(0)));
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(2).getScanningInterface(), new ChannelSet(aChannelLists.get(1)));
                        }
                        break;
                        case 4: {
                            // The partition size is rounded up, so 11 BG channels become chunks of
                            // 6 and 5.
                            final List<List<Channel>> bChannelLists = Lists.partition(bChannelsList, IntMath.divide(bChannelsList.size(), 2, RoundingMode.UP));
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(0).getScanningInterface(), new ChannelSet(bChannelLists.get(0)));
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(1).getScanningInterface(), new ChannelSet(bChannelLists.get(1)));
                            final List<List<Channel>> aChannelLists = splitInto(aChannelsList, 2);
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(2).getScanningInterface(), new ChannelSet(aChannelLists.get(0)));
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(3).getScanningInterface(), new ChannelSet(aChannelLists.get(1)));
                        }
                        break;
                        default: {
                            final List<List<Channel>> bChannelLists = Lists.partition(bChannelsList, IntMath.divide(bChannelsList.size(), 2, RoundingMode.UP));
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(0).getScanningInterface(), new ChannelSet(bChannelLists.get(0)));
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(1).getScanningInterface(), new ChannelSet(bChannelLists.get(1)));
                            // For example, 25 A channels split into 3 give a chunk size of 9, so
                            // the three scanners get 9, 9 and 7.
                            final List<List<Channel>> aChannelLists = splitInto(aChannelsList, 3);
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(2).getScanningInterface(), new ChannelSet(aChannelLists.get(0)));
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(3).getScanningInterface(), new ChannelSet(aChannelLists.get(1)));
                            scannerConfigurationController.setChannels(activeScannersWithScanChannelSupport.get(4).getScanningInterface(), new ChannelSet(aChannelLists.get(2)));
                        }
                        break;
                    }
                }
            }
            else {
                // Set.add returns true only the first time a handle is seen, so later calls leave
                // that scanner's channels unchanged.
                for (final CardScanner scanner : activeScannersWithScanChannelSupport) {
                    // "default" ABG channels if the scanner handle hasn't been used by this application before
                    if (defaultConfiguredScannerHandles.add(scanner.getScanningInterface().getHandle())) {
                        scannerConfigurationController.setChannels(scanner.getScanningInterface(), ChannelSet.ABG_CHANNELS.keep(regulatoryDomain.getAllAllowedChannels()));
                    }
                }
            }
        }
        finally {
            try {
                updateSupport.stateUpdated();
            }
            finally {
                scannerConfigurationController.endConfigurationChange();
            }
        }
    }

    /**
     * Splits into exactly the given number of parts, each rounded up in size; trailing parts may
     * be empty.
     */
    private static List<List<Channel>> splitInto(List<Channel> channels, int parts) {
        final List<List<Channel>> result = new ArrayList<>();
        final int size = IntMath.divide(channels.size(), parts, RoundingMode.UP);
        for (int i = 0; i < parts; i++) {
            result.add(channels.subList(Math.min(i * size, channels.size()), Math.min((i + 1) * size, channels.size())));
        }
        return result;
    }

    /**
     * All BG channels first, then all A channels, in list order; polling chunks from the front
     * gives earlier scanners the BG channels.
     */
    private Queue<Channel> orderChannels(List<Channel> b, List<Channel> a){
        final LinkedList<Channel> channels = new LinkedList<>();

        channels.addAll(b);
        channels.addAll(a);

        return channels;
    }

    /**
     * Takes one A channel then one BG channel per round until both lists run out, and appends the
     * rest of the longer list. For example, A = [a1, a2, a3] and B = [b1, b2] give a1, b1, a2, b2,
     * a3.
     */
    private Queue<Channel> orderChannelsForSidekick(List<Channel> b, List<Channel> a){
        int bIndex = 0, aIndex = 0;
        final LinkedList<Channel> channels = new LinkedList<>();

        while(bIndex < b.size() || aIndex < a.size()) {
            if (aIndex < a.size()) {
                channels.add(a.get(aIndex++));
            }
            if (bIndex < b.size()) {
                channels.add(b.get(bIndex++));
            }
        }
        return channels;
    }

    /**
     * Collected into a set; hasAvailableUsbSlot compares its size with the adapter limit.
     */
    public Collection<CardScanner> getActiveCardScanners() {
        return delegates.stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .collect(Collectors.toSet());
    }

    /**
     * Keeps delegates' insertion order, so index 0 is the earliest-added active card scanner that
     * can change channels; setDefaultChannels reads chipsets and assigns channel chunks by this
     * order.
     */
    public List<CardScanner> getActiveScannersWithScanChannelSupport() {
        return delegates.stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .filter(scanner -> scanner.getScanningInterface().canChangeScanChannels())
                .collect(Collectors.toList());
    }

    public List<CardScanner> getActiveScannersWithRegulatoryDomainSupport() {
        return delegates.stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .filter(scanner -> scanner.getScanningInterface().canChangeRegulatoryDomain())
                .collect(Collectors.toList());
    }

    public List<CardScanner> getActiveScannersWithSurveyModeSupport() {
        return delegates.stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .filter(scanner -> scanner.getScanningInterface().canChangeSurveyMode())
                .collect(Collectors.toList());
    }

    public List<CardScanner> getActiveScannersWithScanModeSupport() {
        return delegates.stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .filter(scanner -> scanner.getScanningInterface().canChangeScanMode())
                .collect(Collectors.toList());
    }

    public List<CardScanner> getCardScanners() {
        return delegates.stream()
                .filter(s -> s instanceof CardScanner)
                .map(CardScanner.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Returns the first active ELP scanner. If there is none, it returns a new ElpScanner built
     * with maxNumberOfElpAdapters, which is not added to delegates.
     */
    public ElpScanner getElpScanner() {
        for (final Scanner scanner : delegates) {
            if (scanner instanceof ElpScanner) {
                return (ElpScanner) scanner;
            }
        }
        return new ElpScanner(maxNumberOfElpAdapters);
    }

    /**
     * True if any active card scanner whose scanning unit has this MAC address is also valid;
     * scanners held only in the stored map are not checked.
     */
    public boolean isActiveUsbAdapter(final MACAddress macAddress) {
        return getCardScanners().parallelStream()
                .anyMatch(c -> c.getScanningInterface().getScanningUnit().getMacAddress().equals(macAddress) && c.isValid());
    }

    public UpdateSupport getUpdateSupport() {
        return updateSupport;
    }

    /**
     * Channels are recomputed at once, so a switch between automatic and manual mode takes effect
     * without a membership change.
     */
    public void setAutomaticChannelConfigurationSelection(final AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection) {
        this.automaticChannelConfigurationSelection = automaticChannelConfigurationSelection;

        setDefaultChannels();
    }

    /**
     * Does nothing while scanning is off. Scanners that support scan mode are set PASSIVE only if
     * probes are disabled and either a spectrum analyzer is connected or more than one such
     * scanner is active; otherwise they are set ACTIVE. For example, with disableProbes true, no
     * analyzers and one scanner the mode is ACTIVE, and adding a second scanner switches both to
     * PASSIVE.
     */
    private void updateScanProbeConfiguration() {
        if (!applicationScanningState.getState()) {
            return;
        }
        scannerConfigurationController.startConfigurationChange();
        try {
            final List<CardScanner> activeScannersWithScanModeSupport = getActiveScannersWithScanModeSupport();
            final boolean passiveScan = (connectedSpectrumAnalyzerCount.get() >= 1) || activeScannersWithScanModeSupport.size() > 1;
            if (disableProbes && passiveScan) {
                for (final CardScanner scanner : activeScannersWithScanModeSupport) {
                    scannerConfigurationController.setScanMode(scanner.getScanningInterface(), WlanScannerProbeMode.PASSIVE);
                }
            }
            else {
                for (final CardScanner scanner : activeScannersWithScanModeSupport) {
                    scannerConfigurationController.setScanMode(scanner.getScanningInterface(), WlanScannerProbeMode.ACTIVE);
                }
            }
        }
        finally {
            scannerConfigurationController.endConfigurationChange();
        }
    }

    public ScannerConfigurationController getScannerConfigurationController() {
        return this.scannerConfigurationController;
    }
}
