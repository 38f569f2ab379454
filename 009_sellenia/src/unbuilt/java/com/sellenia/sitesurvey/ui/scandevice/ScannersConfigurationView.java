/*
 * Builds and shows a dialog with a Sidekick scan device's details and band settings, followed by
 * rows for the other adapters. The static entry point reads the modifier key from the click, then
 * constructs the view, which assembles the whole node tree at once, and shows it. With a device
 * model, the content holds serial and firmware info, optional update-check and log-export buttons,
 * a default-scan switch and one toggle row each for bands TWO, FIVE and SIX. Without a model, a
 * not-connected label takes its place. Toggle changes go straight to the channel configuration
 * controller, and listeners keep at least one supported band on and save the user's band choices
 * while default scanning is on.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.device.AbstractDeviceRow;
import com.sellenia.sitesurvey.ui.device.ChannelConfigurationController;
import com.sellenia.sitesurvey.ui.device.DeviceConfigurationPresenter;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.updatecheck.CheckForEspScanDeviceFirmwareUpdatesAction;
import com.sellenia.wifi.FrequencyBand;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScannersConfigurationView {
    private static final Logger LOGGER = LoggerFactory.getLogger (ScannersConfigurationView.class);

    private static final double CONTENT_WIDTH = 400.0;
    public static final double SPACING_40_PX = 40.0;
    public static final double SPACING_20_PX = 20.0;
    public static final double SPACING_10_PX = 10.0;

    private static final String SELLENIA_SIDEKICK_TEXT =
            Messages.getString("Sidekick.SelleniaSidekick");
    private static final String SELLENIA_SIDEKICK_TWO_TEXT =
            Messages.getString("Sidekick.SelleniaSidekickTwo");
    private static final String SERIAL_NR_TEXT =
            Messages.getString("MiniScanDeviceView.TooltipSerialNumber");
    private static final String FIRMWARE_VERSION_TEXT =
            Messages.getString("MiniScanDeviceView.TooltipFirmwareVersion");
    private static final String CHECK_UPDATES_BETA_TEXT =
            Messages.getString("MiniScanDeviceView.TooltipCheckForBetaUpdateButton");
    private static final String CHECK_UPDATES_TEXT =
            Messages.getString("MiniScanDeviceView.TooltipCheckForUpdateButton");
    private static final String EXPORT_LOG_TEXT =
            Messages.getString("MiniScanDeviceView.ExportLogButton");
    private static final String DEFAULT_SIDEKICK_LOG_FILE_NAME = "Sidekick.log";
    private static final String NO_SIDEKICK_TEXT =
            Messages.getString("ScannersConfigurationView.SidekickNotConnected");
    private static final String OTHER_ADAPTERS_TEXT =
            Messages.getString("ScannersConfigurationView.OtherAdapters");
    private static final String CLOSE_TEXT = Messages.getString ("DeviceConfigurationView.Close");
    private static final String SCAN_DEFAULT_TEXT = Messages.getString("ScannersConfigurationView.ScanDefault");

    private final WindowContext parent;
    final MiniSidekickDeviceModel sidekickDeviceModel;
    final DeviceConfigurationPresenter scannerPresenter;
    final ChannelConfigurationController channelConfigurationController;
    private final VBox contentBox;

    /**
     * Set by show and cleared by closeDialog; null means no dialog is open, so a second close does
     * nothing.
     */
    private ContextDialog<ContextDialogController> contextDialog;

    public static ScannersConfigurationView configurationInvokerClicked(
            final MouseEvent event,
            final WindowContext windowContext,
            final MiniSidekickDeviceModel sidekickDeviceModel,
            final DeviceConfigurationPresenter presenter) {

        // Beta mode needs a model, the user's beta setting and the special action key all at once;
        // it is passed on as the constructor's specialActionKeyDown and later becomes
        // betaFeatures.
        final boolean specialActionKeyDown =
                sidekickDeviceModel != null
                && sidekickDeviceModel.getUserSettings().isEnableBetaFeatures()
                && ShortcutKeyUtility.isSpecialActionKeyDown(event);
        // Log export needs only the key; with a null model the flag goes unused because no
        // Sidekick content is built.
        final boolean logExportAllowed = ShortcutKeyUtility.isSpecialActionKeyDown(event);

        final ScannersConfigurationView view = new ScannersConfigurationView(
                windowContext,
                sidekickDeviceModel,
                presenter,
                specialActionKeyDown,
                logExportAllowed);
        view.show();

        return view;
    }

    /**
     * scannerPresenter must be non-null because its controller is read at once;
     * sidekickDeviceModel may be null. The Sidekick part (content or not-connected label) always
     * comes before the other-adapters part.
     */
    public ScannersConfigurationView(
            final WindowContext windowContext,
            final MiniSidekickDeviceModel sidekickDeviceModel,
            final DeviceConfigurationPresenter scannerPresenter,
            final boolean specialActionKeyDown,
            final boolean logExportAllowed) {
        this.parent = windowContext;
        this.sidekickDeviceModel = sidekickDeviceModel;
        this.scannerPresenter = scannerPresenter;

        // Read before the content is built, since the default switch and every band row call this
        // controller while they are being created.
        this.channelConfigurationController = this.scannerPresenter.getChannelConfigurationController();

        contentBox = createContentBox();

        if (sidekickDeviceModel != null) {
            Node content = createSidekickContent(specialActionKeyDown, logExportAllowed);
            contentBox.getChildren().add(content);
        } else {
            contentBox.getChildren().add(createNoSidekickIndication());
        }
        contentBox.getChildren().add(createOtherAdaptersContent());
    }

    public void show() {
        // Each call builds a new dialog; the right button and the window's close action both go
        // through closeDialog, so either one clears contextDialog.
        contextDialog = new ContextDialog.ContextDialogBuilder(parent)
                .setDialogTitle(getSidekickTitle().toUpperCase())
                .setContentNode(contentBox)
                .setRightButtonText(CLOSE_TEXT)
                .setRightButtonAction(this::closeDialog)
                .setCloseDialogAction(this::closeDialog)
                .build();

        contextDialog.show();
    }

    private String getSidekickTitle() {
        // A null model falls back to SELLENIA_SIDEKICK_TEXT, so the title never needs the device.
        return sidekickDeviceModel != null
                && sidekickDeviceModel.getSidekickDevice().getInformation().isSidekickTwoDevice()
                ? SELLENIA_SIDEKICK_TWO_TEXT : SELLENIA_SIDEKICK_TEXT;
    }

    public void closeDialog() {
        if (contextDialog != null) {
            contextDialog.hide();
            contextDialog = null;
        }
    }

    private VBox createContentBox() {
        final VBox box = new VBox(SPACING_40_PX);
        box.setAlignment(Pos.TOP_LEFT);
        // Padding is 10 on top and 20 on the right, bottom and left.
        box.setPadding(new Insets(10, 20, 20, 20));
        box.setMinWidth(CONTENT_WIDTH);
        return box;
    }

    private VBox createSidekickContent(final boolean betaFeatures, final boolean logExportAllowed) {
        VBox box = new VBox(SPACING_40_PX);

        final Node sidekickInfoPanel = createSidekickInfo(betaFeatures, logExportAllowed);
        box.getChildren().add(sidekickInfoPanel);
        final Node sidekickConfigurationPanel = createSidekickConfigurationPane();
        box.getChildren().add(sidekickConfigurationPanel);

        return box;
    }

    /**
     * Only reached with a non-null model. Each BorderPane row puts the caption on the left and the
     * value on the right.
     */
    private VBox createSidekickInfo(final boolean betaFeatures, final boolean logAccessEnabled) {
        final VBox infoPanel = new VBox(SPACING_10_PX);
        BorderPane pane = new BorderPane();
        infoPanel.getChildren().add(pane);

        final Label serialNumberLabel = new Label(SERIAL_NR_TEXT);
        pane.setLeft(serialNumberLabel);
        final Label serialNumber = new Label(sidekickDeviceModel.getSerialNumber());
        JavaFXStyle.replaceWithStyleClass(
                serialNumber.getStyleClass(),
                "font-color-default",
                "label");
        pane.setRight(serialNumber);

        final BorderPane firmwareVersionPane = new BorderPane();
        infoPanel.getChildren().add(firmwareVersionPane);
        final Label firmwareLabel = new Label(FIRMWARE_VERSION_TEXT);
        firmwareVersionPane.setLeft(firmwareLabel);
        final Label firmwareVersionLabel = new Label(sidekickDeviceModel.getFirmwareVersion().getVersionNumber());
        JavaFXStyle.replaceWithStyleClass(
                firmwareVersionLabel.getStyleClass(),
                "font-color-default",
                "label");
        firmwareVersionPane.setRight(firmwareVersionLabel);

        final HBox buttonBox = new HBox(SPACING_20_PX);
        buttonBox.setAlignment(Pos.CENTER_LEFT);
        infoPanel.getChildren().add(buttonBox);

        // Shown only when the device reports firmware update support; betaFeatures picks both the
        // button text and the check mode passed to checkUpdates.
        if (sidekickDeviceModel.getSidekickDevice().getCapabilities().supportsFirmwareUpdate()) {
            final Button firmwareUpdatesCheckButton = new Button();
            final String checkForUpdatesText = betaFeatures
                    ? CHECK_UPDATES_BETA_TEXT
                    : CHECK_UPDATES_TEXT;
            firmwareUpdatesCheckButton.setText(checkForUpdatesText);
            JavaFXStyle.styleButton(firmwareUpdatesCheckButton);
            firmwareUpdatesCheckButton.setOnAction(e -> checkUpdates(betaFeatures));
            buttonBox.getChildren().add(firmwareUpdatesCheckButton);
        }

        // Needs both the key flag and device support. If neither button is added, the empty
        // buttonBox still stays in the panel.
        if (logAccessEnabled && sidekickDeviceModel.getSidekickDevice().getCapabilities().supportsLogExport()) {
            final Button logExportButton = new Button(EXPORT_LOG_TEXT);
            JavaFXStyle.styleButton(logExportButton);
            logExportButton.setOnAction(e -> exportSidekickLog());
            buttonBox.getChildren().add(logExportButton);
        }

        return infoPanel;
    }

    /**
     * The switch and band rows are all built before any listeners that link them are attached, so
     * building them sends nothing to the controller.
     */
    private VBox createSidekickConfigurationPane() {

        final VBox box = new VBox(SPACING_10_PX);

        final SidekickDevice sidekickDevice = sidekickDeviceModel.getSidekickDevice();

        final HBox defaultBox = new HBox(SPACING_10_PX);
        defaultBox.setAlignment(Pos.CENTER_LEFT);
        final SwitchButton defaultButton = new SwitchButton(false);
        // Setting the initial state before the listener at 255 is added means construction does
        // not call enableDefaultConfiguration.
        defaultButton.setSelected(channelConfigurationController.isDefaultConfiguration(sidekickDevice));
        final Label defaultScanLabel = new Label(SCAN_DEFAULT_TEXT);
        defaultBox.getChildren().addAll(defaultButton, defaultScanLabel);
        box.getChildren().add(defaultBox);

        // Each band row adds its own listener to the switch's selectedProperty in its constructor,
        // before the listener below is added.
        final SidekickBandControls twoDot4BandControls = new SidekickBandControls(FrequencyBand.TWO, defaultButton.selectedProperty());
        box.getChildren().add(twoDot4BandControls.getPane());

        final SidekickBandControls fiveBandControls = new SidekickBandControls(FrequencyBand.FIVE, defaultButton.selectedProperty());
        box.getChildren().add(fiveBandControls.getPane());

        final SidekickBandControls sixBandControls = new SidekickBandControls(FrequencyBand.SIX, defaultButton.selectedProperty());
        // Six GHz controls are disabled if the device does not support the band
        final boolean is6GHzSupported = sixBandControls.isBandSupported();
        sixBandControls.disable(!is6GHzSupported);
        box.getChildren().add(sixBandControls.getPane());

        // Turning default scanning on disables every band row and tells the controller; turning it
        // off re-enables the TWO and FIVE rows, and the SIX row only if supported.
        defaultButton.selectedProperty().addListener((observable, oldValue, defaultButtonSelected) -> {
            disableBandControls(twoDot4BandControls, fiveBandControls, sixBandControls, is6GHzSupported, defaultButtonSelected);
            channelConfigurationController.enableDefaultConfiguration(sidekickDevice, defaultButtonSelected);
        });

        // Applies the starting disabled state, because the listener above reacts only to later
        // changes.
        disableBandControls(twoDot4BandControls, fiveBandControls, sixBandControls, is6GHzSupported, defaultButton.isSelected());

        // Runs after every toggle has its starting selection, so the start-up lock check sees the
        // real state.
        configureListenersPreventingNoBandsEnabled(twoDot4BandControls, fiveBandControls, sixBandControls);

        return box;
    }

    /**
     * After any band toggle changes, the supported, selected toggles are counted. Example: TWO and
     * FIVE supported, only FIVE on gives a count of 1, so FIVE's toggle is disabled and cannot be
     * switched off; turning TWO on makes the count 2 and re-enables every supported toggle.
     * Unsupported toggles are never re-enabled here.
     */
    private void configureListenersPreventingNoBandsEnabled(final SidekickBandControls bandGroup1, final SidekickBandControls bandGroup2, final SidekickBandControls bandGroup3) {
        final List<SidekickBandControls> bandGroups = List.of(bandGroup1, bandGroup2, bandGroup3);

        // Lock the toggle of the last enabled band so that at least one band stays enabled
        bandGroups.forEach(bandGroup -> bandGroup.getBandToggle().selectedProperty().addListener((observable, oldValue, newValue) -> {
            List<SidekickBandControls> enabledGroups = bandGroups.stream().filter(sidekickBandControls -> sidekickBandControls.isBandSupported() && sidekickBandControls.getBandToggle().selectedProperty().get()).toList();
            // A count of 0 falls into the else branch and enables all supported toggles without
            // locking any.
            if (enabledGroups.size() == 1) {
                enabledGroups.get(0).getBandToggle().setDisable(true);
            } else {
                bandGroups.forEach(sidekickBandControls -> {
                    if (sidekickBandControls.isBandSupported()) {
                        sidekickBandControls.getBandToggle().setDisable(false);
                    }
                });
            }
        }));

        // Look for last enabled band on start-up
        final List<SidekickBandControls> enabledGroups = bandGroups.stream().filter(sidekickBandControls -> sidekickBandControls.isBandSupported() && sidekickBandControls.getBandToggle().selectedProperty().get()).toList();
        // The same check runs once at start-up, since the listeners fire only on changes.
        if (enabledGroups.size() == 1) {
            enabledGroups.get(0).getBandToggle().setDisable(true);
        }
    }

    boolean isBandSupportedByDevice(final SidekickDevice sidekickDevice, final FrequencyBand frequencyBand) {
        // The device's band array is wrapped as a list so contains can compare it by equals.
        return Arrays.asList(sidekickDevice.getInformation().getSupportedBands()).contains(frequencyBand);
    }

    /**
     * TWO and FIVE follow only the default switch; SIX stays disabled whenever it is unsupported.
     * Example: SIX unsupported and default off gives true || false, so SIX stays disabled.
     */
    private void disableBandControls(final SidekickBandControls twoDot4BandControls, final SidekickBandControls fiveBandControls, final SidekickBandControls sixBandControls, final boolean is6GHzSupported, final boolean defaultButtonSelected) {
        twoDot4BandControls.disable(defaultButtonSelected);
        fiveBandControls.disable(defaultButtonSelected);
        sixBandControls.disable(!is6GHzSupported || defaultButtonSelected);
    }

    private void checkUpdates(boolean betaFeatures) {
        // Survey recording is stopped before the firmware check begins.
        sidekickDeviceModel.stopSurveyRecording();

        new CheckForEspScanDeviceFirmwareUpdatesAction(
                parent,
                Sidekick.latestSupportedEspProtocolMajorVersion(),
                sidekickDeviceModel.getClientGateway(),
                sidekickDeviceModel.getSidekickDevice(),
                sidekickDeviceModel.getUserSettings(),
                sidekickDeviceModel.getSystemFlags(),
                betaFeatures).doCheck(this::closeDialog);
    }

    /**
     * The chooser opens on the default log name in the logging directory, and its result comes
     * back through a callback. An exception thrown while setting it up is only logged, with no
     * alert shown.
     */
    private void exportSidekickLog() {
        try {
            FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(
                    FilePathsUtil.getLoggingPath()  + "/" + DEFAULT_SIDEKICK_LOG_FILE_NAME);

            // Filters for selectable file types
            FileNameExtensionFilter deviceLogFilter = new FileNameExtensionFilter(Messages.getString("MiniScanDeviceView.SidekickLogFile"), ".log", ".txt");

            fileChooser.addChoosableFileFilter(deviceLogFilter);

            fileChooser.showSaveDialog(parent, optionalFileList -> {
                // A missing or empty selection, such as a cancel, does nothing; only the first
                // chosen file is used.
                if (optionalFileList.isPresent() && !optionalFileList.get().isEmpty()) {
                    File selectedFile = optionalFileList.get().get(0);

                    // The model's boolean result decides between the information alert and the
                    // error alert; both alerts use the same text for header and content.
                    if (sidekickDeviceModel.getScanDeviceLog(selectedFile.toPath())) {
                        // Show success message dialog
                        String message =
                                MessageFormatter.format(Messages.getString("MiniScanDeviceView.LogSaved"), selectedFile.toString());
                        ContextAlert alert =
                                AlertUtil.createAlert(Alert.AlertType.INFORMATION, Optional.of(message), message);
                        parent.showAlert(alert);
                    } else {
                        // Show error message dialog
                        String message = Messages.getString("MiniScanDeviceView.ErrorMessage");
                        ContextAlert alert =
                                AlertUtil.createAlert(Alert.AlertType.ERROR, Optional.of(message), message);
                        parent.showAlert(alert);
                    }
                }
            });
        } catch (Exception e) {
            LOGGER.error("Unable to save Sidekick log file", e);
        }
    }

    private Node createNoSidekickIndication() {
        final Label sidekickNotConnectedLabel = new Label(NO_SIDEKICK_TEXT);
        // Swaps the plain "label" style class for "font-color-fail" on this label.
        JavaFXStyle.replaceWithStyleClass(
                sidekickNotConnectedLabel.getStyleClass(),
                "font-color-fail",
                "label");
        return sidekickNotConnectedLabel;
    }

    /**
     * The heading is upper-cased before display, and the rows are read from the presenter once
     * while the dialog is built.
     */
    private VBox createOtherAdaptersContent() {
        VBox box = new VBox(SPACING_20_PX);
        final Label nonSidekickAdaptersLabel = new Label(OTHER_ADAPTERS_TEXT.toUpperCase());
        JavaFXStyle.replaceWithStyleClass(
                nonSidekickAdaptersLabel.getStyleClass(),
                "font-color-primary-accent",
                "label");

        box.getChildren().add(nonSidekickAdaptersLabel);
        final ObservableList<AbstractDeviceRow> otherAdapterRows = this.scannerPresenter.getNonSidekickRows();
        box.getChildren().add(createListBox(otherAdapterRows));

        return box;
    }

    /**
     * Built from the rows present at call time; no listener is added to the list, so rows added or
     * removed later do not show.
     */
    private VBox createListBox(ObservableList<AbstractDeviceRow> rows) {
        final VBox listBox = new VBox(SPACING_10_PX);
        listBox.setAlignment(Pos.TOP_LEFT);

        for (AbstractDeviceRow row : rows) {
            listBox.getChildren().add(createRowBox(row));
        }
        return listBox;
    }

    /**
     * Each row has the device name above a status line that holds the status node and, when one
     * exists, the channel node; the gap is half of 10, so 5 px.
     */
    private Node createRowBox(final AbstractDeviceRow row) {
        final VBox rowBox = new VBox(SPACING_10_PX / 2);
        rowBox.setAlignment(Pos.CENTER_LEFT);
        rowBox.getChildren().add(row.getDeviceName());
        final HBox statusBox = new HBox(SPACING_20_PX);
        statusBox.setAlignment(Pos.CENTER_LEFT);
        rowBox.getChildren().add(statusBox);
        statusBox.getChildren().add(row.getDeviceStatus());
        Property<Node> deviceChannelsProperty = row.deviceChannelsProperty();
        deviceChannelsProperty.addListener((observable, oldValue, newValue) -> {
            // The old channel node is removed first so that two channel nodes never sit side by
            // side; when oldValue is null this removes nothing.
            statusBox.getChildren().remove(oldValue);
            if (newValue != null) {
                statusBox.getChildren().add(newValue);
            }
        });
        // Adds the current channel node, since the listener above reacts only to later changes.
        if (deviceChannelsProperty.getValue() != null) {
            statusBox.getChildren().add(deviceChannelsProperty.getValue());
        }
        return rowBox;
    }

    /**
     * Inner class that reads the outer model, controller and presenter; one instance is made per
     * band, and each holds that band's toggle and channel controls.
     */
    class SidekickBandControls {
        private final BorderPane pane;
        private final SwitchButton bandToggle;
        private final boolean isBandSupported;

        SidekickBandControls(final FrequencyBand frequencyBand,
                             final BooleanProperty defaultButtonSelectedProperty) {
            pane = new BorderPane();

            HBox channelSelectBox = new HBox(SPACING_10_PX);
            channelSelectBox.setAlignment(Pos.CENTER_LEFT);
            pane.setLeft(channelSelectBox);

            final SidekickDevice sidekickDevice = sidekickDeviceModel.getSidekickDevice();

            bandToggle = new SwitchButton(false);
            isBandSupported = isBandSupportedByDevice(sidekickDevice, frequencyBand);
            // An unsupported band always starts off, whatever the controller reports for it.
            final boolean shouldBeEnabled = isBandSupported && channelConfigurationController.isBandEnabledForDevice(sidekickDeviceModel.getSidekickDevice(), frequencyBand);
            // Set before the listener below is added, so the starting value is not sent to
            // enableFrequencyBand.
            bandToggle.setSelected(shouldBeEnabled);
            bandToggle.selectedProperty().addListener((observable, oldValue, newValue) -> {
                channelConfigurationController.enableFrequencyBand(sidekickDevice, frequencyBand, newValue);
            });
            final Label frequencyBandLabel = new Label(frequencyBand.describe());
            channelSelectBox.getChildren().addAll(bandToggle, frequencyBandLabel);

            final HBox controlsPane = scannerPresenter.getSidekickChannelConfigurationControlsForBand(sidekickDeviceModel.getSidekickDevice(), frequencyBand);
            pane.setRight(controlsPane);

            // The channel controls are usable only while the band toggle is on.
            bandToggle.selectedProperty().addListener((observable, oldValue, newValue) -> controlsPane.setDisable(!newValue));

            controlsPane.setDisable(!shouldBeEnabled);

            if (isBandSupported) {
                // Keep the user's band choice while default scanning forces the band on, restore it afterwards
                SimpleBooleanProperty defaultSelectedBackup = new SimpleBooleanProperty(shouldBeEnabled);
                // Example: the user has FIVE off. Switching default scanning on saves false and
                // forces the toggle on; switching it off restores false. Each forced change also
                // runs the controller listener and the one-band lock listener. Unsupported bands
                // get no such listener and stay off.
                defaultButtonSelectedProperty.addListener((observable, oldValue, newValue) -> {
                    if (newValue) {
                        defaultSelectedBackup.set(bandToggle.isSelected());
                        bandToggle.setSelected(true);
                    } else {
                        bandToggle.setSelected(defaultSelectedBackup.get());
                    }
                });
            }
        }

        public Pane getPane() {
            return pane;
        }

        public SwitchButton getBandToggle() {
            return bandToggle;
        }

        /**
         * Disables the whole row, both the toggle and the channel controls.
         */
        public void disable(boolean b) {
            pane.setDisable(b);
        }

        public boolean isBandSupported() {
            return isBandSupported;
        }
    }
}
