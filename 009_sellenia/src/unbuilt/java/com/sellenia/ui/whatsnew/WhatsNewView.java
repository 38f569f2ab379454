/*
 * Shows the bundled "What's new" HTML page in a dialog, either on demand from a menu action or
 * once at startup after an upgrade. Startup display is decided per major.minor version through
 * SystemFlags, and the flag is written only after the user closes the dialog. The dialog is built
 * and shown on the JavaFX thread, and the caller's continuation runs whether or not the page is
 * shown.
 */
package com.sellenia.ui.whatsnew;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.support.ApplicationLauncher;
import com.sellenia.support.UserSessionMonitor;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.JfxWebViewHelper;

import java.net.URL;
import java.util.Optional;

import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An utility class to show the "What's new" page after application upgrade.
 */
public class WhatsNewView {

    private static final Logger LOGGER = LoggerFactory.getLogger("User Interface");

    private final WindowContext parent;
    private final SystemFlags systemFlags;
    private final URL url;

    private ContextDialog<ContextDialogController> contextDialog;

    public WhatsNewView(WindowContext parent, SystemFlags systemFlags) {
        this.parent = parent;
        this.systemFlags = systemFlags;
        String pathInJar = "doc/whatsnew/index.html";
        // The page is resolved from the classpath, and a missing resource fails at construction
        // with IllegalStateException rather than later when the dialog opens.
        URL resource = this.getClass().getClassLoader().getResource(pathInJar);
        if (resource == null) {
            throw new IllegalStateException(pathInJar + " not found");
        }
        this.url = resource;
    }

    /**
     * Without a parent window, a DefaultWindow is made on a new Stage.
     */
    public WhatsNewView(SystemFlags systemFlags, UserSessionMonitor userIdleTracker) {
        this(new DefaultWindow(Optional.empty(), new Stage(), userIdleTracker), systemFlags);
    }

    private StackPane getContentPane() {
        // Each call builds a new WebView, so every opening of the dialog loads the page afresh.
        WebView webView = JfxWebViewHelper.createWebViewFromUrl(url.toExternalForm());
        StackPane stackPane = new StackPane();
        stackPane.getChildren().add(webView);
        return stackPane;
    }

    private void show(Runnable runOnClose) {
        // The close action reads contextDialog, which is assigned just below before show, so
        // closing always finds the built dialog.
        JavaFXUtil.runLaterInJfxThread(() -> {
            ContextDialog.ContextDialogBuilder dialogBuilder = new ContextDialog.ContextDialogBuilder(parent)
                    .setDialogTitle(Messages.getString("WhatsNewView.DialogTitle"))
                    .setContentNode(getContentPane())
                    .setCloseDialogAction(() -> {
                        contextDialog.dispose();
                        runIfNotNull(runOnClose);
                    })
                    .setNoFooter();

            this.contextDialog = dialogBuilder.build();
            contextDialog.getDialog().setAlwaysOnTop(true);
            contextDialog.show();
            // Positioning comes after show.
            contextDialog.getDialog().setLocationRelativeToParent();

        });
    }

    public Action createAction() {
        // Passes no close callback, so opening from the menu never marks the version as seen.
        return new Action(Messages.getString("WhatsNewView.MenuAction"), e -> show(null));
    }

    /**
     * The enforceWhatsNew property wins over everything. Otherwise the page shows once per
     * major.minor version and never for alpha or beta builds; if 5.1 was flagged, upgrading to 5.2
     * shows it again.
     */
    public boolean shouldShowOnStartup() {
        if (ApplicationLauncher.enforceWhatsNew) {
            LOGGER.warn("Showing What's New -dialog because of enforceWhatsNew property.");
            return true;
        } else {
            Version version = Version.getInstance();
            return !systemFlags.isWhatsNewShown(version.getMajorDotMinorVersionNumber())
                    && !version.isAlphaVersion() &&
                    !version.isBetaVersion();
        }
    }

    /**
     * runAfterClosed runs right away when nothing is shown, or only after the dialog closes and
     * the flag is saved.
     */
    public void showOnStartup(Runnable runAfterClosed) {
        if (shouldShowOnStartup()) {
            show(() -> {
                systemFlags.setWhatsNewShown(Version.getInstance().getMajorDotMinorVersionNumber(), true);
                runIfNotNull(runAfterClosed);
            });
        } else {
            runIfNotNull(runAfterClosed);
        }
    }

    private void runIfNotNull(Runnable runAfterClosed) {
        if (runAfterClosed != null) {
            runAfterClosed.run();
        }
    }
}
