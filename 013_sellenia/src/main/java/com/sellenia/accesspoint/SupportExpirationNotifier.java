/*
 * Shows support-expiration alerts for licensed and subscription activations only, and only when a
 * support end date exists. Which alert appears depends on the time left: under 60, 30 or 10 days,
 * or already expired. The 60, 30 and 10 day alerts are remembered in SystemFlags, so each appears
 * once. Those flags are reset while more than 60 days remain. The expired alert is remembered only
 * in this instance. Alerts are built on the JavaFX thread, and if the window is not visible yet,
 * showing is deferred until its visibility first changes.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.Modality;

public class SupportExpirationNotifier {
    private final SystemFlags systemFlags;
    final WindowContext windowContext;

    /**
     * Kept only in memory, so a new notifier instance shows the expired alert again.
     */
    private boolean expiredAlertShown = false;


    public SupportExpirationNotifier(WindowContext windowContext, SystemFlags systemFlags) {
        this.windowContext = windowContext;
        this.systemFlags = systemFlags;
    }

    public void checkExpiration(ActivationInfo activationInfo) {
        if (ActivationKind.LICENSED.equals(activationInfo.getKind()) ||
                ActivationKind.SUBSCRIPTION.equals(activationInfo.getKind())) {
            OffsetDateTime licenseExpirationDate = activationInfo.getSupportExpirationDate();
            if (licenseExpirationDate != null) {
                // Each warning is shown once; the flags are reset while expiry is more than 60 days away.
                if (OffsetDateTime.now().isBefore(licenseExpirationDate.minusDays(60))) {
                    systemFlags.setTenDaysWarningShown(false);
                    systemFlags.setThirtyDaysWarningShown(false);
                    systemFlags.setSixtyDaysWarningShown(false);
                } else {
                    // After expiry, the per-tier flags are neither checked nor changed. The method
                    // returns whether or not the alert was shown.
                    if (OffsetDateTime.now().isAfter(licenseExpirationDate)) {
                        if (!expiredAlertShown) {
                            expiredAlertShown = true;

                            showAlert(MessageFormatter.format(Messages.getString("SupportExpirationNotifierController.ExpiredMessage"),
                                    activationInfo.getRenewalInfo()));
                        }
                        return;
                    }

                    // The nested checks select one tier by time left. More than 30 and at most 60
                    // days gives the sixty-day alert, for example 45 days. More than 10 and at
                    // most 30 days gives the thirty-day alert, for example 20. At most 10 days
                    // gives the ten-day alert, for example 5. A tier skipped because the app was
                    // not run during it is never shown later.
                    if (OffsetDateTime.now().isBefore(licenseExpirationDate.minusDays(10))) {
                        if (OffsetDateTime.now().isBefore(licenseExpirationDate.minusDays(30))) {
                            if (OffsetDateTime.now().isBefore(licenseExpirationDate.minusDays(60))) {
                                return;
                            } else {
                                if (!systemFlags.isSixtyDaysWarningShown()) {
                                    showAlert(MessageFormatter.format(Messages.getString("SupportExpirationNotifierController.SixtyDaysMessage"),
                                            ChronoUnit.DAYS.between(LocalDate.now(), licenseExpirationDate),
                                            activationInfo.getRenewalInfo()));

                                    systemFlags.setSixtyDaysWarningShown(true);
                                }
                            }
                        } else {
                            if (!systemFlags.isThirtyDaysWarningShown()) {
                                showAlert(MessageFormatter.format(Messages.getString("SupportExpirationNotifierController.ThirtyDaysMessage"),
                                        ChronoUnit.DAYS.between(LocalDate.now(), licenseExpirationDate),
                                        activationInfo.getRenewalInfo()));

                                systemFlags.setThirtyDaysWarningShown(true);
                            }
                        }
                    } else  {
                        if (!systemFlags.isTenDaysWarningShown()) {
                            showAlert(MessageFormatter.format(Messages.getString("SupportExpirationNotifierController.TenDaysMessage"),
                                    ChronoUnit.DAYS.between(LocalDate.now(), licenseExpirationDate),
                                    activationInfo.getRenewalInfo()));

                            systemFlags.setTenDaysWarningShown(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the message in a styled HTML body and shows it in a 600×400 window-modal alert with a
     * localized title.
     */
    private void showAlert(String message) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            String html = "<html>"
                    + "<head><style type=\"text/css\">body {"
                    + "font-size : 12px; font-family: sans-serif;"
                    + "}</style></head>"
                    + "<body>" + message + "</body></html>";

            Alert alert = UIUtil.createAlertWithWebView(AlertType.INFORMATION, Optional.of(Messages.getString("SupportExpirationNotifierController.DialogTitle")), html, 600, 400);
            alert.initModality(Modality.WINDOW_MODAL);
            Runnable showAlertTask = () -> windowContext.showAlert(alert);

            // If the window is hidden, a one-shot listener shows the alert on the next visibility
            // change. Otherwise it is shown at once.
            if (!windowContext.visible().get()) {
                windowContext.visible().addListener(new OneShotVisibilityListener(this, showAlertTask));
            }
            else {
                showAlertTask.run();
            }
        });
    }

}
