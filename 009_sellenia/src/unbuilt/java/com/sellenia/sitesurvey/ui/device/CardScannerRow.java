/*
 * Builds one row for a card scanner and keeps it in sync: a name label with a MAC and driver
 * tooltip, a status combo box, and a channels area. That area holds a settings button, a summary
 * label and, in ping or throughput mode, a start/stop button for the active survey. getStatus
 * derives the observable state from the scanner service and the active survey configuration. When
 * the state changes, stateChanged mirrors it into the combo box and updateActiveSurveyState shows
 * or hides the toggle. A selection made by the user instead reconfigures the service and
 * configuration on the Swing thread. The row registers an active survey listener that removed()
 * unregisters.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.FreeWlanAdapterScannerVisitor;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.support.ActiveSurveyConfiguration;
import com.sellenia.support.ActiveSurveyListener;
import com.sellenia.support.ActiveSurveyManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

public class CardScannerRow extends AbstractDeviceRow {

	private static final String CHANNEL_CONFIG_DISABLED = Messages.getString("CardScannerRow.ChannelConfigurationDisabled");
	/**
	 * Two fixed graphics that updateActiveSurveyState swaps on the same toggle button.
	 */
	private final ImageView PLAY_IMAGEVIEW = ThemeIcon.PLAYER_PLAY_SMALL.getImageView(OPTIONS_BUTTON_SIZE);
	private final ImageView STOP_IMAGEVIEW = ThemeIcon.PLAYER_STOP_SMALL.getImageView(OPTIONS_BUTTON_SIZE);

	private final ComboBox<ScannerStatus> stateBox;
	private final Label configSummaryLabel;
	/**
	 * Non-zero only while stateChanged selects in the combo box; the selection listener uses it to
	 * tell code-made selections from user input.
	 */
	private final AtomicInteger programmaticChangeCtr = new AtomicInteger(0);
	private final HBox deviceChannelsBox;
	private final ActiveSurveyConfiguration activeSurveyConfiguration;
	private final CardScanner cardScanner;
	private final Button channelsButton;
	private final Button toggleActiveSurveyButton;
	private final RegulatoryDomainSelection regulatoryDomainSelection;
	protected final ObjectProperty<ScannerStatus> state = new SimpleObjectProperty<>(ScannerStatus.DISABLED);
	private final ActiveSurveyListener activeSurveyListener;

	@SuppressWarnings("deprecation")
	public CardScannerRow(CardScanner cardScanner, DeviceConfigurationPresenter presenter, RegulatoryDomainSelection regulatoryDomainSelection) {
		this.cardScanner = cardScanner;
		this.presenter = presenter;
		this.regulatoryDomainSelection = regulatoryDomainSelection;
		// The configuration object is fetched once here, and all later reads and writes go through
		// this reference.
		activeSurveyConfiguration = presenter.getActiveSurveyManager().getActiveSurveyConfiguration();

		Label label = new Label(cardScanner.getScanningUnit().getFormattedDeviceName());
		label.setTextFill(Color.BLACK);

		deviceNameNode = new SimpleObjectProperty<>(label);
		// Must run after deviceNameNode is assigned, because setToolTooltip reaches the label
		// through getDeviceName().
		setToolTooltip(cardScanner);

		// Set before the state listener is added, so no listener runs yet; stateChanged would
		// otherwise touch stateBox, which does not exist at this point.
		state.set(getStatus(cardScanner));

		toggleActiveSurveyButton = new Button();
		JavaFXStyle.styleButton(toggleActiveSurveyButton, false, "button-toolbar-opaque");
		// Reads isActive at click time, so the same button both starts and stops the survey.
		toggleActiveSurveyButton.setOnAction(evt -> {
			if ( presenter.getActiveSurveyManager().isActive() )
				presenter.getActiveSurveyManager().stop();
			 else
				presenter.getActiveSurveyManager().start();
		});

		channelsButton = createChannelConfigurationAction(cardScanner);

		// Scanners with the ESP2 chipset are offered only passive and disabled; every other
		// scanner gets all ScannerStatus values.
		if (cardScanner.getChipset().equals(ChipSet.ESP2))
			stateBox = new ComboBox<>(
					FXCollections.observableArrayList(
							ScannerStatus.PASSIVE, ScannerStatus.DISABLED));
		else
			stateBox = new ComboBox<>(FXCollections.observableArrayList(ScannerStatus.values()));
		JavaFXStyle.styleComboBox(stateBox);
		stateBox.setPrefWidth(STATEBOX_WIDTH);
		stateBox.setOnKeyPressed(evt -> {
			if (evt.getCode() == KeyCode.ESCAPE)
				WindowContext.getWindowParentForNode(stateBox).dispose();
		});

		state.addListener((ChangeListener<ScannerStatus>) (observable, oldValue, newValue) -> {
			stateChanged();
			updateActiveSurveyState();
		});

		// Also fires for selections made by stateChanged. In that case the new value equals the
		// current state, so the state.set below raises no change event and no loop forms.
		stateBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			ScannerStatus oldStatus = oldValue;
			final ScannerStatus newStatus = newValue;
			// Selections made by stateChanged() only mirror the state and must not reconfigure the scanner
			if (programmaticChangeCtr.get() == 0) {
				// Service and configuration changes are posted to the Swing event thread; the old
				// and new status are captured first so the task uses the values from this event.
				SwingUtilitiesSellenia.invokeLater(() -> {

					// Leaving passive mode deactivates the scanner in the service before any new
					// mode is applied.
					if (oldStatus == ScannerStatus.PASSIVE)
						presenter.getScannerService().deactivate(cardScanner);

					// Ping forces PING mode. Throughput keeps an existing IPERF2 or IPERF3 choice
					// and otherwise switches to IPERF3, so from mode NONE, choosing throughput
					// gives IPERF3. Either way the configuration is then bound to this adapter's
					// MAC and applied.
					if (newStatus == ScannerStatus.THROUGHPUT || newStatus == ScannerStatus.PING) {
						if (newStatus == ScannerStatus.PING)
							activeSurveyConfiguration.setMode(ActiveSurveyMode.PING, true);
						else if (activeSurveyConfiguration.getMode() != ActiveSurveyMode.IPERF2 && activeSurveyConfiguration.getMode() != ActiveSurveyMode.IPERF3)
							activeSurveyConfiguration.setMode(ActiveSurveyMode.IPERF3, true);

						activeSurveyConfiguration.setMacAddress(cardScanner.getScanningUnit().getMacAddress(), true);
						activeSurveyConfiguration.applyConfiguration();
					}
					else if ( newStatus == ScannerStatus.PASSIVE ) {
						// Activation needs a free USB slot. Without one the scanner is not
						// activated and the configuration is left alone.
						if(presenter.getScannerService().getAvailableScanners().hasAvailableUsbSlot()) {
							presenter.getScannerService().activate(cardScanner);
							// If this adapter was the active survey unit, its ping or throughput
							// role is cleared when it becomes passive.
							if ( activeSurveyConfiguration.getMacAddress() != null && activeSurveyConfiguration.getMacAddress().equals(cardScanner.getScanningUnit().getMacAddress()))
								activeSurveyConfiguration.setMode(ActiveSurveyMode.NONE, false);
						}
					}
					else if ( newStatus == ScannerStatus.DISABLED ) {
						// equals is called on the scanner's MAC, so a configuration with no MAC
						// set simply compares unequal.
						if (cardScanner.getScanningUnit().getMacAddress().equals(activeSurveyConfiguration.getMacAddress())) // is currently active ActiveSurveyUnit? Disable throughput/ping
							activeSurveyConfiguration.setMode(ActiveSurveyMode.NONE, false);
					}
				});
			}
			// Runs at once on the FX thread, before the posted Swing task, so the row's state
			// follows the selection right away.
			state.set(newStatus);
		});

		// Cells show the status text, and empty or null cells show no text; each cell carries the
		// style class for combo box items.
		stateBox.setCellFactory(param -> {

			ListCell<ScannerStatus> scannerStatusCell = new ListCell<ScannerStatus>() {
				@Override
				public void updateItem(ScannerStatus status, boolean empty) {
					super.updateItem(status, empty);

					if (status != null)
							setText(status.toString());
					else
						setText(null);
				}
			};

			scannerStatusCell.getStyleClass().add("scanner-state-combobox-item");
			return scannerStatusCell;
		});

		configSummaryLabel = new Label();

		deviceChannelsBox = new HBox(10);
		deviceChannelsBox.setAlignment(Pos.CENTER_LEFT);

		// The button is wrapped so that a tooltip can sit on the pane. A disabled button gets no
		// mouse events, and the one device type given this tooltip has its button disabled in
		// updated().
		final SplitPane tsChannelsButtonPane = new SplitPane(channelsButton);
		tsChannelsButtonPane.getStyleClass().add("tooltip-pane");

		// The cast requires any device information that is present to be
		// SidekickDeviceInformation.
		if (cardScanner.getScanDeviceInformation().isPresent() && ((SidekickDeviceInformation) cardScanner.getScanDeviceInformation().get()).isSidekickTwoDevice())
			tsChannelsButtonPane.setTooltip(new Tooltip(CHANNEL_CONFIG_DISABLED));

		// The order of children matters: the button pane stays at index 0, the summary label comes
		// after it, and updateActiveSurveyState inserts the toggle at index 1, between them.
		deviceChannelsBox.getChildren().add(tsChannelsButtonPane);
		deviceChannelsBox.getChildren().add(configSummaryLabel);

		deviceStatusNode = new SimpleObjectProperty<>(stateBox);
		deviceChannelsNodeRef = new SimpleObjectProperty<>(deviceChannelsBox);

		this.activeSurveyListener = createActiveSurveyListener();
		presenter.getActiveSurveyManager().addActiveSurveyListener(activeSurveyListener);

		// The first sync is done by hand, since the state listener did not exist when state was
		// set above. updated() also fills the summary label.
		stateChanged();
		updated();
		updateActiveSurveyState();
	}

	private ActiveSurveyListener createActiveSurveyListener() {

	    return new ActiveSurveyListener() {

		@Override
		public void throughputTestStatusReport(long progress, long total) {
				// do nothing
		}

		@Override
		public void throughputStopping() {
		    updateActiveSurveyState();
		}

		@Override
		public void throughputStarting() {
		    updateActiveSurveyState();
		}

		@Override
		public void pingStopping() {
		    updateActiveSurveyState();
		}

		@Override
		public void pingStarting() {
		    updateActiveSurveyState();
		}

		@Override
		public void activeSurveyThroughputResult(Association association, List<Throughput> throughputs) {
			// do nothing
		}

		@Override
		public void activeSurveyPingResult(RemoteHost host, Association association, Ping ping) {
			// do nothing
		}

		@Override
		public void activeSurveyConfigurationChanged(ActiveSurveyConfiguration configuration) {
		    updateActiveSurveyState();
		}
	    };
	}

	/**
	 * Works on the FX thread either directly or through runLater, so callers such as the survey
	 * listener may call it from any thread.
	 */
	void updateActiveSurveyState() {
	    Runnable runnable = () -> {
		ActiveSurveyManager activeSurveyManager = presenter.getActiveSurveyManager();
		        // Outside ping and throughput the toggle is removed and nothing else is updated.
		        if (state.get() != ScannerStatus.PING && state.get() != ScannerStatus.THROUGHPUT) { // irrelevant, unselected
			    deviceChannelsBox.getChildren().remove(toggleActiveSurveyButton);
			    return;
		        }
		        if (!deviceChannelsBox.getChildren().contains(toggleActiveSurveyButton))
			    deviceChannelsBox.getChildren().add(1, toggleActiveSurveyButton);
		

		    // A mode has a target when its summary is non-null and non-empty; modes other than
		    // IPERF2, IPERF3 and PING leave this false.
		    boolean currentModeHasTarget = false;
		    switch ( activeSurveyManager.getActiveSurveyConfiguration().getMode() ) {
			case IPERF3, IPERF2:
			    currentModeHasTarget = activeSurveyManager.getActiveSurveyConfiguration().getThroughputSummary() != null && !activeSurveyManager.getActiveSurveyConfiguration().getThroughputSummary().isEmpty();
			    break;
			case PING:
			    currentModeHasTarget = activeSurveyManager.getActiveSurveyConfiguration().getPingSummary() != null && !activeSurveyManager.getActiveSurveyConfiguration().getPingSummary().isEmpty();
			    break;
			default: break;

		    }

		    // The button is enabled only for a mode other than NONE that also has a target. For
		    // example, PING with an empty ping summary stays disabled. The graphic is set only
		    // when enabled: stop while a survey runs, play otherwise.
		    if (activeSurveyManager.getActiveSurveyConfiguration().getMode() == ActiveSurveyMode.NONE)
				toggleActiveSurveyButton.setDisable(true);
		    else if ( !currentModeHasTarget)
			toggleActiveSurveyButton.setDisable(true);
		    else if (activeSurveyManager.isActive()) {
			toggleActiveSurveyButton.setDisable(false);
			toggleActiveSurveyButton.setGraphic(STOP_IMAGEVIEW);
		    }
		    else {
			toggleActiveSurveyButton.setDisable(false);
			toggleActiveSurveyButton.setGraphic(PLAY_IMAGEVIEW);
		    }
		};

	    if (Platform.isFxApplicationThread())
		runnable.run();
	    else
		Platform.runLater(runnable);
	}

	@Override
	public void updated() {

		// After construction, this set fires the state listener whenever the derived status
		// differs, which re-syncs the combo box and the toggle.
		state.set(getStatus(cardScanner));

		if (state.get() == ScannerStatus.PING) {
			configSummaryLabel.setText(activeSurveyConfiguration.getPingSummary());
			configSummaryLabel.setTooltip(null);
			channelsButton.setDisable(false);
		}
		else if (state.get() == ScannerStatus.THROUGHPUT) {
			// Uses the rate of whichever protocol is selected.
			long protoConf = activeSurveyConfiguration.getThroughputProtocol() == ActiveSurveyProtocol.TCP ? activeSurveyConfiguration.getTcpRate() : activeSurveyConfiguration.getUdpRate();
			String throughputSummary = activeSurveyConfiguration.getThroughputSummary();
			// Example: an empty summary with TCP at rate 0 gives "TCP", while summary "host" with
			// UDP at a positive rate gives "host, UDP @ " plus the formatted rate.
			configSummaryLabel.setText(
					throughputSummary + (throughputSummary.isBlank() ? "" : ", ") +
					(activeSurveyConfiguration.getThroughputProtocol() == ActiveSurveyProtocol.TCP ? "TCP" : "UDP") +
					(protoConf <= 0L ? "" : " @ " + DataQuantityFormatter.toStringWithMultiplier(protoConf, DataQuantityFormatter.BITS_PER_SECOND_UNIT)));
			configSummaryLabel.setTooltip(null);
			channelsButton.setDisable(false);
		}
		else if (state.get() == ScannerStatus.PASSIVE) {
			// Channel settings apply only to a scanner the service has active and valid and that
			// can change its scan channels.
			if (presenter.getScannerService().getAvailableScanners().isActiveAndValid(cardScanner) && cardScanner.canChangeScanChannels()) { // is tracked
				// For this device type channel configuration is turned off: the summary is cleared
				// and the button disabled.
				if (cardScanner.getScanDeviceInformation().isPresent() && ((SidekickDeviceInformation) cardScanner.getScanDeviceInformation().get()).isSidekickTwoDevice()) {
					configSummaryLabel.setText("");
					configSummaryLabel.setTooltip(null);
					channelsButton.setDisable(true);
				}
				else {
				    	// The configuration arrives through a callback, and the label is updated
				    	// through runLater. The label shows the channel count, for example "13
				    	// channels", and the tooltip shows the per-set summary for the currently
				    	// selected regulatory domain.
				    	presenter.getScannerConfigurationController().getScannerConfigurationFor(cardScanner, configuration -> {
						Platform.runLater(() -> {
							ChannelSet channelsSet = configuration.getChannelsSet();
							configSummaryLabel.setText(channelsSet.size() + " channels");
							configSummaryLabel.setTooltip(new Tooltip(configuration == null ? "" : createChannelSummary(regulatoryDomainSelection.getSelection(),configuration.getChannelsSet())));
						});
					});
					channelsButton.setDisable(false);
				}

			}
			else {
				// A scanner that is untracked, or whose channels cannot be changed, is described
				// as scanning all channels and gets no channel button.
				configSummaryLabel.setText(Messages.getString("CardScannerRow.ScanningAllChannels")); // INI: scanning all channels
				configSummaryLabel.setTooltip(null);
				channelsButton.setDisable(true);
			}
		}
		else {
			configSummaryLabel.setText("");
			configSummaryLabel.setTooltip(null);
			channelsButton.setDisable(true);
		}
	}

	/**
	 * Order of checks: a scanner active in the service is PASSIVE. Otherwise a free WLAN adapter
	 * whose MAC matches the configured MAC, with a mode other than NONE, is PING for ping mode and
	 * THROUGHPUT for any other mode, IPERF2 and IPERF3 included. Anything else is DISABLED. The
	 * MAC is taken from the cardScanner field, not the argument.
	 */
	protected ScannerStatus getStatus(Scanner scanner) {
		if (presenter.getScannerService().getAvailableScanners().isActiveAndValid(scanner))
			return ScannerStatus.PASSIVE;
		else if ( isFreeWlanAdapter(scanner) && activeSurveyConfiguration.getMode() != ActiveSurveyMode.NONE && cardScanner.getScanningUnit().getMacAddress().equals(activeSurveyConfiguration.getMacAddress())) {
			if (activeSurveyConfiguration.getMode() == ActiveSurveyMode.PING)
				return ScannerStatus.PING;
			else
				return ScannerStatus.THROUGHPUT;
		}
		return ScannerStatus.DISABLED;
	}

	/**
	 * The scanner calls back into the visitor, which records whether it counts as a free WLAN
	 * adapter.
	 */
	private boolean isFreeWlanAdapter(Scanner scanner) {
		FreeWlanAdapterScannerVisitor freeWlanAdapterScannerVisitor = new FreeWlanAdapterScannerVisitor();
		scanner.accept(freeWlanAdapterScannerVisitor);
		return freeWlanAdapterScannerVisitor.isFree();
	}

	private void stateChanged() {
		// The counter brackets the selection so that the listener skips reconfiguration. The
		// finally block restores it even if select throws, and a counter rather than a flag stays
		// correct if these calls nest.
		programmaticChangeCtr.incrementAndGet();
		try {
			stateBox.getSelectionModel().select(state.get());
		}
		finally {
			programmaticChangeCtr.decrementAndGet();
		}
	}

	@SuppressWarnings("deprecation")
	private Button createChannelConfigurationAction(CardScanner scanner) {
		Button setupButton = new Button();
		JavaFXStyle.styleButton(setupButton, false, "button-toolbar-opaque");
		setupButton.setGraphic(SETTINGS_ICON);
		setupButton.setAlignment(Pos.BASELINE_CENTER);
		// Focus moves to the combo box first. In passive mode the legacy channel configuration
		// opens; otherwise the active survey configuration opens, parented to the button's window.
		setupButton.setOnAction(evt -> {
			stateBox.requestFocus();
			if (state.get() == ScannerStatus.PASSIVE)
				presenter.showChannelConfigurationForLegacyAdapter(scanner);
			else
				presenter.showActiveSurveyConfiguration(WindowContext.getWindowParentForNode(setupButton));
		});
		return setupButton;
	}

	/**
	 * Builds a three-line tooltip of MAC address, driver provider and driver version, and applies
	 * it on the FX thread.
	 */
	protected void setToolTooltip(CardScanner cardScanner) {
		StringBuilder result = new StringBuilder();
		result.append(Messages.getString("AbstractScannerRow.MacAddress"));
		result.append(" ");
		result.append(cardScanner.getScanningUnit().getMacAddress().toString());
		result.append('\n');
		result.append(Messages.getString("AbstractScannerRow.DriverProvider"));
		result.append(" ");
		result.append(cardScanner.getScanningUnit().getDriver().getProvider());
		result.append('\n');
		result.append(Messages.getString("AbstractScannerRow.VersionOfDriver"));
		result.append(" ");
		result.append(cardScanner.getScanningUnit().getDriver().getVersion());
		if (Platform.isFxApplicationThread())
			getDeviceName().setTooltip(new Tooltip(result.toString()));
		else
			Platform.runLater(() -> {
				getDeviceName().setTooltip(new Tooltip(result.toString()));
			});
	}

	@Override
	public void removed() {
		// Without this the manager would keep calling updateActiveSurveyState on a row that is no
		// longer shown.
		presenter.getActiveSurveyManager().removeActiveSurveyListener(activeSurveyListener);
	}


}
