/*
 * Backs the device configuration screen with a list of rows, one per card scanner. The list is
 * rebuilt whenever the scanner service reports a change, but is only flagged as updated when
 * scanner configurations or active survey settings change. Before each rebuild it makes sure the
 * active survey adapter still points at a card that is listed and available. It also builds
 * per-band channel summary controls for sidekick devices and opens channel and active survey
 * configuration dialogs, handing storage to the channel configuration controller and the active
 * survey manager.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerChannelConfigurationBuilder;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.ui.device.activesurvey.PingConfigurationModel;
import com.sellenia.sitesurvey.ui.device.activesurvey.PingConfigurationView;
import com.sellenia.sitesurvey.ui.device.activesurvey.ThroughputConfigurationModel;
import com.sellenia.sitesurvey.ui.device.activesurvey.ThroughputConfigurationView;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.support.ClientGatewayFactory;
import com.sellenia.support.ActiveSurveyManager;

import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

public class DeviceConfigurationPresenter {

	/**
	 * Edge length of the gear graphic on each channel settings button, passed to the icon's image
	 * view.
	 */
	private static final double OPTIONS_BUTTON_SIZE = 18;
	private static final String SELLENIA_DEVICE_PREFIX = "Sellenia";
	private static final String ALL_TEXT = Messages.getString("ChannelConfigurationController.All");
	private static final String ALL_PSC_TEXT = Messages.getString("ChannelConfigurationController.AllSixGhzPsc");
	private static final String CHANNELS_TEXT = Messages.getString("MiniSpectrumView.ScanningChannels");

	private final ChannelConfigurationController channelConfigurationController;
	private final ScannerRowFactory scannerRowFactory;
	private final ScannerService scannerService;

	private final ActiveSurveyManager activeSurveyManager;
	private final WindowContext parent;
	private final ScannerConfigurationController scannerConfigurationController;

	/**
	 * Final and changed only in place, so filtered views returned by getNonSidekickRows stay live
	 * across rebuilds. It also serves as the lock shared by row rebuilding and update marking.
	 */
	private final ObservableList<AbstractDeviceRow> deviceRows = FXCollections.observableArrayList();

	/**
	 * Snapshot of the service's scanners. Each service update replaces it with a new list rather
	 * than editing it.
	 */
	private ObservableList<Scanner> scannersList;

	public DeviceConfigurationPresenter(
			WindowContext parent,
			ScannerService scannerService,
			ActiveSurveyManager activeSurveyManager,
			ScannerConfigurationController scannerConfigurationController,
			RegulatoryDomainSelection regulatoryDomainSelection) {
		this.parent = parent;
		this.activeSurveyManager = activeSurveyManager;
		this.scannerConfigurationController = scannerConfigurationController;
		scannersList = FXCollections.observableArrayList(scannerService.listScanners());
		this.scannerService = scannerService;

		// The factory only stores this presenter; rows are first built at the end of the
		// constructor, once every field is set.
		scannerRowFactory = new ScannerRowFactory(this, regulatoryDomainSelection);

		channelConfigurationController = scannerService.getAvailableScanners().getChannelConfigurationController();

		// A service update takes a fresh snapshot and rebuilds all rows, whereas the two listeners
		// below only tell existing rows to refresh.
		this.scannerService.addUpdateListener(() -> {
			scannersList = FXCollections.observableArrayList(scannerService.listScanners());
			updateScannersList();
		});
		scannerConfigurationController.getConfigurationsChangedEvent().addUpdateListener(this::markRowUpdates);
		activeSurveyManager.getSettings().getChangedEvent().addUpdateListener(this::markRowUpdates);
		// Initial build, run after the listeners are registered so the first rows reflect the
		// current scanners.
		updateScannersList();
	}

	/**
	 * Tells every current row that its data changed without recreating any row. It holds the same
	 * lock as the rebuild, so it never iterates a list that is being cleared.
	 */
	private void markRowUpdates() {
		synchronized (deviceRows) {
			for (AbstractDeviceRow row : deviceRows) {
				row.updated();
			}
		}
	}

	private void updateScannersList() {
		// When the static client gateway flag is set, neither the adapter check nor the rebuild
		// runs, so the rows stay as they were.
		if (!ClientGatewayFactory.clientGatewayDisabled) {
			ensureActiveAdapterValid();
			synchronized (deviceRows) {
				// Old rows are told they are removed before the list is emptied, so each gets its
				// removal notice before being dropped.
				deviceRows.forEach(AbstractDeviceRow::removed);
				deviceRows.clear();
				deviceRows.addAll(scannerRowFactory.createScannerRows(scannersList));
			}
		}
	}

	/**
	 * Make sure active survey adapter selection is valid if it is assigned. For example, if the adapter has been
	 * removed or is busy with something else change adapter to the valid them if there is one available.
	 */
	private void ensureActiveAdapterValid() {
		// Nothing is checked when active survey mode is NONE. Otherwise the current adapter is
		// kept only if some listed card scanner has that MAC address and is free for active
		// survey; a null address skips the search.
		if (activeSurveyManager.getSettings().getMode() != ActiveSurveyMode.NONE) {
			MACAddress address = activeSurveyManager.getSettings().getAdapterAddress();
			if (address != null) {
				for (Scanner scanner : scannersList) {
					if (scanner instanceof CardScanner cardScanner
							&& cardScanner.getScanningUnit().getMacAddress().equals(address)
							&& scannerService.isInterfaceAvailableForActiveSurvey(cardScanner)) {
						return;
					}
				}
			}
			// Reached when the address is null or no listed card matched. If the service has no
			// free card either, the old selection is left as it is.
			CardScanner cardScanner = scannerService.getFirstInterfaceAvailableForActiveSurvey();
			if (cardScanner != null) {
				activeSurveyManager.getSettings().selectAdapter(cardScanner.getScanningUnit().getMacAddress(), false);
			}
		}
	}

	public ActiveSurveyManager getActiveSurveyManager() {
		return activeSurveyManager;
	}

	public ObservableList<AbstractDeviceRow> getNonSidekickRows() {
		// A live filtered view over deviceRows. It hides any row whose displayed name contains
		// "Sellenia" anywhere, case-sensitive.
		return deviceRows.filtered(row -> !isSelleniaRow(row));
	}

	private boolean isSelleniaRow(AbstractDeviceRow row) {
		return row.getDeviceName().getText().contains(SELLENIA_DEVICE_PREFIX);
	}

	public ScannerService getScannerService() {
		return scannerService;
	}

	public ScannerConfigurationController getScannerConfigurationController() {
		return scannerConfigurationController;
	}

	public void showChannelConfigurationForLegacyAdapter(CardScanner cardScanner) {
		channelConfigurationController.showChannelConfigurationViewForLegacyAdapter(cardScanner);
	}

	/**
	 * Each call adds a new listener on the controller for this device, so calling it again for the
	 * same device and band adds another label refresher. Band support is read once here and
	 * captured for all later refreshes.
	 */
	public HBox getSidekickChannelConfigurationControlsForBand(SidekickDevice device, FrequencyBand band) {
		HBox channelConfigurationControls = new HBox(20.);
		channelConfigurationControls.setAlignment(Pos.CENTER_RIGHT);
		boolean supportedByDevice = isBandSupportedByDevice(device, band);
		Label summaryLabel = new Label();
		updateChannelsDescribedLabel(summaryLabel, device, band, supportedByDevice);
		channelConfigurationControls.getChildren().add(summaryLabel);

		Button settingsButton =
				createChannelConfigurationButton(() -> showSidekickChannelConfigurationForBand(device, band));
		channelConfigurationControls.getChildren().add(settingsButton);

		channelConfigurationController.addConfigurationChangedListener(
				device, () -> updateChannelsDescribedLabel(summaryLabel, device, band, supportedByDevice));

		return channelConfigurationControls;
	}

	private void updateChannelsDescribedLabel(
			Label label, SidekickDevice device, FrequencyBand band, boolean supportedByDevice) {
		String description = null;
		ChannelSet configuredChannels = channelConfigurationController.getCurrentConfigurationChannels(device, band);
		// For 6 GHz, PSC and non-PSC channels are judged separately, each limited to what the
		// regulatory domain allows. Example: all allowed PSC channels and no non-PSC ones gives
		// the all-PSC text; all PSC plus one non-PSC channel matches neither branch and falls
		// through to a count.
		if (band.equals(FrequencyBand.SIX)) {
			ChannelSet allowedChannels =
					channelConfigurationController.getRegulatoryDomainAllowedBandChannelSet(band);
			boolean allPscChannelsSelected =
					configuredChannels.containsAll(ChannelSet.SIX_GHZ_PSC_CHANNELS.keep(allowedChannels));
			boolean someNonPscChannelsSelected =
					configuredChannels.containsSome(ChannelSet.SIX_GHZ_NON_PSC_CHANNELS.keep(allowedChannels));
			boolean allNonPscChannelsSelected =
					configuredChannels.containsAll(ChannelSet.SIX_GHZ_NON_PSC_CHANNELS.keep(allowedChannels));
			// this will also return "All" when allNonPscChannelsSelected and allPscChannelsSelected...
			if (!supportedByDevice || (allPscChannelsSelected && allNonPscChannelsSelected)) {
				description = ALL_TEXT;
			} else if (allPscChannelsSelected && !someNonPscChannelsSelected) {
				description = ALL_PSC_TEXT;
			}
		} else {
			// Other bands show the all text when the device lacks the band or every allowed
			// channel of the band is configured.
			if (!supportedByDevice
					|| configuredChannels.containsAll(
					channelConfigurationController.getRegulatoryDomainAllowedBandChannelSet(band))) {
				description = ALL_TEXT;
			}
		}
		// The fallback is the count of configured channels; for example, 7 configured gives "7 "
		// followed by the scanning channels text. An empty set gives a blank label.
		if (description == null) {
			if (!configuredChannels.isEmpty()) {
				description = configuredChannels.size() + " " + CHANNELS_TEXT;
			} else {
				description = "";
			}
		}
		label.setText(description);
		// The tooltip lists the channels only when some are configured; otherwise it is blank.
		label.setTooltip(new Tooltip(configuredChannels.isEmpty() ? "" : createChannelSummary(configuredChannels, band)));
	}

	private boolean isBandSupportedByDevice(SidekickDevice device, FrequencyBand band) {
		// Supported bands come as an array, checked with a linear scan.
		return Arrays.asList(device.getInformation().getSupportedBands()).contains(band);
	}

	private String createChannelSummary(ChannelSet configuredChannels, FrequencyBand band) {
		ChannelSet allowedBandChannels =
				channelConfigurationController.getRegulatoryDomainAllowedBandChannelSet(band);
		String prefix = "";
		// For the 6 GHz band with no non-PSC channel configured, the summary gets a "PSC " prefix
		// and is compressed against the allowed PSC channels only.
		if (band.equals(FrequencyBand.SIX)
				&& !configuredChannels.containsSome(ChannelSet.SIX_GHZ_NON_PSC_CHANNELS)) {
			prefix = "PSC ";
			allowedBandChannels = allowedBandChannels.keep(ChannelSet.SIX_GHZ_PSC_CHANNELS);
		}
		// Configured channels outside the band's channel set are dropped before compressing
		// against the allowed channels. Unlike the label logic, the non-PSC test above uses the
		// whole non-PSC set, not just the allowed channels.
		return prefix + configuredChannels
			.keep(ScannerChannelConfigurationBuilder.getBandChannelSet(band, true))
			.asCompressedScanChannels(allowedBandChannels);
	}

	private Button createChannelConfigurationButton(Runnable onAction) {
		Button optionsButton = new Button();
		JavaFXStyle.styleButton(optionsButton, false, "button-toolbar-opaque");
		optionsButton.setGraphic(ThemeIcon.TOPBAR_SETTINGS.getImageView(OPTIONS_BUTTON_SIZE));
		optionsButton.setAlignment(Pos.BASELINE_CENTER);
		// The runnable runs on every click, so each press opens the configuration view again.
		optionsButton.setOnAction(event -> onAction.run());
		return optionsButton;
	}

	private void showSidekickChannelConfigurationForBand(SidekickDevice device, FrequencyBand band) {
		channelConfigurationController.showChannelConfigurationView(device, band);
	}

	public void showActiveSurveyConfiguration(WindowContext ownerContext) {
		// Only PING mode opens the ping dialog; every other mode, NONE included, opens the
		// throughput dialog. A new model and view are made on each call.
		if (activeSurveyManager.getSettings().getMode() == ActiveSurveyMode.PING) {
			PingConfigurationModel model = new PingConfigurationModel(activeSurveyManager);
			PingConfigurationView view = new PingConfigurationView(model);
			view.show(ownerContext);
		} else {
			ThroughputConfigurationModel model = new ThroughputConfigurationModel(activeSurveyManager);
			ThroughputConfigurationView view = new ThroughputConfigurationView(model);
			view.show(ownerContext);
		}
	}

	public WindowContext getParent() {
		return parent;
	}

	public ChannelConfigurationController getChannelConfigurationController() {
		return channelConfigurationController;
	}
}
