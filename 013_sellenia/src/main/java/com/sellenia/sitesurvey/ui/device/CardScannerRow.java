/*
 * Renders one card scanner as a device row. The row has a status combo box (passive, ping,
 * throughput or disabled) and a channels area holding a settings button, an optional start/stop
 * button and a summary label. The observable state property is the hub. A user pick in the combo
 * applies changes to the scanner service and the active-survey settings on the Swing thread, then
 * sets state. A state change re-selects the combo under a counter, so that selection is not
 * treated as a user action, and refreshes the start/stop button. Active-survey manager events also
 * refresh that button until removed() unregisters the listener.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.ActiveSurveyListener;
import com.sellenia.accesspoint.ActiveSurveySettings;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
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
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

public class CardScannerRow extends AbstractDeviceRow {

    private static final Image PLAY_ICON = IconManager.getIconAsJfxImage("play_20x20.png");
    private static final Image STOP_ICON = IconManager.getIconAsJfxImage("stop_20x20.png");
    private static final Image SETTINGS_ICON = IconManager.getIconAsJfxImage("settings_20x20.png");

    /**
     * Fixed preferred width of the status combo box, in pixels.
     */
    private static final int STATEBOX_WIDTH = 130;

    public enum ModelActiveSurveyState{
    	STOPPED,  				// Active survey is fully stopped and user can start a new active survey
    	DISABLED,				// Active survey is fully stopped but user can't start a new active survey
    	INVALID_CONFIG,			// Active survey is stopped but user can't start it unless, for instance, the user specifies a valid ping target
    	STARTED					// Active survey is started and user can stop it
    }


    private final ComboBox<ScannerStatus> stateBox;
    private final Label configSummaryLabel;
    /**
     * Non-zero while stateChanged() is selecting a value in the combo box, so the selection
     * listener can tell code-driven selections from user choices. A counter rather than a boolean
     * keeps nested increments balanced.
     */
    private final AtomicInteger programmaticChangeCtr = new AtomicInteger(0);
    /**
     * Children stay in the order settings button, optional start/stop button (inserted at index
     * 1), summary label.
     */
    private final HBox deviceChannelsNode;
    private final ActiveSurveySettings activeSurveyConfiguration;
    private final CardScanner cardScanner;
    private final Button channelsButton;
    private final Button toggleActiveSurveyButton;
    private final RegulatoryDomainSelection regulatoryDomainSelection;

    /**
     * Current row state. It starts as DISABLED and is recomputed by getStatus() from the scanner
     * service and the active-survey settings.
     */
    protected final ObjectProperty<ScannerStatus> state = new SimpleObjectProperty<>(ScannerStatus.DISABLED);

    private final ActiveSurveyListener activeSurveyListener;

    public CardScannerRow(CardScanner cardScanner, DeviceConfigurationPresenter presenter,
                          RegulatoryDomainSelection regulatoryDomainSelection) {
        this.cardScanner = cardScanner;
        this.presenter = presenter;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        activeSurveyConfiguration = presenter.getActiveSurveyManager().getConfiguration();
        Label deviceName = new Label(cardScanner.getScanningInterface().getScanningUnit().getFormattedDeviceName());
        deviceName.setTextFill(Color.BLACK);
        deviceNameNode = new SimpleObjectProperty<>(deviceName);

        // Runs only after deviceNameNode is set, because the tooltip is attached through
        // getDeviceName().
        setToolTooltip(cardScanner);

        // Set before any listener is attached, so this first value triggers neither stateChanged()
        // nor updateThroughputState(). Both run explicitly at the end of the constructor instead.
        this.state.set(getStatus(cardScanner));

        toggleActiveSurveyButton = new Button();
        // Stops the active survey when the manager reports it running and starts it otherwise. The
        // button's icon is kept in step by updateThroughputState().
        toggleActiveSurveyButton.setOnAction(e -> {
            if (presenter.getActiveSurveyManager().isRunning()) {
                presenter.getActiveSurveyManager().stop();
            } else {
                presenter.getActiveSurveyManager().start();
            }
        });

        channelsButton = createChannelConfigurationAction(cardScanner);

        // ESP2 chipsets are offered only PASSIVE and DISABLED, so ping and throughput cannot be
        // picked for them. Other chipsets get every ScannerStatus value.
        if (cardScanner.getScanningInterface().getChipset().equals(ChipSet.ESP2)) {
            stateBox = new ComboBox(FXCollections.observableArrayList(ScannerStatus.PASSIVE, ScannerStatus.DISABLED));
        }
        else {
            stateBox = new ComboBox(FXCollections.observableArrayList(ScannerStatus.values()));
        }
        // Set Size
        stateBox.setPrefWidth(STATEBOX_WIDTH);
        // Pressing Escape in the combo box disposes the window parent found for it.
        stateBox.setOnKeyPressed(e ->{
            if(e.getCode() == KeyCode.ESCAPE){
                WindowContext.getWindowParentForNode(stateBox).dispose();
            }
        });

        // Any state change, whether from the user or from updated(), re-syncs the combo selection
        // and the start/stop button.
        this.state.addListener((ChangeListener) (observable, oldValue, newValue) -> {
            stateChanged();
            updateThroughputState();
        });

        stateBox.getSelectionModel().selectedItemProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            final ScannerStatus oldStatus = (ScannerStatus) oldValue;
            final ScannerStatus newStatus = (ScannerStatus) newValue;

            // Code-driven selections only mirror state. Only user choices reach the scanner
            // service and the settings below.
            if (programmaticChangeCtr.get() != 0) {
                // We are changing the state programmatically,
                // because scanner state has already been changed somewhere else.
            }
            else {
                // User is responsible for this change,
                // so let's apply the change to scanner state on the scanner.
                SwingUtilities.invokeLater(() -> {
                    // Leaving PASSIVE always deactivates the scanner first, whatever the new state
                    // is. For example, switching PASSIVE to PING both deactivates the card and
                    // then configures it for ping.
                    if(oldStatus == ScannerStatus.PASSIVE){
                        presenter.getScannerService().deactivate(cardScanner);
                    }
                    if (newStatus == ScannerStatus.THROUGHPUT || newStatus == ScannerStatus.PING) {
                        if(newStatus == ScannerStatus.PING){
                            activeSurveyConfiguration.setSurveyMode(ActiveSurveyMode.PING, true);
                        } else {
                            // THROUGHPUT keeps an existing IPERF2 or IPERF3 mode and otherwise
                            // selects IPERF3. For example, moving from PING to THROUGHPUT gives
                            // IPERF3.
                            if(activeSurveyConfiguration.getSurveyMode() == ActiveSurveyMode.IPERF2 ||
                                activeSurveyConfiguration.getSurveyMode() == ActiveSurveyMode.IPERF3){
                                //Mode unchanged!  Keep Defaults.
                            } else {
                                activeSurveyConfiguration.setSurveyMode(ActiveSurveyMode.IPERF3, true);
                            }
                        }

                        // Binds the active survey to this card by MAC, then notifies the settings'
                        // listeners of the new state.
                        activeSurveyConfiguration.setAdapterMac(cardScanner.getScanningInterface().getScanningUnit().getMacAddress(), true);
                        activeSurveyConfiguration.fireStateUpdated();
                    } else if (newStatus == ScannerStatus.PASSIVE) {
                        // Activation happens only when the active scanners report a free USB slot.
                        // If none is free the scanner stays inactive, and the combo shows PASSIVE
                        // until the next updated() recomputes state through getStatus().
                        boolean channelsAvailable = presenter.getScannerService().getActiveScanners().hasAvailableUsbSlot();

                        if (channelsAvailable) {
                            presenter.getScannerService().activate(cardScanner);

                            // Turns the active survey off when this card was its adapter. The null
                            // check covers an unset adapter MAC.
                            if (activeSurveyConfiguration.getAdapterMac() != null &&
                                    activeSurveyConfiguration.getAdapterMac().equals(cardScanner.getScanningInterface().getScanningUnit().getMacAddress())){
                                activeSurveyConfiguration.setSurveyMode(ActiveSurveyMode.NONE, false);
                            }
                        }
                    } else if (newStatus == ScannerStatus.DISABLED) {
                        // Comparing from the card's MAC side returns false for an unset adapter
                        // MAC. Disabling the adapter card turns the active survey off.
                        if(cardScanner.getScanningInterface().getScanningUnit().getMacAddress().equals(activeSurveyConfiguration.getAdapterMac())){
                            activeSurveyConfiguration.setSurveyMode(ActiveSurveyMode.NONE, false);
                        }
                    }
                });
            }

            // Runs without waiting for the Swing task above. For code-driven selections newStatus
            // already equals state, so no second change event fires.
            this.state.set(newStatus);
        });

        // Cells show each status by its toString() and clear their text when the item is null.
        // Each cell gets the switch-button style class.
        stateBox.setCellFactory(param -> {
            ListCell<ScannerStatus> cell = new ListCell<ScannerStatus>() {
                @Override
                public void updateItem(ScannerStatus item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null) {
                        setText(item.toString());
                    } else {
                        setText(null);
                    }
                }
            };
            cell.getStyleClass().add("switch-button");
            return cell;
        });

        configSummaryLabel = new Label();

        deviceChannelsNode = new HBox();
        deviceChannelsNode.setSpacing(4);
        deviceChannelsNode.getChildren().add(channelsButton);
        deviceChannelsNode.getChildren().add(configSummaryLabel);

        // Publishes the combo box and the channels box through the base-class properties.
        this.deviceStatusNode = new SimpleObjectProperty<>(stateBox);
        this.deviceChannelsNodeRef = new SimpleObjectProperty<>(deviceChannelsNode);

        // Kept in a field so removed() can unregister the same instance.
        activeSurveyListener = createActiveSurveyListener();
        presenter.getActiveSurveyManager().addListener(activeSurveyListener);

        // Initial sync selects the current state and fills the summary. updated() may set state
        // again and fire the listener. The last step shows or hides the start/stop button.
        stateChanged();
        updated();
        updateThroughputState();
    }

    /**
     * Only status transitions and configuration changes matter here, and each of them refreshes
     * the start/stop button. Progress and result callbacks are ignored.
     */
    private ActiveSurveyListener createActiveSurveyListener() {
        return new ActiveSurveyListener() {

            @Override
            public void throughputTestStatusReport(long throughputSoFar, long totalSetSize) {
            }

            @Override
            public void throughputStopping() {
                updateThroughputState();
            }

            @Override
            public void throughputStarting() {
                updateThroughputState();
            }

            @Override
            public void pingStopping() {
                updateThroughputState();
            }

            @Override
            public void pingStarting() {
                updateThroughputState();
            }

            @Override
            public void activeSurveyThroughputResult(Association association, List<Throughput> throughputs) {}

            @Override
            public void activeSurveyPingResult(RemoteHost host, Association association, Ping ping) {}

            @Override
            public void activeSurveyConfigurationChanged(ActiveSurveySettings activeSurveyConfiguration) {
                updateThroughputState();
            }
        };
    }

    /**
     * Shows the start/stop button only in PING or THROUGHPUT state, placed between the settings
     * button and the label, and removes it otherwise. The work runs inline on the FX thread or is
     * posted there, so callers on any thread can use this method.
     */
    void updateThroughputState() {
        Runnable uiUpdate = () -> {
            ActiveSurveyController activeSurveyManager = presenter.getActiveSurveyManager();

            if (state.get() == ScannerStatus.PING || state.get() == ScannerStatus.THROUGHPUT) {
                if (!deviceChannelsNode.getChildren().contains(toggleActiveSurveyButton)){
                    deviceChannelsNode.getChildren().add(1, toggleActiveSurveyButton);
                }

                toggleActiveSurveyButton.setVisible(true);

                // Set when the host for the current mode is present: the ping host for PING, the
                // throughput host for IPERF2 and IPERF3. Any other mode leaves it false. For
                // example, mode PING with ping host "" leaves it false, so the button is disabled.
                boolean hasPingHost = false;
                switch (activeSurveyManager.getConfiguration().getSurveyMode()) {
                    case PING:
                        hasPingHost = activeSurveyManager.getConfiguration().getPingHost() != null
                                && !activeSurveyManager.getConfiguration().getPingHost().isEmpty();
                        break;

                    case IPERF2:
                    case IPERF3:
                        hasPingHost = activeSurveyManager.getConfiguration().getThroughputHost() != null
                                && !activeSurveyManager.getConfiguration().getThroughputHost().isEmpty();
                        break;
                }

                // NONE and a missing host both disable the button. Only a usable configuration
                // enables it, showing STOP while the survey is running and PLAY otherwise.
                if (activeSurveyManager.getConfiguration().getSurveyMode() == ActiveSurveyMode.NONE) {
                    // Disabled
                    toggleActiveSurveyButton.setDisable(true);
                } else if (!hasPingHost) {
                    // Invalid Configuration
                    toggleActiveSurveyButton.setDisable(true);
                } else if (activeSurveyManager.isRunning()) {
                    toggleActiveSurveyButton.setDisable(false);
                    toggleActiveSurveyButton.setGraphic(new ImageView(STOP_ICON));
                } else {
                    toggleActiveSurveyButton.setDisable(false);
                    toggleActiveSurveyButton.setGraphic(new ImageView(PLAY_ICON));
                }
            } else {
                deviceChannelsNode.getChildren().remove(toggleActiveSurveyButton);
            }
        };

        if (Platform.isFxApplicationThread()) {
            uiUpdate.run();
        } else {
            Platform.runLater(uiUpdate);
        }
    }

    /**
     * Recomputes state from the services, then fills the summary label and sets the settings
     * button for that state. Example for THROUGHPUT: host h, UDP and UDP rate 0 give "h, UDP". A
     * positive rate appends " @ " and the formatted bits-per-second value.
     */
    @Override
    public void updated() {
        this.state.set(getStatus(cardScanner));
        if (state.get()==ScannerStatus.PING){
            configSummaryLabel.setText(activeSurveyConfiguration.getPingHost());
            channelsButton.setDisable(false);
        } else if (state.get()==ScannerStatus.THROUGHPUT){
            long dataRate = activeSurveyConfiguration.getProtocol() == ActiveSurveyProtocol.TCP ?
                    activeSurveyConfiguration.getTcpDataRate() :
                    activeSurveyConfiguration.getUdpDataRate();

            configSummaryLabel.setText(activeSurveyConfiguration.getThroughputHost() +
                    ", " +
                    (activeSurveyConfiguration.getProtocol() == ActiveSurveyProtocol.TCP ? "TCP" : "UDP") +
                    (dataRate > 0 ? " @ " +  DataQuantityFormatter.toStringWithMultiplier(dataRate, DataQuantityFormatter.BITS_PER_SECOND_UNIT) : ""));
            channelsButton.setDisable(false);
        } else if (state.get()==ScannerStatus.PASSIVE){

            // A scanner that is not active, or whose interface cannot change scan channels, gets a
            // fixed message and a disabled settings button.
            if (!presenter.getScannerService().getActiveScanners().isValid(cardScanner) || !cardScanner.getScanningInterface().canChangeScanChannels()) {
                configSummaryLabel.setText(Messages.getString("CardScannerRow.ScanningAllChannels"));
                channelsButton.setDisable(true);
            } else {
                // The configuration arrives through a callback, and the label update is posted to
                // the FX thread. A null config blanks the label.
                presenter.getScannerConfigurationController().getScannerConfigurationFor(cardScanner.getScanningInterface(), config -> {
                    Platform.runLater(() -> {
                        configSummaryLabel.setText(config == null ? "" :
                                createChannelSummary(regulatoryDomainSelection.getSelection(), config.getChannelsSet()));
                    });
                });
                channelsButton.setDisable(false);
            }

        } else {
            // DISABLED, or any other state not handled above, clears the label and disables the
            // settings button.
            configSummaryLabel.setText("");
            channelsButton.setDisable(true);
        }
    }

    /**
     * PASSIVE wins whenever the scanner is active. Otherwise a free adapter reports PING or
     * THROUGHPUT only if a survey mode other than NONE is set and the adapter MAC matches this
     * row's card, not the argument. PING mode gives PING and every other mode gives THROUGHPUT.
     * Everything else is DISABLED.
     */
    protected ScannerStatus getStatus(Scanner scanner) {
        if (presenter.getScannerService().getActiveScanners().isValid(scanner)) {
            return ScannerStatus.PASSIVE;
        } else if (isFreeWlanAdapter(scanner)) {
            if (activeSurveyConfiguration.getSurveyMode() != ActiveSurveyMode.NONE &&
                    cardScanner.getScanningInterface().getScanningUnit().getMacAddress().equals(activeSurveyConfiguration.getAdapterMac())){
                if (activeSurveyConfiguration.getSurveyMode() == ActiveSurveyMode.PING){
                    return ScannerStatus.PING;
                } else {
                    return ScannerStatus.THROUGHPUT;
                }
            }
        }
        return ScannerStatus.DISABLED;
    }

	/**
	 * Asks the scanner, through a FreeWlanAdapterScannerVisitor, whether it counts as a free
	 * adapter.
	 */
	private boolean isFreeWlanAdapter(Scanner scanner) {
        FreeWlanAdapterScannerVisitor visitor = new FreeWlanAdapterScannerVisitor();
        scanner.accept(visitor);
        return visitor.isFree();
	}

    /**
     * Raises the counter around select() so the selection listener skips scanner changes. The
     * finally block guarantees the decrement even if selection throws; otherwise every later user
     * choice would be ignored.
     */
    private void stateChanged() {
        this.programmaticChangeCtr.incrementAndGet();
        try {
            stateBox.getSelectionModel().select(state.get());
        }
        finally {
            this.programmaticChangeCtr.decrementAndGet();
        }
    }

    /**
     * Creates the settings button, and a click first moves focus to the status combo box. In
     * PASSIVE it opens channel configuration. In any other state it opens active-survey
     * configuration anchored at the button's lower-right corner in screen coordinates.
     */
    private Button createChannelConfigurationAction(CardScanner cardScanner) {
        Button configButton = new Button();
        configButton.setGraphic(new ImageView(SETTINGS_ICON));
        configButton.setPrefSize(22, 22);
        configButton.setAlignment(Pos.BASELINE_CENTER);

        configButton.setOnAction(actionEvent -> {
            stateBox.requestFocus();
            if (state.get()==ScannerStatus.PASSIVE){
                WindowContext parent2 = WindowContext.getWindowParentForNode(configButton);
                presenter.showChannelConfiguration(parent2, cardScanner);
            } else {
                Bounds bounds = configButton.localToScreen(configButton.getBoundsInLocal());
                presenter.showActiveSurveyConfiguration(
                        WindowContext.getWindowParentForNode(configButton),
                        cardScanner,
                        new java.awt.Point((int) bounds.getMaxX(), (int) bounds.getMaxY()));
            }
        });

        return configButton;
    }

    /**
     * Builds a three-line tooltip with the MAC address, driver provider and driver version, and
     * attaches it to the name label on the FX thread.
     */
    protected void setToolTooltip(CardScanner cardScanner) {
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getString("AbstractScannerRow.MacAddress"));
        sb.append(" ");
        sb.append(cardScanner.getScanningInterface().getScanningUnit().getMacAddress().toString());
        sb.append('\n');
        sb.append(Messages.getString("AbstractScannerRow.DriverProvider"));
        sb.append(" ");
        sb.append(cardScanner.getScanningInterface().getScanningUnit().getDriver().getProvider());
        sb.append('\n');
        sb.append(Messages.getString("AbstractScannerRow.VersionOfDriver"));
        sb.append(" ");
        sb.append(cardScanner.getScanningInterface().getScanningUnit().getDriver().getVersion());

        if (Platform.isFxApplicationThread()) {
            getDeviceName().setTooltip(new Tooltip(sb.toString()));
        } else {
            Platform.runLater(() -> getDeviceName().setTooltip(new Tooltip(sb.toString())));
        }
    }

    /**
     * Must be called when the row is discarded; otherwise the manager keeps the listener and keeps
     * refreshing this row's button.
     */
    @Override
    public void removed() {
        presenter.getActiveSurveyManager().removeListener(activeSurveyListener);
    }

}
