/*
 * Keeps one channel configuration builder per Sidekick device and shows a JavaFX dialog for
 * choosing scan channels, either for one band of a Sidekick device or for the legacy bands of a
 * single older scanner. ensureConfigurationExists must run for a Sidekick before its other
 * per-device methods, because they look up map entries directly. The dialog path runs in order:
 * createComponents once, fill the shared VBox with a grid, let the user toggle channels, then
 * Apply reads the grids, writes the result into a builder and pushes it to the
 * ScannerConfigurationController. For Sidekicks the per-device UpdateSupport is then fired. A
 * single UpdateSupport shared with the grids keeps the Apply button disabled while the current
 * grid has no channel selected.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ScannerChannelConfigurationBuilder;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.device.channels.ChannelSelectionFiveGrid;
import com.sellenia.sitesurvey.ui.device.channels.ChannelSelectionGrid;
import com.sellenia.sitesurvey.ui.device.channels.ChannelSelectionSixGrid;
import com.sellenia.sitesurvey.ui.device.channels.ChannelSelectionTwoPointFourGrid;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class ChannelConfigurationController {
    
    /**
     * Both prefixes are resolved once, when the class is initialised, so they keep the locale that
     * was active then.
     */
    private static final String DIALOG_TITLE_PREFIX = Messages.getString("ChannelConfigurationView.DialogTitle") + ": ";
    private static final String REGULATORY_DOMAIN_PREFIX = Messages.getString("DeviceChannelConfigurationView.RegulatoryDomain");
    public static final String CONFIGURATION_VIEWS_STYLESHEET = "device-configuration-view.css";
    
    // Map and update support:
    private final Map<SidekickDeviceInformation, ScannerChannelConfigurationBuilder> sidekickInformationToChannelConfigurationMap = new HashMap<>();
    /**
     * Holds the same keys as the builder map, because ensureConfigurationExists fills both.
     * Nothing here removes entries, so the listener methods dereference get() directly and would
     * throw NullPointerException for a device that was never ensured.
     */
    private final Map<SidekickDeviceInformation, UpdateSupport> sidekickToConfigurationChangedUpdateSupportMap = new HashMap<>();
    /**
     * Passed to all three grids at construction. Every stateUpdated call re-runs the listener
     * added in createComponents, which recomputes whether Apply is disabled.
     */
    private final UpdateSupport channelsNoneSelectedUpdateSupport = new UpdateSupport();
    
    // Model and other stuff:
    private final WindowContext parent;
    private final ScannerConfigurationController configurationController;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    
    // UI:
    private ContextDialog<Object> dialog;
    private ScrollPane contentPane;
    private Label regulatoryDomainLabel;
    private Button applyButton;
    private VBox channelSelectionGridBox;
    private ChannelSelectionTwoPointFourGrid channelSelectionTwoPointFour;
    private ChannelSelectionFiveGrid channelSelectionFive;
    private ChannelSelectionSixGrid channelSelectionSix;
    /**
     * Set only by the Sidekick dialog; stays null for the legacy dialog and after closeDialog, and
     * a null value leaves Apply enabled.
     */
    private ChannelSelectionGrid currentChannelSelectionGrid;
    
    public ChannelConfigurationController(WindowContext parent, RegulatoryDomainSelection regulatoryDomainSelection, ScannerConfigurationController configurationController) {
        this.parent = parent;
        this.configurationController = configurationController;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
    }
    
    /**
     * Make sure sidekick configuration exists in map.
     */
    public ScannerChannelConfigurationBuilder ensureConfigurationExists(Collection<CardScanner> scanners) {
        // A single scanner with Sidekick information qualifies the whole collection. The map key
        // comes from whichever scanner findAny returns, so callers pass scanners of one Sidekick
        // device. Non-Sidekick scanners get a fresh builder that is not cached.
        if (isSidekickDevice(scanners)) {
            return ensureConfigurationExists(scanners, (SidekickDeviceInformation) scanners.stream().findAny().get().getScanDeviceInformation().get());
        } else {
            return getDefaultBuilder(scanners);
        }
    }
    
    /**
     * Make sure sidekick configuration exists in map.
     */
    public ScannerChannelConfigurationBuilder ensureConfigurationExists(Collection<CardScanner> scanners, SidekickDeviceInformation sidekickDeviceInformation) {
        // The builder is created only on the first call, so later calls keep the user's choices
        // and the band set chosen then. For example, if the first scanners lack 6 GHz,
        // useAllChannels gets the legacy bands, and a later 6 GHz capable scanner does not change
        // that.
        ScannerChannelConfigurationBuilder configurationBuilder = sidekickInformationToChannelConfigurationMap.computeIfAbsent(sidekickDeviceInformation, info ->
            new ScannerChannelConfigurationBuilder(regulatoryDomainSelection)
                .useAllChannels(getSupportedFrequencyBands(scanners))
                .useDefaultConfiguration(true));
        // Creates the notifier that addConfigurationChangedListener and
        // configureScannersWithCurrentConfiguration rely on.
        sidekickToConfigurationChangedUpdateSupportMap.computeIfAbsent(sidekickDeviceInformation, key -> new UpdateSupport());
        
        // Make sure the latest scanners are known:
        return configurationBuilder.addScanners(scanners);
    }

    private Set<FrequencyBand> getSupportedFrequencyBands(Collection<CardScanner> scanners) {
        // One 6 GHz capable scanner is enough to use the full band set for the whole collection.
        return scanners.stream().anyMatch(CardScanner::canScan6Gig) ? FrequencyBand.KNOWN_VALUES : FrequencyBand.KNOWN_LEGACY_VALUES;
    }
    
    /**
     * @return Map of the form: { Scanner |-> channels }
     */
    public Map<CardScanner, int[]> getCurrentConfiguration(SidekickDevice sidekick) {
        // Builds the scanner-to-channels map from the cached builder; there is no builder for a
        // device that was never passed to ensureConfigurationExists.
        return getConfigurationBuilder(sidekick).build();
    }
    
    /**
     * @return ChannelSet configured for the Sidekick device with the indicated band
     */
    public ChannelSet getCurrentConfigurationChannels(SidekickDevice sidekick, FrequencyBand band) {
        // If there is a user configuration, return its channels for the band:
        if (!isDefaultConfiguration(sidekick)) {
            // With a user configuration, the builder's stored selection for the band is returned
            // unchanged.
            return getConfigurationBuilder(sidekick).getBandUserSelectedChannels(band);
        }
        
        // Otherwise, return the regulatory domain allowed channels of the band, without 6 GHz non-PSC channels:
        return getRegulatoryDomainAllowedBandChannelSet(band).minus(ChannelSet.SIX_GHZ_NON_PSC_CHANNELS);
    }

    public ChannelSet getRegulatoryDomainAllowedBandChannelSet(FrequencyBand band) {
        // The selection is read on every call, so a change of regulatory domain applies on the
        // next call without rebuilding anything. keep narrows the band's channels to the domain's
        // allowed 20 MHz channels.
        return ScannerChannelConfigurationBuilder.getBandChannelSet(band, true).keep(regulatoryDomainSelection.getSelection().getAllowed20MHzChannels());
    }
    
    public ScannerChannelConfigurationBuilder getConfigurationBuilder(Collection<CardScanner> scanners) {
        return isSidekickDevice(scanners) ?
            getConfigurationBuilder((SidekickDeviceInformation) scanners.stream().findAny().get().getScanDeviceInformation().get()) :
            getDefaultBuilder(scanners);
    }
    
    private boolean isSidekickDevice(Collection<CardScanner> scanners) {
        // Any present scan device information is cast to SidekickDeviceInformation; another type
        // would throw ClassCastException here.
        return scanners.stream().anyMatch(scanner -> scanner.getScanDeviceInformation().isPresent() && ((SidekickDeviceInformation) scanner.getScanDeviceInformation().get()).isAnySidekickDevice());
    }

    private ScannerChannelConfigurationBuilder getDefaultBuilder(Collection<CardScanner> scanners) {
        // Unlike the cached Sidekick builder, this one uses enableFrequencyBands rather than
        // useAllChannels and is rebuilt on each call, so nothing a user selects is kept in it.
        return new ScannerChannelConfigurationBuilder(regulatoryDomainSelection)
            .scanners(scanners)
            .enableFrequencyBands(getSupportedFrequencyBands(scanners))
            .useDefaultConfiguration(true);
    }
    
    private ScannerChannelConfigurationBuilder getConfigurationBuilder(SidekickDevice sidekick) {
        return getConfigurationBuilder(sidekick.getInformation());
    }
    
    private ScannerChannelConfigurationBuilder getConfigurationBuilder(SidekickDeviceInformation sidekickDeviceInformation) {
        // Returns null for a device with no map entry; every caller dereferences the result
        // without a check.
        return sidekickInformationToChannelConfigurationMap.get(sidekickDeviceInformation);
    }

    /**
     * Each toggle pushes the configuration to the scanners at once and notifies that device's
     * listeners.
     */
    public void enableDefaultConfiguration(SidekickDevice sidekick, boolean enabled) {
        getConfigurationBuilder(sidekick).useDefaultConfiguration(enabled);
        configureScannersWithCurrentConfiguration(sidekick);
    }
    
    public boolean isDefaultConfiguration(SidekickDevice sidekick) {
        return getConfigurationBuilder(sidekick).isDefaultConfiguration();
    }
    
    public void enableFrequencyBand(SidekickDevice sidekick, FrequencyBand band, boolean enabled) {
        // Calls the builder's disableFrequencyBand when switching off, rather than clearing the
        // stored channels.
        if (enabled) getConfigurationBuilder(sidekick).enableFrequencyBand(band); else getConfigurationBuilder(sidekick).disableFrequencyBand(band);
        configureScannersWithCurrentConfiguration(sidekick);
    }
    
    /**
     * Create and show the channel configuration view for the indicated Sidekick device and FrequencyBand.
     * The channel configuration view is shown as an overlay window. Once the user clicks Apply, the selected channels
     * are applied to the scanning units, and the dialog is closed.
     */
    public void showChannelConfigurationView(SidekickDevice sidekick, FrequencyBand band) {
        // The content pane, grids and label are created once and reused; each call builds a new
        // ContextDialog around the same pane.
        if (contentPane == null) {
            createComponents();
        }

        // Update the channel selection content for the new device and band:
        updateContentComponents(sidekick, band);
        
        // The Apply lambda captures this device and band, so it applies to what the dialog was
        // opened for. Cancel and the close action both run closeDialog, which empties the grid box
        // before the next show adds to it again.
        dialog = new ContextDialogBuilder(parent)
            .setDialogTitle(DIALOG_TITLE_PREFIX + sidekick.getDisplayName() + " " + band.describe())
            .setContentNode(contentPane)
            .setCssStyles(getClass().getResource(CONFIGURATION_VIEWS_STYLESHEET).toExternalForm())
            .setRightButtonText(Messages.getString("DeviceChannelConfigurationView.Apply"))
            .setRightButtonAction(() -> applyChannelsFromDialog(sidekick, band))
            .setLeftButtonText(Messages.getString("DeviceChannelConfigurationView.Cancel"))
            .setLeftButtonAction(this::closeDialog)
            .setCloseDialogAction(this::closeDialog)
            .build();
        
        // Replaced on every show so that the listener disables the button of the dialog currently
        // open.
        applyButton = dialog.getParentController().getRightButton();
        // Fired once before showing so that the Apply state matches the toggles just loaded; this
        // relies on the listener that createComponents registered.
        channelsNoneSelectedUpdateSupport.stateUpdated();
        
        dialog.show(Optional.empty());
    }
    
    /**
     * Create and show the channel configuration view for the indicated legacy scanning unit.
     * The channel configuration view is shown as an overlay window. Once the user clicks Apply, the selected channels
     * are applied to the scanning unit.
     * Legacy scanning devices can only be configured for 2.4 and 5 GHz.
     */
    public void showChannelConfigurationViewForLegacyAdapter(CardScanner legacyScanner) {
        // Shares the components with the Sidekick dialog, so only one of the two dialogs can use
        // them at a time.
        if (contentPane == null) {
            createComponents();
        }

        // Update the channel selection content for the new scanner:
        updateContentComponentsLegacyAdapter(legacyScanner);
        
        // The Apply action only applies the channels; closing is left to Cancel and the close
        // action.
        dialog = new ContextDialogBuilder(parent)
            .setDialogTitle(DIALOG_TITLE_PREFIX + legacyScanner.getScanningUnit().getFormattedDeviceName())
            .setContentNode(contentPane)
            .setCssStyles(getClass().getResource(CONFIGURATION_VIEWS_STYLESHEET).toExternalForm())
            .setRightButtonText(Messages.getString("DeviceChannelConfigurationView.Apply"))
            .setRightButtonAction(() -> applyChannelsFromDialogLegacyAdapter(legacyScanner))
            .setLeftButtonText(Messages.getString("DeviceChannelConfigurationView.Cancel"))
            .setLeftButtonAction(this::closeDialog)
            .setCloseDialogAction(this::closeDialog)
            .build();
        
        // Same Apply-state refresh as the Sidekick dialog. Because currentChannelSelectionGrid is
        // not set on this path, the listener keeps Apply enabled.
        applyButton = dialog.getParentController().getRightButton();
        channelsNoneSelectedUpdateSupport.stateUpdated();
        
        dialog.show(Optional.empty());
    }
    
    private void createComponents() {

        contentPane = new ScrollPane();
        contentPane.setFitToHeight(true);
        contentPane.setFitToWidth(true);
        contentPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        contentPane.setVbarPolicy(ScrollBarPolicy.AS_NEEDED);

        // The spacing of 40 separates the grids from each other and from the domain label below
        // them.
        channelSelectionGridBox = new VBox(40);
        channelSelectionGridBox.setPadding(new Insets(20, 20, 0, 20));
        channelSelectionGridBox.getStyleClass().add("configuration-pane");
        channelSelectionGridBox.setAlignment(Pos.CENTER);
        contentPane.setContent(channelSelectionGridBox);
        
        regulatoryDomainLabel = new Label();
        JavaFXStyle.styleLabel(regulatoryDomainLabel, "font-size-14");
        AnchorPane.setLeftAnchor(regulatoryDomainLabel, 20d);
        AnchorPane.setTopAnchor(regulatoryDomainLabel, 10d);
        
        // All grids are built up front, even though each dialog shows only some of them.
        channelSelectionTwoPointFour = new ChannelSelectionTwoPointFourGrid(channelsNoneSelectedUpdateSupport);
        channelSelectionFive = new ChannelSelectionFiveGrid(channelsNoneSelectedUpdateSupport);
        channelSelectionSix = new ChannelSelectionSixGrid(channelsNoneSelectedUpdateSupport);
        
        // Disable the Apply button when no channels are selected:
        channelsNoneSelectedUpdateSupport.addUpdateListener(() -> disableApplyButton(currentChannelSelectionGrid != null && currentChannelSelectionGrid.noChannelsSelectedProperty().get()));
    }
    
    private void disableApplyButton(boolean disabled) {
        // The button is null until the first dialog is built, and the grids may fire the update
        // support before that.
        if (applyButton != null) {
            applyButton.setDisable(disabled);
        }
    }
    
    private void updateContentComponents(SidekickDevice sidekickDevice, FrequencyBand band) {
        RegulatoryDomain selection = regulatoryDomainSelection.getSelection();
        if (regulatoryDomainLabel != null) {
            regulatoryDomainLabel.setText(REGULATORY_DOMAIN_PREFIX + selection.getName());
        }
        
        // Get all regulatory domain allowed channels for the band:
        ChannelSet allowedChannels = getRegulatoryDomainAllowedBandChannelSet(band);
        
        // Get previously selected channels for the band:
        ChannelSet selectedChannels = getConfigurationBuilder(sidekickDevice).getBandUserSelectedChannels(band);
        
        // Update the channel selection grid of the band:
        currentChannelSelectionGrid = getChannelSelectionGridForBand(band);
        // Loads the domain-allowed channels as available toggles and the builder's stored choices
        // as selected ones.
        currentChannelSelectionGrid.updateChannelToggles(allowedChannels, selectedChannels);
        // JavaFX rejects a node added twice to the same children list, so this depends on
        // closeDialog clearing the box. The label is added after the grid so that it appears below
        // it.
        channelSelectionGridBox.getChildren().add(currentChannelSelectionGrid);
        channelSelectionGridBox.getChildren().add(regulatoryDomainLabel);
    }

    private void updateContentComponentsLegacyAdapter(CardScanner scanner) {
        RegulatoryDomain selection = regulatoryDomainSelection.getSelection();
        if (regulatoryDomainLabel != null) {
            regulatoryDomainLabel.setText(REGULATORY_DOMAIN_PREFIX + selection.getName());
        }
        
        // Get all regulatory domain allowed channels:
        ChannelSet allowedBandChannels20 = selection.getAllowed20MHzChannels();
        // When the scanner's supported channels are unknown, only the regulatory domain limits the
        // choice.
        ChannelSet scannerChannels = scanner.getSupportedChannels();
        
        // Collect the intersection:
        Set allowedChannels = new HashSet<>(allowedBandChannels20.asCollection());
        // The result is the intersection: a domain allowing {1, 6, 11, 36} and a scanner
        // supporting {1, 6, 36, 40} give {1, 6, 36}.
        if (scannerChannels.isKnown()) {
            allowedChannels.retainAll(scannerChannels.asCollection());
        }
        ChannelSet allowedChannelSet = new ChannelSet(allowedChannels);

        // Get previously selected channels for each used band:
        ChannelSet selectedChannels = configurationController.getScannerConfigurationForBlocking(scanner).getChannelsSet();
        
        // Update the channel selection grids for 2.4 & 5:
        channelSelectionTwoPointFour.updateChannelToggles(allowedChannelSet, selectedChannels);
        // Both grids receive the same full sets, and the 6 GHz grid is not shown for legacy
        // scanners.
        channelSelectionFive.updateChannelToggles(allowedChannelSet, selectedChannels);
        channelSelectionGridBox.getChildren().addAll(channelSelectionTwoPointFour, channelSelectionFive);
        channelSelectionGridBox.getChildren().add(regulatoryDomainLabel);
    }

    private ChannelSelectionGrid getChannelSelectionGridForBand(FrequencyBand band) {
        // Any band other than SIX or FIVE, including TWO, uses the 2.4 GHz grid.
        if (FrequencyBand.SIX.equals(band)) {
            return channelSelectionSix;
        } else if (FrequencyBand.FIVE.equals(band)) {
            return channelSelectionFive;
        } else {
            return channelSelectionTwoPointFour;
        }
    }
    
    private void applyChannelsFromDialog(SidekickDevice sidekickDevice, FrequencyBand band) {
        applyChannels(sidekickDevice, band);
        // The channels are applied before the dialog hides, so the grid state is read while the
        // dialog is still shown.
        closeDialog();
    }
    
    public void applyChannels(SidekickDevice sidekickDevice, FrequencyBand band) {
        // Gather selected channels:
        ChannelSet selectedChannels = collectChannelsForBands(Collections.singleton(band));
        ScannerChannelConfigurationBuilder configurationBuilder = getConfigurationBuilder(sidekickDevice);
        // An empty selection turns the band off instead of storing an empty set; for example,
        // unticking every 5 GHz channel disables 5 GHz for the device.
        if (selectedChannels.isEmpty()) {
            configurationBuilder.disableFrequencyBand(band);
        } else {
            configurationBuilder.setBandUserSelectedChannels(band, selectedChannels);
        }
        configureScannersWithCurrentConfiguration(sidekickDevice);
    }
    
    private void applyChannelsFromDialogLegacyAdapter(CardScanner scanner) {
        // Gather selected channels:
        ChannelSet selectedChannels = collectChannelsForBands(FrequencyBand.KNOWN_LEGACY_VALUES);
        
        // Create new configuration:
        Map<CardScanner, int[]> newScannerConfigs = new ScannerChannelConfigurationBuilder(regulatoryDomainSelection)
            .scanners(Collections.singleton(scanner))
            .addUserSelectedChannels(selectedChannels)
            .build();
        
        configureLegacyScanners(newScannerConfigs);
    }
    
    public void configureScannersWithCurrentConfiguration(SidekickDevice sidekick) {
        // Pushes the configuration first, so listeners notified next see the new state. The update
        // support entry must exist, which ensureConfigurationExists guarantees.
        configureSidekickScanners(getCurrentConfiguration(sidekick));
        
        // Notify listeners of the new configuration:
        sidekickToConfigurationChangedUpdateSupportMap.get(sidekick.getInformation()).stateUpdated();
    }
    
    private void closeDialog() {
        // Resetting currentChannelSelectionGrid makes the Apply listener ignore the old grid, and
        // clearing the children lets the next show add the same nodes again.
        dialog.hide();
        currentChannelSelectionGrid = null;
        channelSelectionGridBox.getChildren().clear();
    }
    
    /**
     * Loop through the relevant ChannelSelectionGrid grids, collecting the selected channels.
     */
    public ChannelSet collectChannelsForBands(Collection<FrequencyBand> bands) {
        // Each grid appends its enabled channels in the order 2.4, 5 and 6 GHz. Grids for bands
        // not in the collection are skipped, even if they still have channels ticked.
        List channels = new ArrayList<>();
        if (bands.contains(FrequencyBand.TWO)) channelSelectionTwoPointFour.collectEnabledChannels(channels);
        if (bands.contains(FrequencyBand.FIVE)) channelSelectionFive.collectEnabledChannels(channels);
        if (bands.contains(FrequencyBand.SIX)) channelSelectionSix.collectEnabledChannels(channels);
        return new ChannelSet(channels);
    }
    
    /**
     * Synchronized on this controller, so the two push methods never run at the same time on one
     * instance.
     */
    private synchronized void configureSidekickScanners(Map<CardScanner, int[]> scannerConfiguration) {
        configurationController.configureSidekickScanners(scannerConfiguration);
    }

    private synchronized void configureLegacyScanners(Map<CardScanner, int[]> scannerConfiguration) {
        configurationController.configureLegacyScanners(scannerConfiguration);
    }
    
    public void addConfigurationChangedListener(SidekickDevice sidekick, UpdateListener listener) {
        // Requires a prior ensureConfigurationExists for this device, since get() returns null
        // otherwise.
        sidekickToConfigurationChangedUpdateSupportMap.get(sidekick.getInformation()).addUpdateListener(listener);
    }
    
    public void removeAllConfigurationChangedListeners(SidekickDevice sidekick) {
        // Removes the listeners but keeps the UpdateSupport entry, so listeners can be added again
        // later.
        sidekickToConfigurationChangedUpdateSupportMap.get(sidekick.getInformation()).removeAllListeners();
    }

    public boolean isBandEnabledForDevice(SidekickDevice sidekick, FrequencyBand band) {
        // Answers from the cached builder, so it reflects the enable and disable calls made
        // through this controller.
        return getConfigurationBuilder(sidekick).isBandEnabled(band);
    }
}
