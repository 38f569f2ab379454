/*
 * Drives the ESS update check by feeding release notes into the inherited view and wiring its
 * buttons. The constructor installs the skip, download and startup-checkbox handlers before
 * anything is shown, because createDialog hands the actions to the dialog builder. start compares
 * the latest version with the installed one. It then either fills and builds the notification
 * dialog or prepares a plain information alert. User choices are stored through
 * EssUpdateCheckSelection.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Formatter;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.Modality;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EssUpdateCheckController extends UpdateCheckController {

    /**
     * A downloadUrl system property overrides the configured URL; it appears only in the
     * browser-error message.
     */
    private static final String DOWNLOAD_URL = System.getProperty("downloadUrl",
        ProductConfig.INSTANCE.getDownloadUrl());

    private static final Logger LOG = LoggerFactory.getLogger(EssUpdateCheckController.class);

    private final EssReleaseNotes releaseNotes;
    private final Version installedVersion;

    final EssUpdateCheckSelection updateCheckSelection;

    private final WindowContext parent;
    private Alert alert;

    public EssUpdateCheckController(WindowContext parent, String dialogTitle, String updateButtonText,
        EssReleaseNotes releaseNotes, Version installedVersion, EssUpdateCheckSelection updateCheckSelection) {

        super(parent, dialogTitle, updateButtonText);

        this.parent = parent;
        this.releaseNotes = releaseNotes;
        this.installedVersion = installedVersion;
        this.updateCheckSelection = updateCheckSelection;

        setSkipThisVersionAction();
        setDownloadAction();
        addCheckForUpdatesAtStartupButtonListener();
    }

    private void addCheckForUpdatesAtStartupButtonListener() {
        view.onPressCheckForUpdatesAtStartup(new PushUpdateListener<Boolean>() {
            @Override
            public void updated(Boolean value) {
                updateCheckSelection.setUpdateCheckEnabled(value);
            }
        });
    }

    private void setDownloadAction() {
        // for downloading new version
        view.setDownloadAction(() -> {
            try {
                URI latestSupportedVersionUrl = releaseNotes.getLatestSupportedVersionUrl();
                Desktop.getDesktop().browse(latestSupportedVersionUrl);
            } catch (IOException ex) {
                LOG.error("Could not launch browser for download", ex);
                showError(Messages.getString("UpdateCheckController.BrowserLaunchErrorTitle"), "",
                    formatBrowserStartupError(DOWNLOAD_URL));
            } finally {
                // Runs in finally, so the dialog closes whether or not the browser opened.
                view.hide();
            }
        });
    }

    private void setSkipThisVersionAction() {
        view.setSkipThisVersionAction(() -> {
            // Records the latest version, not the latest supported one, as the release to skip.
            updateCheckSelection.setSkipVersion(releaseNotes.getLatestVersion());
            view.hide();
        });
    }

    /**
     * Needs the dialog from view.getDialog, so call this after start has built it; returns this
     * for chaining.
     */
    public EssUpdateCheckController setCloseAction(Runnable action) {
        view.getDialog().addHideUpdateListener(() -> {
            action.run();
        });
        return this;
    }

    @Override
    public void start() {
        start(true);
    }

    public void start(boolean showDialog) {
        view.setCheckForUpdateAtStartUp(updateCheckSelection.isUpdateCheckEnabled());

        // a newer version than the installed one is available
        if (Version.compare(releaseNotes.getLatestVersion(), installedVersion) > 0) {
            view.setHeader(Messages.getString("UpdateCheckController.NewVersionAvailableTitle"));
            view.setDescription(formatNewVersionAvailableDescription(releaseNotes.getLatestVersion(),
                releaseNotes.getLatestSupportedVersion(), installedVersion));
            view.setContent(releaseNotes.listChanges(), releaseNotes.getHeadStyle());
            // Called after the three setters because the dialog's content is assembled from the
            // nodes they build.
            view.createDialog();
            // enable skip this version action
            view.enableSkipThisVersionButton(true);
            // Download is offered only when a supported version exists and differs from the
            // installed one. For example, installed 2.0 with supported 2.0 gives a disabled button
            // labelled "(2.0)". The label shows the supported version, not the latest.
            view.enableDownloadButton(releaseNotes.getLatestSupportedVersion() != null && !releaseNotes.getLatestSupportedVersion().equals(installedVersion), releaseNotes.getLatestSupportedVersion());
            if (showDialog) {
                view.show();
            }
        } else {
            // The alert is stored even when showDialog is false, so getAlert can return it without
            // displaying it; it stays null until this task has run.
            JavaFXUtil.runLaterInJfxThread(() -> {
                alert = AlertUtil.createAlert(AlertType.INFORMATION,
                    Optional.of(Messages.getString("UpdateCheckController.NoNewVersionAvailableTitle")),
                    Messages.getString("UpdateCheckController.NoNewVersionAvailableDescription"));
                alert.initModality(Modality.WINDOW_MODAL);
                if (showDialog) {
                    parent.showAlert(alert);
                }
            });
        }
    }

    public Alert getAlert() {
        return alert;
    }

    /**
     * Joins message templates with blank lines between them. The order is the current version,
     * then latest versus current, then an upgrade note, then the changes lead-in. The upgrade note
     * appears only when a supported version exists and differs from the latest. With using 1.0,
     * latest 3.0 and supported 2.5, all four paragraphs appear; with supported 3.0, the upgrade
     * note is left out.
     */
    private static String formatNewVersionAvailableDescription(Version version, Version supportedVersion,
        Version oldVersion) {
        Formatter f = new Formatter();
        f.format(Messages.getString("UpdateCheckController.YouAreUsing"), oldVersion.getVersionNumber());
        f.format("<br/><br/>");
        f.format(Messages.getString("UpdateCheckController.UpdateDescription"), version.getVersionNumber(),
            oldVersion.getVersionNumber());
        f.format("<br/><br/>");
        if(supportedVersion != null && !supportedVersion.equals(version)) {
            f.format(Messages.getString("UpdateCheckController.AutoUpgrade"), supportedVersion.getVersionNumber());
            f.format("<br/><br/>");
        }
        // Formatted with no arguments, so this message must contain no argument specifiers.
        f.format(Messages.getString("UpdateCheckController.ListOfChangesDescription"));
        String result = f.toString();
        f.close();

        return result;
    }
}
