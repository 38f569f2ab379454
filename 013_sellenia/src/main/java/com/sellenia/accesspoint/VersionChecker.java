/*
 * Decides whether the running version may be used under an activation and, if it may not, shows a
 * dialog pointing to the latest allowed release. findNewerRelease compares the build's release
 * date with the activation's expiration date. Only when the build is newer does it read the
 * bundled release notes to learn the latest supported version and its download URI. isAllowed
 * turns that result into yes or no, and showNotAllowedDialog repeats the lookup before scheduling
 * the dialog on the JavaFX thread. The dialog field is shared by the builder lambdas and the close
 * actions.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.updatecheck.EssReleaseNotes;
import com.sellenia.ui.util.HtmlToTextFlowConverter;

import java.awt.Desktop;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import nu.xom.Builder;
import nu.xom.Document;

import org.apache.log4j.Logger;

public class VersionChecker {
    
    private static final Logger LOG = Logger.getLogger(VersionChecker.class);

    private static final String downloadButtonText = Messages.getString("DefaultUpdateNotificationView.DownloadButtonText");
    private static final Insets dialogPadding = new Insets(10);
    private static final DateTimeFormatter dateFormat = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
    
    private ContextDialog<ContextDialogController> dialog;

    /**
     * Returns empty for a null activation, a development build, a missing expiration date, a build
     * not released after that date, or any error while reading the release notes.
     */
    public Optional<VersionUri> findNewerRelease(ActivationInfo activationInfo) {
        if (activationInfo == null) {
            return Optional.empty();
        }
        if (Version.getInstance().isDevelopmentVersion()) {
            return Optional.empty();
        }
        final OffsetDateTime releaseDate = activationInfo.getExpirationDate();
        if (releaseDate == null) {
            return Optional.empty();
        }
        // The build's release date is converted to a UTC offset date so that it compares directly
        // with the activation's expiration date.
        final OffsetDateTime currentVersionReleaseDate = Version.getReleaseDate()
            .toInstant()
            .atOffset(ZoneOffset.UTC);
        if (currentVersionReleaseDate.isAfter(releaseDate) && !currentVersionReleaseDate.equals(releaseDate)) {
            // The release notes are read from a path relative to the working directory and parsed
            // with XOM; any Throwable is logged and yields empty.
            try (InputStream inputStream = new FileInputStream("doc//Release Notes.html")) {
                Document document = new Builder().build(inputStream);
                Version currentVersion = Version.getInstance();
                EssReleaseNotes releaseNotes = new EssReleaseNotes(document, currentVersion, releaseDate);
                return Optional.of(new VersionUri(
                        releaseNotes.getLatestSupportedMajorVersion(), releaseNotes.getLatestSupportedVersionUrl()));
            }
            catch (Throwable e) {
                LOG.error("Unable to read release notes", e);
            }
        }
        return Optional.empty();
    }

    /**
     * Allowed when there is no limit, when Version.compare puts the current version at or below
     * the latest allowed one, or when haveSameMajorVersionNumbers holds for the two.
     */
    private boolean isAllowed(Optional<VersionUri> lastAllowedUpgrade) {
        Version currentVersion = Version.getInstance();
        return !lastAllowedUpgrade.isPresent()
               || Version.compare(currentVersion, lastAllowedUpgrade.get().getVersion()) <= 0
               || Version.haveSameMajorVersionNumbers(currentVersion, lastAllowedUpgrade.get().getVersion());
    }

    public boolean isVersionAllowed(ActivationInfo activationInfo) {
        return isAllowed(findNewerRelease(activationInfo));
    }

    /**
     * Does nothing when the version is allowed, which includes a null activation. Otherwise it
     * schedules the dialog on the JavaFX thread.
     */
    public void showNotAllowedDialog(ActivationInfo activationInfo) {
        Optional<VersionUri> lastAllowedUpgrade = findNewerRelease(activationInfo);
        if (!isAllowed(lastAllowedUpgrade)) {
            // The activation's expiration date appears in the message, formatted in the medium
            // localized style.
            final OffsetDateTime activationDate = activationInfo.getExpirationDate();
            JavaFXUtil.runLaterInJfxThread(
                    () -> showUpgradeDialog(
                            MessageFormatter.format(
                                    Messages.getString("VersionCheck.NotAllowedMessage"),
                                    dateFormat.format(activationDate),
                                    lastAllowedUpgrade.get().getVersion().getVersionNumber()),
                            lastAllowedUpgrade.get().getUri(),
                            lastAllowedUpgrade.get().getVersion()
                    ));
        }
    }

    /**
     * Without a download URI or target version, only an OK button is offered. Otherwise OK and the
     * window close only dismiss the dialog, while the download button opens the URI in the
     * browser.
     */
    private void showUpgradeDialog(String message, URI appLocation, Version targetVersion) {
        // The lambda reads the dialog field when it runs, by which time the builder below has
        // assigned it.
        Runnable close = () -> dialog.dispose();

        if (appLocation == null || targetVersion == null) {
            LOG.warn("Current version " + Version.getInstance().toString() + " is not allowed.");
            UIUtil.showContextDialogFocusedWindow(window -> {
                dialog = new ContextDialog.ContextDialogBuilder(window)
                        .setCloseDialogAction(close)
                        .setDialogTitle(Messages.getString("VersionCheck.DialogTitle"))
                        .setContentNode(createMessageNode(message))
                        .setRightButtonText(Messages.getString("OkAction.Name"))
                        .setRightButtonAction(close)
                        .build();
                return dialog;
            },
            close);
        }
        else {
            LOG.warn("Current version " + Version.getInstance().toString() + " is not allowed. Latest allowed version is " + targetVersion.toString());
            // If the browser cannot be launched, the error is logged and the dialog stays open.
            Runnable openBrowserAndClose = () -> {
                try {
                    Desktop.getDesktop().browse(appLocation);
                    dialog.dispose();
                }
                catch (IOException e) {
                    LOG.error("Could not launch browser for download", e);
                }
            };
            UIUtil.showContextDialogFocusedWindow(window -> {
                dialog = new ContextDialog.ContextDialogBuilder(window)
                        .setCloseDialogAction(close) // close: Do not open browser when user closes dialog directly with close button
                        .setDialogTitle(Messages.getString("VersionCheck.DialogTitle"))
                        .setContentNode(createMessageNode(message))
                        .setLeftButtonText(Messages.getString("OkAction.Name"))
                        .setLeftButtonAction(close) // close: Do not open browser when pressing OK
                        .setRightButtonText(downloadButtonText + " (" + targetVersion.getVersionNumber() + ")")
                        .setRightButtonAction(openBrowserAndClose)
                        .build();
                return dialog;
            },
            close);
        }
    }

    /**
     * Renders the message HTML as black text flow, centered with ten-pixel padding.
     */
    private Node createMessageNode(String message) {
        final HBox content = new HBox(HtmlToTextFlowConverter.convert(message, Color.BLACK));
        content.setAlignment(Pos.CENTER);
        content.setPadding(dialogPadding);
        return content;
    }
}
