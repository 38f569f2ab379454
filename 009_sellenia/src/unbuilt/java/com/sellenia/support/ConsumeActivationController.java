/*
 * Backs the dialog that asks the user to confirm using an activation on this machine, and collects
 * a device name and a regulatory domain. showConsumeDialog builds the dialog on the JavaFX thread
 * with a controller factory that creates this controller. After FXML injection, initialize fills
 * the labels, device name field and region box. Choosing a region stores it through selectRegion.
 * Closing the dialog stores the name if confirmed, disposes the dialog and reports the outcome to
 * the caller's handler.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ConsumeActivationController {

    @FXML private Label messageLabel1;

    @FXML private Label messageLabel2;

    @FXML private Label deviceNameLabel;

    @FXML private TextField deviceNameField;

    @FXML private Label regulatoryDomainLabel;

    @FXML private ComboBox<RegulatoryDomain> regulatoryDomainCb;

    @FXML private Label regulatoryDomainDescription;

    private final ActivationService activation;

    private final SystemSettings systemSettings;

    private final RegulatoryDomainSelection regionSelection;

    private final LengthUnitSetting lengthUnitSettings;

    /**
     * Every domain from RegulatoryDomain.list(), in that order, backs the combo box.
     */
    private final ObservableList<RegulatoryDomain> regulatoryDomains;

    public ConsumeActivationController(ActivationService activation,
            final SystemSettings systemSettings, UserSettings settings) {
        this.activation = activation;
        this.systemSettings = systemSettings;
        this.regionSelection = new RegulatoryDomainSelection(settings);
        this.lengthUnitSettings = new LengthUnitSetting(settings);
        this.regulatoryDomains = FXCollections.observableArrayList();
        for (RegulatoryDomain region : RegulatoryDomain.list()) {
            regulatoryDomains.add(region);
        }
    }

    @FXML private void initialize() {
        messageLabel1.setText(MessageFormat.format(Messages.getString("Activation.ConsumeActivationMessage").replace("\\n", "\n\n"),
                        ProductConfig.INSTANCE.getApplicationName(), ProductConfig.INSTANCE.getApplicationName()));
        messageLabel1.setWrapText(true);

        messageLabel2.setText(MessageFormat.format(Messages.getString("Activation.DeviceNameMessage").replace("\\n", "\n\n"), ProductConfig.CLOUD_URL));
        messageLabel2.setWrapText(true);
        deviceNameLabel.setText( Messages.getString("Activation.DeviceName") + ":");
        deviceNameField.setText(defaultDeviceName());

        regulatoryDomainLabel.setText(Messages.getString("RegulatoryDomainCheck.ComboboxLabel"));
        regulatoryDomainDescription.setText(Messages.getString("RegulatoryDomainCheck.Description"));
        regulatoryDomainDescription.setDisable(true);

        regulatoryDomainCb.setItems(regulatoryDomains);
        // The default domain is selected first, and then the stored selection is selected over it.
        regulatoryDomainCb.getSelectionModel().select(RegulatoryDomain.defaultDomain());
        // Dropdown rows and the button area each get their own cell, and both show the domain
        // name.
        regulatoryDomainCb.setCellFactory(new RegionCellFactory());
        regulatoryDomainCb.setButtonCell(new RegionButtonCell());
        regulatoryDomainCb.getSelectionModel()
                .select(regionSelection.getSelection());

        applyStyles();
    }

    private void applyStyles() {
        JavaFXStyle.styleLabel(deviceNameLabel);
        JavaFXStyle.styleLabel(regulatoryDomainLabel);
        JavaFXStyle.styleLabel(regulatoryDomainDescription);
        JavaFXStyle.styleTextField(deviceNameField);
        JavaFXStyle.styleComboBox(regulatoryDomainCb);
    }

    @FXML
    public void selectRegion() {
        // The selection is read on the JavaFX thread and applied on the AWT thread. Choosing US
        // also sets feet, while other regions leave the length unit unchanged.
        RegulatoryDomain selectedItem = regulatoryDomainCb.getSelectionModel()
                .getSelectedItem();
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            regionSelection.select(selectedItem);
            if (selectedItem.equals(RegulatoryDomain.US)) {
                lengthUnitSettings.setLengthUnit(LengthUnit.FEET);
            }
        });
    }

    private String defaultDeviceName() {
        Optional<String> deviceName = activation.getCurrentActivation()
                .map(details -> details.getDeviceName());

        // Fall back to the stored device name, then to the local default
        if (deviceName.isEmpty()) {
            deviceName = systemSettings.getDeviceName();
        }
        if (deviceName.isEmpty()) {
            return AppIdentity.getLocalDeviceName();
        }
        return deviceName.get();
    }

    public static void showConsumeDialog(final WindowContext window,
            final ActivationService service,
            final UserSettings userSettings, final SystemSettings systemSettings,
            final Consumer<Boolean> responseHandler) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Mutable holders that the lambdas can capture. dialogHolder is filled only after
            // build, so the close action reaches the dialog through it.
            AtomicBoolean confirmed = new AtomicBoolean(false);
            AtomicReference<ContextDialog<ConsumeActivationController>> dialogHolder = new AtomicReference<>(
                    null);

            final Runnable closeWindowAction = () -> {
                // Only a confirmed dialog stores the name, cut to its first 48 characters. A
                // 60-character name keeps characters 0 to 47.
                if (confirmed.get()) {
                    // Store device name
                    String deviceName = dialogHolder.get().getContentController().deviceNameField.getText();
                    if (deviceName.length() > 48) {
                        deviceName = deviceName.substring(0, 48);
                    }
                    systemSettings.setDeviceName(deviceName);
                }
                if (dialogHolder.get() != null) {
                    dialogHolder.get().dispose();
                }
                // Runs on every close path: false for cancel or window close, true after the right
                // button.
                responseHandler.accept(confirmed.get());
            };

            ContextDialog<ConsumeActivationController> dialog = new ContextDialogBuilder<ConsumeActivationController>(
                    window).setFxmlName(CloudActivationController.class.getResource("ConfirmActivationView.fxml"))
                            .setDialogTitle(MessageFormat.format(Messages.getString("Activation.ConsumeActivationTitle"), ProductConfig.INSTANCE.getApplicationName()))
                            .setCloseDialogAction(closeWindowAction)
                            .setLeftButtonText(Messages.getString("CancelAction.Name"))
                            .setLeftButtonAction(closeWindowAction)
                            .setRightButtonText(Messages.getString("ActivationView.ActivateButtonText"))
                            .setRightButtonAction(closeWindowAction)
                            .setRightButtonAction(() -> {
                                // The right button sets confirmed before running the shared close
                                // action, so the name is stored and true is reported.
                                confirmed.set(true);
                                closeWindowAction.run();
                            }).setControllerFactory(c -> {
                                return new ConsumeActivationController(service,
                                        systemSettings, userSettings);
                            }).build();
            dialogHolder.set(dialog);
            dialog.show();
        });

    }

}
