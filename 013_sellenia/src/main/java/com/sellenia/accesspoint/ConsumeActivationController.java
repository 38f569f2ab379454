/*
 * Drives the confirmation dialog shown before an activation is consumed: it explains the step,
 * proposes a device name and lets the user pick a regulatory domain. showConsumeActivationDialog
 * builds the dialog on the JavaFX thread with this controller as its content. FXML then calls
 * initialize, and calls selectRegion when the view triggers it. On close, the entered device name
 * is stored in the system settings only if Activate was pressed, and the callback learns whether
 * it was.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.beans.value.ObservableObjectValue;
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

    private final ActivationManager activationManager;

    private final SystemSettings systemSettings;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final LengthUnitSetting lengthUnitSetting;

    /**
     * Filled once in the constructor from RegulatoryDomain.list(), so the combo box offers the
     * same domains for the lifetime of the controller.
     */
    private final ObservableList<RegulatoryDomain> regulatoryDomains;

    public ConsumeActivationController(ActivationManager activationManager, SystemSettings systemSettings, UserSettings userSettings) {
        this.activationManager = activationManager;
        this.systemSettings = systemSettings;
        this.regulatoryDomainSelection = new RegulatoryDomainSelection(userSettings);
        this.lengthUnitSetting = new LengthUnitSetting(userSettings);
        regulatoryDomains = FXCollections.observableArrayList();
        RegulatoryDomain.list().forEach(regulatoryDomains::add);
    }

    @FXML
    private void initialize() {
        // The localized text holds literal backslash-n sequences. Each one becomes a blank line
        // (two newlines) before MessageFormat fills in the placeholders.
        String messageText = Messages.getString("Activation.ConsumeActivationMessage")
                .replace("\\n", "\n\n");
        messageLabel1.setText(MessageFormat.format(messageText,
                ProductInformationUtil.INSTANCE.getApplicationName(), ProductInformationUtil.INSTANCE.getApplicationName()));
        messageLabel1.setWrapText(true);

        messageText = Messages.getString("Activation.DeviceNameMessage")
                .replace("\\n", "\n\n");
        messageLabel2.setText(MessageFormat.format(messageText,
                System.getProperty("cloud.url", "https://cloud.example")));
        messageLabel2.setWrapText(true);

        deviceNameLabel.setText(Messages.getString("Activation.DeviceName") + ":");
        deviceNameField.setText(defaultDeviceName());

        regulatoryDomainLabel.setText(Messages.getString("RegulatoryDomainCheck.ComboboxLabel"));
        regulatoryDomainDescription.setText(Messages.getString("RegulatoryDomainCheck.Description"));
        regulatoryDomainDescription.setDisable(true);

        regulatoryDomainCb.setItems(regulatoryDomains);
        regulatoryDomainCb.getSelectionModel().select(RegulatoryDomain.defaultDomain());
        // Both the drop-down cells and the button cell show a domain by its name and show blank
        // text for empty cells.
        regulatoryDomainCb.setCellFactory(new RegulatoryDomainCellFactory(this));
        regulatoryDomainCb.setButtonCell(new RegulatoryDomainButtonCell(this));
        regulatoryDomainCb.getSelectionModel().select(regulatoryDomainSelection.getSelection());
    }

    @FXML
    public void selectRegion(){
        // The selection is read on the JavaFX thread, then stored and acted on in the AWT thread.
        RegulatoryDomain selectedItem = regulatoryDomainCb.getSelectionModel().getSelectedItem();

        SwingUtilitiesSellenia.runInAwtThread(() -> {
            regulatoryDomainSelection.select(selectedItem);
            // Choosing the US domain also switches the length unit to feet. Any other domain
            // leaves the current unit unchanged.
            if(selectedItem.equals(RegulatoryDomain.US)){
                lengthUnitSetting.setLengthUnit(LengthUnit.FEET);
            }
        });
    }

    /**
     * Falls back in order: the device name from the current activation info, then the name saved
     * in system settings, then the host's system description.
     */
    private String defaultDeviceName() {
        Optional<String> name = activationManager.getActivationInfo().map(ActivationInfo::getDeviceName);
        if (name.isEmpty()) {
            name = systemSettings.getDeviceName();
        }
        if (name.isEmpty()) {
            return HostInfo.getSystemDescription();
        }
        return name.get();
    }

    public static void showConsumeActivationDialog(ObservableObjectValue<WindowContext> parentWindowContextProperty,
                                                   ActivationManager activationManager, UserSettings userSettings, SystemSettings systemSettings,
                                                   Consumer<Boolean> callback) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The atomic holders act as mutable cells that the lambdas below can capture. The
            // dialog reference stays null until the builder returns, which is why dispose checks
            // it.
            AtomicBoolean activated = new AtomicBoolean(false);
            AtomicReference<ContextDialog> dialog = new AtomicReference<>(null);
            Runnable dispose = () -> {
                if (dialog.get() != null) {
                    dialog.get().dispose();
                }
            };
            UIUtil.showContextDialogOnChangingParent(parentWindowContextProperty,
                    context -> {
                        dialog.set(new ContextDialogBuilder(context)
                                .setFxmlName(ActivationViews.class.getResource("ConfirmActivationView.fxml"))
                                .setDialogTitle(MessageFormat.format(Messages.getString("Activation.ConsumeActivationTitle"),
                                        ProductInformationUtil.INSTANCE.getApplicationName()))
                                .setLeftButtonText(Messages.getString("CancelAction.Name"))
                                .setLeftButtonAction(dispose::run)
                                .setRightButtonText(Messages.getString("ActivationView.ActivateButtonText"))
                                .setRightButtonAction(() -> {
                                    // The flag is set before disposing so that the close handler
                                    // already sees it as true.
                                    activated.set(true);
                                    dispose.run();
                                })
                                .setControllerFactory(clazz -> new ConsumeActivationController(activationManager, systemSettings, userSettings))
                                .build());
                        return dialog.get();
                    }, () -> {
                        // Runs when the dialog closes. Cancelling leaves activated false, so no
                        // name is saved and the callback receives false.
                        if (activated.get()) {
                            // Reads whatever text the user left in the field, taken from the
                            // dialog's content controller.
                            systemSettings.setDeviceName(((ConsumeActivationController)dialog.get().getContentController()).deviceNameField.getText());
                        }
                        callback.accept(activated.get()); // finally report if activated or not
                    });
        });
    }
}
