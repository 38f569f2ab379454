/*
 * Tracks which WiFi scanners are active and sends their settings through the configuration
 * controller when scanning is switched on or off, when scanners are added or removed, and when the
 * regulatory domain changes. When the application scanning state turns off, it fetches and stores
 * each active card scanner's current configuration, then deactivates all scanners. When scanning
 * turns on, it replays the stored configurations and the scanners become active again. While
 * scanning is off, activate and deactivate only edit the stored map. Controller updates are
 * wrapped in paired startConfigurationChange/endConfigurationChange calls, nested where methods
 * call each other, and update listeners are notified after activation changes.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.ui.device.ChannelConfigurationController;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvailableScanners {

    private static final Logger LOGGER = LoggerFactory.getLogger(AvailableScanners.class);

    /**
     * Read from the allow-different-adapters system property. Boolean.getBoolean yields true only
     * when the property is "true" in any case. When it is false, activating an adapter deactivates
     * active cards that have another chipset.
     */
    private static final boolean ALLOW_DIFFERENT_ADAPTERS = Boolean.getBoolean("allow-different-adapters");
    /**
     * Limit checked by hasAvailableUsbSlot. It is read from the max_usb_adapters system property
     * and is 4 when that property is absent or not an integer.
     */
    private static final int MAX_NUMBER_OF_NIC_ADAPTERS = Integer.getInteger("max_usb_adapters", 4);

    /**
     * Channel wait time in milliseconds, given to a newly activated scanner that reports it can
     * change its scan time.
     */
    private static final int DEFAULT_CHANNEL_WAIT_TIME_MS = 105;

    final ScannerConfigurationController scannerConfigurationController;

    private final RegulatoryDomainSelection regulatoryDomainSelection;

    /**
     * Currently active scanners. The set is copy-on-write, so each iteration works on a snapshot
     * and may add or remove entries mid-loop, as activate does when it drops adapters of another
     * chipset.
     */
    private final CopyOnWriteArraySet<Scanner> activeScanners = new CopyOnWriteArraySet<>();

    private final UpdateSupport updateSupport = new UpdateSupport();
    private final boolean disableProbes;
    private final ApplicationScanningState applicationScanningState;
    /**
     * Configurations to replay when scanning is re-enabled, keyed by scanner. The map is filled
     * when scanning turns off and is edited by activate and deactivate while scanning stays off.
     * Writers synchronize on the map itself.
     */
    private final Map<Scanner, ScannerConfiguration> adapterConfigurationWhenScanningIsRestored = new HashMap<>();
    /**
     * Set to false when scanning is turned off, and to true whenever activate or deactivate edits
     * the stored configurations while scanning is off.
     */
    private final AtomicBoolean activeScannersChangedWhileScanningWasDisabled = new AtomicBoolean(false);
    private final ChannelConfigurationController channelConfigurationController;
    /**
     * Cleared when scanning stops. When scanning restarts it is set to true only if some scanner
     * is active again and the Sidekick is not connected.
     */
    private final BooleanProperty shouldShowLegacyAdapterWarning;

    public AvailableScanners(ScannerConfigurationController scannerConfigurationController,
                             RegulatoryDomainSelection regulatoryDomainSelection,
                             ApplicationScanningState applicationScanningState, boolean disableProbes,
                             BooleanProperty shouldShowLegacyAdapterWarning, DefaultWindow screen) {
        this.scannerConfigurationController = scannerConfigurationController;
        this.applicationScanningState = applicationScanningState;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.disableProbes = disableProbes;
        this.shouldShowLegacyAdapterWarning = shouldShowLegacyAdapterWarning;
        this.channelConfigurationController = new ChannelConfigurationController(screen, regulatoryDomainSelection,
                                                                                 scannerConfigurationController);
        if (ALLOW_DIFFERENT_ADAPTERS) {
            LOGGER.info("Usage of multiple different adapters enabled manually");
        }
        // Every regulatory domain change re-applies the domain and recomputes channels for active
        // scanners, without touching probe modes.
        this.regulatoryDomainSelection.addListener(
            regulatoryDomain -> AvailableScanners.this.updateChannelsAfterRegulatoryDomainChange());
        this.applicationScanningState.addStateListener(this::applicationScanningStateChanged);
        // Applies the current scanning state once at construction. No scanner is active yet, so
        // the disabled path stores an empty map and the enabled path replays nothing.
        applicationScanningStateChanged();
    }

    /**
     * Applies scanning state changes on to the active scanners.
     * In scanning disabled stops the scanners if needed and stores all the configurations,
     * and in scanning enabled state restores all configurations.
     */
    private void applicationScanningStateChanged() {
        if (!applicationScanningState.getState()) {
            // Must run before deactivateAll below, which marks card scanners inactive and empties
            // activeScanners; fetching afterwards would find nothing to save.
            Map<Scanner,ScannerConfiguration> configurations = fetchCurrentConfigurationForActiveScannersBlocking();
            LOGGER.debug("Storing configurations for " + configurations.size() + " active WiFi scanners before deactivating them");
            synchronized (adapterConfigurationWhenScanningIsRestored) {
                adapterConfigurationWhenScanningIsRestored.clear();
                adapterConfigurationWhenScanningIsRestored.putAll(configurations);
            }
            // Reset here so the flag reflects only edits made during this disabled period.
            activeScannersChangedWhileScanningWasDisabled.set(false);
            // Passes true so the scanners really are deactivated. With false, deactivateAll would
            // see that scanning is off and only edit the stored map.
            deactivateAll(activeScanners, true);
            shouldShowLegacyAdapterWarning.set(false);
        } else {
            // Reactivate ALL previously active scanners with same settings
            restoreConfiguration();
            if (!activeScanners.isEmpty()) {
                shouldShowLegacyAdapterWarning.set(!Sidekick.SIDEKICK.isConnected());
            }
        }
    }

    /**
     * Maps every active scanner to a configuration and blocks until the controller has delivered
     * each card scanner's configuration; non-card scanners stay mapped to
     * ScannerConfiguration.UNKNOWN. For example, three active scanners of which two are cards give
     * a latch of 2. The method returns once both callbacks have run, or throws after one minute.
     * With no card scanners the latch starts at 0 and await returns at once.
     */
    private Map<Scanner, ScannerConfiguration> fetchCurrentConfigurationForActiveScannersBlocking() {
        Map<Scanner, ScannerConfiguration> configurations = new HashMap<>();
        activeScanners.forEach(scanner -> configurations.put(scanner, ScannerConfiguration.UNKNOWN));
        List<CardScanner> activeCardScanners = activeScanners.stream().filter(scanner -> scanner instanceof CardScanner)
                                               .map(CardScanner.class::cast).collect(Collectors.toList());
        CountDownLatch latch = new CountDownLatch(activeCardScanners.size());
        activeCardScanners.forEach(scanner -> {
            scannerConfigurationController.getScannerConfigurationFor(scanner, configuration -> {
                ScannerConfiguration configurationNow = configuration.copy();
                // Marks the stored configuration active so that restoreConfiguration later sets
                // the scanner active again and chooses survey mode.
                configurationNow.setActive(true);
                configurations.put(scanner, configurationNow);
                latch.countDown();
            });
        });
        try {
            // A one-minute timeout and an interruption both surface as RuntimeException, instead
            // of returning while some card configurations are still missing.
            if (!latch.await(1, TimeUnit.MINUTES)) {
                throw new RuntimeException("Timed out while waiting for scanner configuration");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting for scanner configuration", e);
        }
        return configurations;
    }

    /**
     * Restores all saved scanner configurations to active scanners
     */
    private void restoreConfiguration() {
        scannerConfigurationController.startConfigurationChange();
        try {
            synchronized (adapterConfigurationWhenScanningIsRestored) {
                LOGGER.debug("Reactivating and restoring configuration for " + adapterConfigurationWhenScanningIsRestored.size() + " inactive WiFi scanners");
                adapterConfigurationWhenScanningIsRestored.forEach((scanner, configuration) -> {
                    // Scanners that report invalid are not restored, and the clear below then
                    // discards their saved configuration.
                    if (!scanner.isValid()) {
                        return;
                    }
                    scanner.activate();
                    if (scanner instanceof CardScanner) {
                        final CardScanner cardScanner = (CardScanner)scanner;
                        // Settings are replayed only when the saved configuration recorded them.
                        // Channel wait time and channels also require the matching card
                        // capability.
                        if (configuration.isActiveSet()) {
                            scannerConfigurationController.setActive(cardScanner, configuration.isActive());
                        }
                        if (configuration.isChannelWaitTimeSet() && cardScanner.canChangeChannelWaitTime()) {
                            scannerConfigurationController.setChannelWaitTime(cardScanner, configuration.getChannelWaitTime());
                        }
                        // Uses the current regulatory domain selection rather than a saved one, so
                        // a domain changed while scanning was off takes effect.
                        if (cardScanner.canChangeRegulatoryDomain()) {
                            scannerConfigurationController
                                .setRegulatoryDomain(cardScanner, regulatoryDomainSelection.getSelection());
                        }
                        if (cardScanner.canChangeSurveyMode()) {
                            // Survey mode follows the saved active flag: true gives SURVEY_MODE,
                            // and anything else gives NORMAL_WLAN_MODE.
                            scannerConfigurationController
                                .setSurveyMode(cardScanner, configuration.isActive() ?
                                                            WlanScannerMode.SURVEY_MODE :
                                                            WlanScannerMode.NORMAL_WLAN_MODE);
                        }
                        if (cardScanner.canChangeScanChannels() && configuration.isChannelsSet()) {
                            scannerConfigurationController.setChannels(cardScanner, configuration.getChannels());
                        }
                    }
                    // Every valid saved scanner is added back, including non-card scanners, which
                    // are only activated.
                    activeScanners.add(scanner);
                });
                adapterConfigurationWhenScanningIsRestored.clear();
            }
            // Recomputes channels across all scanners that are now active, and also updates probe
            // modes because scanning is on again.
            configureActiveScannersWithCurrentChannels(true);
        } finally {
            try {
                // In the nested finally blocks, listeners are notified first, then the
                // configuration change is closed and pending configurations are applied, even if
                // the restore threw.
                updateSupport.stateUpdated();
            } finally {
                scannerConfigurationController.endConfigurationChange();
                scannerConfigurationController.ensureAllPendingConfigurationsAreApplied();
            }
        }
    }

    public boolean isActiveAndValid(final Scanner scanner) {
        if (scanner == null) {
            return false;
        }
        return activeScanners.contains(scanner) && scanner.isValid();
    }

    /**
     * Returns the live set itself, so callers see later activations and deactivations.
     */
    public Set<Scanner> getActiveScanners() {
        return activeScanners;
    }

    /**
     * Returns all the card scanners that are either active, or stored to be restored when scanning is enabled again
     *
     * @return card scanners
     */
    public Set<CardScanner> getCardScannersIgnoringScanningState() {
        // Union of the active card scanners and the card scanners awaiting restore. The HashSet
        // collapses a scanner that appears in both.
        Set<CardScanner> allScanners = new HashSet<>();
        allScanners.addAll(activeScanners.stream().filter(scanner -> scanner instanceof CardScanner)
                               .map(CardScanner.class::cast).collect(Collectors.toList()));
        allScanners.addAll(adapterConfigurationWhenScanningIsRestored.keySet().stream()
                               .filter(scanner -> scanner instanceof CardScanner)
                               .map(CardScanner.class::cast).collect(Collectors.toList()));
        return allScanners;
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    /**
     * When scanning is off, records a channel configuration for restore instead of changing the
     * scanner. When scanning is on, activates a scanner that is not already active and sets its
     * survey mode and wait time where the card supports them. Unless ALLOW_DIFFERENT_ADAPTERS is
     * set, it also deactivates active cards of another chipset. A scanner that is already active
     * while scanning is on is left unchanged.
     */
    public synchronized void activate(CardScanner scanner) {
        // Runs before either branch so the channel configuration controller has an entry for this
        // scanner to build from.
        channelConfigurationController.ensureConfigurationExists(Collections.singleton(scanner));
        if (!applicationScanningState.getState()) {
            synchronized(adapterConfigurationWhenScanningIsRestored) {
                final ScannerChannelConfigurationBuilder configurationBuilder
                        = channelConfigurationController.getConfigurationBuilder(Collections.singleton(scanner));
                Map<CardScanner, int[]> configuredChannels = configurationBuilder.build();
                // Iterates the builder's scanners, which may be more than the one passed in, and
                // stores each with its built channels and the current regulatory domain.
                for (CardScanner cardScanner : configurationBuilder.getScanners()) {
                    adapterConfigurationWhenScanningIsRestored.put(cardScanner,
                        new ScannerConfiguration(Optional.of(configuredChannels.get(cardScanner)),
                            regulatoryDomainSelection.getSelection()));
                }
            }
            updateSupport.stateUpdated();
            activeScannersChangedWhileScanningWasDisabled.set(true);
        } else if (!activeScanners.contains(scanner)) {
            scannerConfigurationController.startConfigurationChange();
            try {
                scanner.activate();
                scannerConfigurationController.setActive(scanner, true);
                if (scanner.canChangeSurveyMode()) {
                    scannerConfigurationController.setSurveyMode(scanner, WlanScannerMode.SURVEY_MODE);
                }
                if (scanner.canChangeChannelWaitTime()) {
                    scannerConfigurationController.setChannelWaitTime(scanner, DEFAULT_CHANNEL_WAIT_TIME_MS);
                }
                if (!ALLOW_DIFFERENT_ADAPTERS) {
                    // Deactivate active adapters whose chipset differs from the newly activated one
                    for (Scanner activeScanner : activeScanners) {
                        if (activeScanner instanceof CardScanner) {
                            CardScanner cardScanner = (CardScanner)activeScanner;
                            // Chipsets are compared with equals. For example, activating a card
                            // whose chipset differs from both of two active cards deactivates
                            // both, and non-card scanners are kept. The new scanner is not in
                            // activeScanners yet, so it is never compared with itself.
                            if (!scanner.getChipset().equals(cardScanner.getChipset())) {
                                activeScanner.deactivate();
                                scannerConfigurationController.setActive((CardScanner) activeScanner, false);
                                activeScanners.remove(activeScanner);
                            }
                        }
                    }
                }
                activeScanners.add(scanner);
                // Computes channels for the new scanner alone, while probe modes are updated for
                // every active card that supports them.
                configureDeviceWithCurrentChannels(Collections.singleton(scanner), true);
                updateSupport.stateUpdated();
            } finally {
                scannerConfigurationController.endConfigurationChange();
            }
        }
    }

    public synchronized void deactivate(Scanner scanner) {
        deactivateAll(Collections.singleton(scanner), false);
    }

    /**
     * Passing true for ignoreApplicationScanningState forces real deactivation even while scanning
     * is off, which the scanning-state listener relies on. Otherwise, while scanning is off, the
     * scanners are only dropped from the restore map, so they stay inactive when scanning resumes.
     */
    private synchronized void deactivateAll(Collection<Scanner> scanners, boolean ignoreApplicationScanningState) {
        if (!ignoreApplicationScanningState && !applicationScanningState.getState()) {
            synchronized(adapterConfigurationWhenScanningIsRestored) {
                scanners.forEach(scanner -> adapterConfigurationWhenScanningIsRestored.remove(scanner));
            }
            updateSupport.stateUpdated();
            activeScannersChangedWhileScanningWasDisabled.set(true);
        } else {
            scannerConfigurationController.startConfigurationChange();
            try {
                scanners.forEach(scanner -> {
                    // Null entries are skipped, so deactivate(null) while scanning is on only
                    // triggers the channel recompute and the notification.
                    if (scanner != null) {
                        scanner.deactivate();
                        if (scanner instanceof CardScanner) {
                            final CardScanner cardScanner = (CardScanner)scanner;
                            scannerConfigurationController.setActive(cardScanner, false);
                            if (cardScanner.canChangeSurveyMode()) {
                                scannerConfigurationController
                                    .setSurveyMode(cardScanner, WlanScannerMode.NORMAL_WLAN_MODE);
                            }
                        }
                        activeScanners.remove(scanner);
                    }
                });
            } finally {
                try {
                    // Runs even if a deactivation threw, so the remaining active scanners get
                    // recomputed channels and listeners hear of the change.
                    configureActiveScannersWithCurrentChannels(true);
                    updateSupport.stateUpdated();
                } finally {
                    scannerConfigurationController.endConfigurationChange();
                }
            }
        }
    }

    /**
     * Updates the channel list configured for all active scanners, used when regulatory domain changes.
     */
    public void updateChannelsAfterRegulatoryDomainChange() {
        // Exceptions from either step are logged at debug level and swallowed, so the regulatory
        // domain listener never receives them.
        scannerConfigurationController.startConfigurationChange();
        try {
            ensureCorrectRegulatoryDomainForAllScanners();
            configureActiveScannersWithCurrentChannels(false);
        } catch (Exception e) {
            LOGGER.debug("channel configuring update failed after regulatory domain change.");
        } finally {
            scannerConfigurationController.endConfigurationChange();
        }
    }

    public synchronized void ensureCorrectRegulatoryDomainForAllScanners() {
        final RegulatoryDomain selection = regulatoryDomainSelection.getSelection();
        // An "other" selection is not pushed to the scanners, which keep their current domain.
        if (selection.isOther()) {
            return;
        }
        scannerConfigurationController.startConfigurationChange();
        try {
            List<CardScanner> domainSupportingScanners = getActiveScannersWithRegulatoryDomainSupport();
            for (CardScanner scanner : domainSupportingScanners) {
                // The visitor acts only on CardScanner and checks the capability again. Any
                // exception is caught outside the loop, so it skips the remaining scanners and is
                // only logged.
                scanner.accept(new BaseScannerVisitor() {
                    @Override
                    public void visit(CardScanner scanner) {
                        if (scanner.canChangeRegulatoryDomain()) {
                            scannerConfigurationController.setRegulatoryDomain(scanner, selection);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LOGGER.debug("configuring regulatory domain failed for supporting scanners.");
        } finally {
            scannerConfigurationController.endConfigurationChange();
        }
    }

    public int numberOfActiveScanners() {
        return activeScanners.size();
    }

    /**
     * With the default limit of 4, three active card scanners give 3 < 4, which is true, and four
     * give false. Non-card scanners do not count.
     */
    public boolean hasAvailableUsbSlot() {
        return getActiveCardScanners().size() < MAX_NUMBER_OF_NIC_ADAPTERS;
    }

    private void configureActiveScannersWithCurrentChannels(boolean updateProbes) {
        configureDeviceWithCurrentChannels(getActiveScannersWithScanChannelSupport(), updateProbes);
    }

    /**
     * Updates probe modes first when requested. An empty collection skips channel building.
     * Otherwise the builder maps each card to its channel array, each entry goes to setChannels,
     * and failures are logged and swallowed.
     */
    private synchronized void configureDeviceWithCurrentChannels(Collection<CardScanner> scanners, boolean updateProbes) {
        if (updateProbes) {
            updateScanProbeConfiguration();
        }
        if (!scanners.isEmpty()) {
            final ScannerChannelConfigurationBuilder configurationBuilder
                    = channelConfigurationController.getConfigurationBuilder(scanners);
            Map<CardScanner, int[]> configurations = configurationBuilder.build();
            scannerConfigurationController.startConfigurationChange();
            try {
                configurations.forEach(scannerConfigurationController::setChannels);
            } catch (Exception e) {
                LOGGER.debug("configuring channels failed for " + scanners.size() + " scanners.");
            } finally {
                scannerConfigurationController.endConfigurationChange();
            }
        }
    }

    /**
     * Converts each channel to its primary frequency in MHz, keeping the input order and any
     * duplicates.
     */
    public static List<Integer> channelsToFrequencies(Collection<Channel> channels) {
        return channels.stream()
            .map(channel -> channel.getPrimaryFrequency().toMegaHertz())
            .collect(Collectors.toList());
    }

    public Collection<CardScanner> getActiveCardScanners() {
        return activeScanners.stream()
            .filter(scanner -> scanner instanceof CardScanner)
            .map(CardScanner.class::cast)
            .collect(Collectors.toSet());
    }

    public List<CardScanner> getActiveScannersWithScanChannelSupport() {
        return activeScanners.stream()
            .filter(scanner -> scanner instanceof CardScanner)
            .map(CardScanner.class::cast)
            .filter(CardScanner::canChangeScanChannels)
            .collect(Collectors.toList());
    }

    public List<CardScanner> getActiveScannersWithRegulatoryDomainSupport() {
        return activeScanners.stream()
            .filter(scanner -> scanner instanceof CardScanner)
            .map(CardScanner.class::cast)
            .filter(CardScanner::canChangeRegulatoryDomain)
            .collect(Collectors.toList());
    }

    public List<CardScanner> getActiveScannersWithSurveyModeSupport() {
        return activeScanners.stream()
                .filter(scanner -> scanner instanceof CardScanner)
                .map(CardScanner.class::cast)
                .filter(CardScanner::canChangeSurveyMode)
                .collect(Collectors.toList());
    }

    private List<CardScanner> getActiveScannersWithScanModeSupport() {
        return activeScanners.stream()
            .filter(scanner -> scanner instanceof CardScanner)
            .map(CardScanner.class::cast)
            .filter(CardScanner::canChangeScanMode)
            .collect(Collectors.toList());
    }

    public List<CardScanner> getCardScanners() {
        return activeScanners.stream()
            .filter(scanner -> scanner instanceof CardScanner)
            .map(CardScanner.class::cast)
            .collect(Collectors.toList());
    }

    public boolean isActiveUsbAdapter(MACAddress adapterMACAddress) {
        List<CardScanner> cardScanners = getCardScanners();
        // True when some active card scanner has the given MAC address and is still valid.
        return cardScanners.parallelStream()
            .anyMatch(scanner -> scanner.getScanningUnit().getMacAddress().equals(adapterMACAddress)
                                     && scanner.isValid());
    }

    private void updateScanProbeConfiguration() {
        // Probe modes are left alone while scanning is off. restoreConfiguration applies them
        // again through configureActiveScannersWithCurrentChannels(true) once scanning is on.
        if (!applicationScanningState.getState()) {
            return;
        }
        scannerConfigurationController.startConfigurationChange();
        try {
            setProbeModes();
        }  finally {
            scannerConfigurationController.endConfigurationChange();
        }
    }

    private void setProbeModes() {
        List<CardScanner> modeSupportingScanners = getActiveScannersWithScanModeSupport();
        // disableProbes is fixed at construction: true gives PASSIVE and false gives ACTIVE. The
        // mode is applied to each active card that can change its scan type.
        WlanScannerProbeMode probeMode = disableProbes ? WlanScannerProbeMode.PASSIVE : WlanScannerProbeMode.ACTIVE;
        for (CardScanner scanner : modeSupportingScanners) {
            scannerConfigurationController.setScanProbeMode(scanner, probeMode);
        }
    }

    public ScannerConfigurationController getScannerConfigurationController() {
        return scannerConfigurationController;
    }

    public ChannelConfigurationController getChannelConfigurationController() {
        return channelConfigurationController;
    }

}
