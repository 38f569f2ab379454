/*
 * Drives one update check. It feeds the release notes and the stored choices into the view
 * inherited from UpdateCheckController and binds the view's buttons and checkbox to actions. The
 * constructor installs all actions before start, because the view's createDialog captures them
 * when it builds. start shows the update dialog only when the newest listed version is above the
 * installed one; otherwise it builds an information alert.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Formatter;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.stage.Modality;

import org.apache.log4j.Logger;

public class EssUpdateCheckController extends UpdateCheckController {

  /**
   * A downloadUrl system property overrides the product default; the value only appears in the
   * browser-error message.
   */
  private static final String DOWNLOAD_URL = System.getProperty("downloadUrl", ProductInformationUtil.INSTANCE.getDownloadUrl());
  private static final Logger LOG = Logger.getLogger(EssUpdateCheckController.class);
  private final EssReleaseNotes releaseNotes;
  private final Version installedVersion;
  final EssUpdateCheckSelection updateCheckSelection;
  private final WindowContext parent;
  private Alert alert;

  public EssUpdateCheckController(WindowContext parent,
                                  String dialogTitle,
                                  String updateButtonText,
                                  EssReleaseNotes releaseNotes,
                                  Version installedVersion,
                                  EssUpdateCheckSelection updateCheckSelection) {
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
    view.onPressCheckForUpdatesAtStartup(updated -> updateCheckSelection.setUpdateCheckEnabled(updated));
  }

  private void setDownloadAction() {
    // The dialog is hidden whether or not the browser opened.
    final Runnable onPressDownload = () -> {
      try {
        URI latestSupportedVersionUrl = releaseNotes.getLatestSupportedVersionUrl();
        Desktop.getDesktop().browse(latestSupportedVersionUrl);
      } catch (IOException e) {
        LOG.error("Could not launch browser for download", e);
        showError(Messages.getString("UpdateCheckController.BrowserLaunchErrorTitle"), "",
                formatBrowserStartupError(DOWNLOAD_URL));
      } finally {
        view.hide();
      }
    };

    view.setDownloadAction(onPressDownload);
  }

  private void setSkipThisVersionAction() {
    // The newest listed version is stored, not the supported one, so shouldSkip later matches the
    // version that made start open the dialog.
    Runnable skipAction = () -> {
      Version latestVersion = releaseNotes.getLatestVersion();
      updateCheckSelection.setSkipVersion(latestVersion);
      view.hide();
    };

    view.setSkipThisVersionAction(skipAction);
  }

  public EssUpdateCheckController setCloseAction(Runnable onPressClose) {
    // Reads the dialog, so start's createDialog task must have run; returns this for chaining.
    view.getDialog().addHideUpdateListener(() -> {
      onPressClose.run();
    });

    return this;
  }

  @Override
  public void start() {
    start(true);
  }

  public void start(boolean show) {
    view.setCheckForUpdateAtStartUp(updateCheckSelection.isUpdateCheckEnabled());

    // A compare result above zero means the feed lists a newer version; equal or older versions
    // take the alert branch.
    if (Version.compare(releaseNotes.getLatestVersion(), installedVersion) > 0) {
      view.setHeader(Messages.getString("UpdateCheckController.NewVersionAvailableTitle"));
      view.setDescription(formatNewVersionAvailableDescription(releaseNotes.getLatestVersion(),
              releaseNotes.getLatestSupportedMajorVersion(),
              installedVersion));

      view.setContent(releaseNotes.listChanges(), releaseNotes.getHeadStyle());
      view.createDialog();
      view.enableSkipThisVersionButton(true);
      // Download is disabled when the newest supported version is the installed one, such as when
      // every newer release lies beyond paidUntil; the button text still names that version.
      view.enableDownloadButton(!releaseNotes.getLatestSupportedMajorVersion().equals(installedVersion), releaseNotes.getLatestSupportedMajorVersion());
      if (show) {
        view.show();
      }
    } else {
      // The alert is built on the JavaFX thread and kept for getAlert even when show is false;
      // getAlert returns null until that task runs.
      JavaFXUtil.runLaterInJfxThread(() -> {
        alert = UIUtil.createAlert(Alert.AlertType.INFORMATION, Optional.of(Messages.getString("UpdateCheckController.NoNewVersionAvailableTitle")),
                Messages.getString("UpdateCheckController.NoNewVersionAvailableDescription"));
        alert.initModality(Modality.WINDOW_MODAL);
        if (show) {
          parent.showAlert(alert);
        }

      });
    }
  }

  public Alert getAlert() {
    return alert;
  }

  /**
   * Each message is a Formatter pattern. The AutoUpgrade paragraph appears only when the newest
   * supported version differs from the newest listed one, and <br/><br/> breaks separate the
   * paragraphs in the HTML description.
   */
  private static String formatNewVersionAvailableDescription(Version version, Version latestSupportedVersion, Version installedVersion) {
    Formatter formatter = new Formatter();

    formatter.format(Messages.getString("UpdateCheckController.YouAreUsing"), installedVersion.getVersionNumber());
    formatter.format("<br/><br/>");

    formatter.format(Messages.getString("UpdateCheckController.UpdateDescription"), version.getVersionNumber(), installedVersion.getVersionNumber());
    formatter.format("<br/><br/>");

    if (!latestSupportedVersion.equals(version)) {
      formatter.format(Messages.getString("UpdateCheckController.AutoUpgrade"), latestSupportedVersion.getVersionNumber());
      formatter.format("<br/><br/>");
    }

    formatter.format(Messages.getString("UpdateCheckController.ListOfChangesDescription"));

    String str = formatter.toString();
    formatter.close();
    return str;
  }

}
