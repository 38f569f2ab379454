/*
 * Handles offline activation in two steps inside one dialog. copyRequest gathers the email, device
 * name and host details into a request, encodes it and places it on the clipboard so it can be
 * carried elsewhere. The user then pastes the Base64 response into the dialog. When the dialog
 * closes after Activate, showOfflineActivationDialog checks that both email and response are
 * present and hands the decoded response to the activation manager.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.os.OS;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.google.gson.GsonBuilder;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

public class OfflineActivationController {
    private static final Logger log = Logger.getLogger(OfflineActivationController.class);

    @FXML private Label emailLabel;
    @FXML private TextField emailField;
    @FXML private Label deviceNameLabel;
    @FXML private TextField deviceNameField;
    @FXML private Button copyRequestButton;
    @FXML private Label responseLabel;
    @FXML private TextField responseField;

    private final ActivationManager activationManager;

    private final SystemSettings systemSettings;

    public OfflineActivationController(ActivationManager activationManager, SystemSettings systemSettings) {
        this.activationManager = activationManager;
        this.systemSettings = systemSettings;
    }

    @FXML
    private void initialize() {
        emailLabel.setText(Messages.getString("ActivationView.EmailLabel") + ":");
        deviceNameLabel.setText(Messages.getString("Activation.DeviceName") + ":");
        responseLabel.setText(Messages.getString("Activation.OfflineActivationResponse") + ":");

        deviceNameField.setText(defaultDeviceName());
        copyRequestButton.setText(Messages.getString("Activation.OfflineActivationCopyRequest"));
    }

    @FXML
    public void copyRequest() {
        ActivationRequest request = new ActivationRequest();

        request.setEmail(emailField.getText());
        request.setDeviceName(deviceNameField.getText());
        request.setDeviceId(HostInfo.getDeviceId());
        request.setProduct(ProductInformationUtil.INSTANCE.getApplicationName());
        request.setVersion(Version.getInstance().getVersionNumber());
        request.setDeviceModel(HostInfo.getSystemDescription());
        request.setDeviceMemory(HostInfo.getMemoryGb());
        request.setDeviceOs(OS.getOsNameAndArch());

        // The request is serialized to JSON with Gson, and the resulting text is encoded as UTF-8
        // bytes.
        String jsonRequest = new GsonBuilder().create().toJson(request);

        byte[] tmp = jsonRequest.getBytes(Charset.forName("UTF-8"));

        // XOR the request with a random 16-byte key, which is prepended to the output
        byte[] key = new byte[16];
        byte[] result = new byte[tmp.length];

        // The 16 key bytes come from a Random seeded with the current nanoTime, so each copy
        // produces a different key.
        new Random(System.nanoTime()).nextBytes(key);

        for (int i = 0; i < tmp.length; ++i) {
            // Each byte is XORed with the key byte at i mod 16, so payload byte 16 reuses key[0],
            // byte 17 reuses key[1], and so on.
            result[i] = (byte) (tmp[i] ^ key[i % key.length]);
        }

        // Output layout is the 16 key bytes, then the XORed payload (as long as the JSON bytes),
        // then one check byte. A 100-byte JSON therefore gives 117 bytes.
        byte[] tmp2 = new byte[key.length + result.length + 1];

        System.arraycopy(key, 0, tmp2, 0, key.length);
        System.arraycopy(result, 0, tmp2, key.length, result.length);

        int sum = 0;
        // The check covers every byte before the last slot. Masking with 0xff reads each byte as 0
        // to 255 rather than as a signed value.
        for (int i = 0; i < tmp2.length - 1; ++i) {
            sum += tmp2[i] & 0xff;
        }

        // Only the low eight bits of the sum are kept. For bytes 0xFF and 0x02 the sum is 257,
        // which is stored as 0x01.
        tmp2[tmp2.length-1] = (byte)(sum & 0xff);

        // Base64 turns the binary output into text that can be pasted.
        String requestAsBase64 = Base64.getEncoder().encodeToString(tmp2);

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(requestAsBase64), null);
    }

    /**
     * Falls back in order: the activation info's device name, then the saved system setting, then
     * the host's system description.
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

    public static void showOfflineActivationDialog(WindowContext context, ActivationManager activationManager, SystemSettings systemSettings, Runnable onActivationCallback) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The atomic holders act as mutable cells the lambdas can capture. dispose checks for
            // null because the reference is only set once build returns.
            AtomicBoolean activated = new AtomicBoolean(false);
            AtomicReference<ContextDialog> dialog = new AtomicReference<>(null);
            Runnable dispose = () -> {
                if (dialog.get() != null) {
                    dialog.get().dispose();
                }
            };
            dialog.set(new ContextDialogBuilder(context)
                    .setFxmlName(ActivationViews.class.getResource("OfflineActivationView.fxml"))
                    .setDialogTitle(Messages.getString("Activation.OfflineActivationTitle"))
                    .setLeftButtonText(Messages.getString("CancelAction.Name"))
                    .setLeftButtonAction(dispose::run)
                    .setRightButtonText(Messages.getString("ActivationView.ActivateButtonText"))
                    .setRightButtonAction(() -> {
                        activated.set(true);
                        dispose.run();
                    })
                    .setControllerFactory(clazz -> new OfflineActivationController(activationManager, systemSettings))
                    .build());

            // Runs when the dialog closes. After Cancel, activated stays false and nothing
            // happens.
            dialog.get().show(Optional.of((Runnable) () -> {
                if (activated.get()) {
                    String email = ((OfflineActivationController)dialog.get().getContentController()).emailField.getText();
                    String activationKey = ((OfflineActivationController)dialog.get().getContentController()).responseField.getText();

                    // An empty email or response is only logged. The method then returns without
                    // activating and without calling onActivationCallback.
                    if (email.isEmpty()) {
                        log.warn("No email specified in offline activation");
                        return;
                    }

                    if (activationKey.isEmpty()) {
                        log.warn("No activation response specified in offline activation");
                        return;
                    }

                    activateOffline(activationManager, email, activationKey, onActivationCallback);
                }
            }));
        });
    }

    private static void activateOffline(ActivationManager activationManager, String email, String activationKey, Runnable onActivationCallback) {
        log.info("Attempting offline activation");
        // The response must be plain Base64: the basic decoder throws IllegalArgumentException on
        // any other character, including line breaks. The callback is passed through to the
        // manager, and the manager's boolean result is only logged here.
        if (!activationManager.activateOffline(email, Base64.getDecoder().decode(activationKey), onActivationCallback)) {
            log.warn("Offline activation key rejected");
        } else {
            log.warn("Offline activation key accepted");
        }
    }
}
