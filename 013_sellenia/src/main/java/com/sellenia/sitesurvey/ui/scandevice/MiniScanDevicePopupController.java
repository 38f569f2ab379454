/*
 * Controller for an FXML popup that shows a scan device's serial number and firmware version, with
 * a firmware-check button and an optional debug-log export button. initialize fills in the static
 * label texts. updateScanDeviceInfo must run before either handler, because it stores the model,
 * parent window, popup controller and flags that they use. The check handler hides the popup,
 * stops survey recording on the AWT thread and runs a beta or normal ESP firmware check. The
 * export handler asks for a save path and reports the outcome in an alert.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.client.esp.EspEndpointManager;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.log.Log;
import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.LightweightPopupController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.updatecheck.CheckForEspScanDeviceFirmwareUpdatesAction;

import java.io.File;
import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import javax.swing.filechooser.FileNameExtensionFilter;

public class MiniScanDevicePopupController {

    private static final Log LOGGER =
        Log.get(MiniScanDevicePopupController.class);

    /**
     * Injected by the FXML loader by field name, so these names must match the fx:id values in the
     * FXML.
     */
    @FXML private TextField tfSNum;
    @FXML private TextField tfFVer;
    @FXML private HBox buttonPane;
    @FXML private Button ckforUpd;
    @FXML private Button exLogButton;
    @FXML private Label lblHeading;
    @FXML private Label lblSNum;
    @FXML private Label lblFVer;

    /**
     * These stay null until updateScanDeviceInfo is called, and both handlers dereference them.
     */
    private WindowContext parent;
    private MiniScanDeviceModel model;
    private String defaultSidekickLogFile;
    private LightweightPopupController lwPopUpController;
    private boolean showBetaFirmwareButton;

    /**
     * Invoked by the FXML loader after injection; it sets only the label texts, because the device
     * data comes later.
     */
    @FXML
    private void initialize() {
        lblHeading.setText(Messages.getString("MiniScanDeviceView.SidekickPopUpTooltipTitle"));
        lblSNum.setText(Messages.getString("MiniScanDeviceView.TooltipSerialNumber"));
        lblFVer.setText(Messages.getString("MiniScanDeviceView.TooltipFirmwareVersion"));
        exLogButton.setText(Messages.getString("MiniScanDeviceView.ExportDebuLogButton"));
    }

    public void updateScanDeviceInfo(
            WindowContext parent,
            MiniScanDeviceModel model,
            boolean showExportLogButton,
            boolean showBetaFirmwareButton,
            String defaultSidekickLogFile,
            LightweightPopupController lwPopUpController) {
        this.parent = parent;
        this.model = model;
        this.showBetaFirmwareButton = showBetaFirmwareButton;
        this.defaultSidekickLogFile = defaultSidekickLogFile;
        this.lwPopUpController = lwPopUpController;
        tfSNum.setText(model.getSerialNumber());
        tfFVer.setText(model.getFirmwareVersion().getVersionNumber());
        // The button is visible only when the device reports firmware-update support.
        if (model.getScanDevice().getCapabilities().supportsFirmwareUpdate()){
            ckforUpd.setVisible(true);
        } else {
            ckforUpd.setVisible(false);
        }
        // The caption is chosen independently of visibility, and handleCheckForUpdate uses the
        // same flag to pick the check type.
        if (showBetaFirmwareButton){
            ckforUpd.setText(Messages.getString("MiniScanDeviceView.TooltipCheckForBetaUpdateButton"));
        } else {
            ckforUpd.setText(Messages.getString("MiniScanDeviceView.TooltipCheckForUpdateButton"));
        }

        // The export button is added to or removed from the pane, not hidden; the contains checks
        // prevent JavaFX from rejecting a duplicate child when this method runs again.
        if (showExportLogButton && model.getScanDevice().getCapabilities().supportsLogExport()) {
            if(!buttonPane.getChildren().contains(exLogButton)) {
                buttonPane.getChildren().add(exLogButton);
            }
        } else {
            if (buttonPane.getChildren().contains(exLogButton)) {
                buttonPane.getChildren().remove(exLogButton);
            }
        }
    }

    @FXML
    private void handleCheckForUpdate() {
        lwPopUpController.hide();
        // Stopping the recording is posted to the AWT thread, and the check below starts without
        // waiting for it.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            model.stopSurveyRecording();
        });
        // Both branches pass the same arguments; only the factory method differs.
        if (showBetaFirmwareButton){
            CheckForEspScanDeviceFirmwareUpdatesAction.createForBetaFirmware(parent,
                EspEndpointManager.latestSupportedEspProtocolMajorVersion(),
                model.getClientGateway(),
                model.getScanDevice(),
                model.getUserSettings(),
                model.getSystemFlags()).doCheck();
        } else {
            CheckForEspScanDeviceFirmwareUpdatesAction.createForNormalFirmware(parent,
                EspEndpointManager.latestSupportedEspProtocolMajorVersion(),
                model.getClientGateway(),
                model.getScanDevice(),
                model.getUserSettings(),
                model.getSystemFlags()).doCheck();
        }
    }

    @FXML
    private void handleExportLogButton(){
        lwPopUpController.hide();
        try {
            // The suggested save location is the application logging directory joined with
            // defaultSidekickLogFile by a slash.
            FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(
                    FilePathsUtil.getLoggingPath().toString() + "/" + defaultSidekickLogFile);
            FileNameExtensionFilter fileNameExtensionFilter =
                new FileNameExtensionFilter(Messages.getString("MiniScanDeviceView.SidekickLogFile"), ".log", ".txt");
            fileChooser.addChoosableFileFilter(fileNameExtensionFilter);

            fileChooser.showSaveDialog(parent, (files -> {
                // A cancelled or empty selection does nothing; when several files come back, only
                // the first is used.
                if (files.isPresent() && !files.get().isEmpty()) {
                    File selectedFile = files.get().get(0);
                    // A false result from the device log export shows an error alert that uses the
                    // same message for header and content.
                    if (!model.getScanDeviceLog(selectedFile.toPath())) {
                        Alert alert = UIUtil.createAlert(
                                Alert.AlertType.ERROR,
                                Optional.of(Messages.getString("MiniScanDeviceView.ErrorMessage")),
                                Messages.getString("MiniScanDeviceView.ErrorMessage"));
                        parent.showAlert(alert);
                    } else {
                        String message = Messages.getString("MiniScanDeviceView.LogSaved");
                        // The chosen file path is inserted into the localized "log saved" message.
                        String saveMessage = MessageFormatter.format(message, selectedFile.toString());
                        Alert alert = UIUtil.createAlert(
                                Alert.AlertType.INFORMATION,
                                Optional.of(saveMessage),
                                saveMessage);
                        parent.showAlert(alert);
                    }
                }
            }));
        } catch (Exception e) {
            // Exceptions raised while creating or showing the chooser are only logged; the user
            // sees no alert.
            LOGGER.error("Unable to save log file", e);
        }
    }
}
