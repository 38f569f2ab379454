/*
 * Shows the bundled what's-new HTML page in a dialog, opened either from a menu action or
 * automatically at startup. The constructor resolves the page's file URI under the installation
 * directory. The dialog is built on the JavaFX thread. When the dialog is opened at startup,
 * closing it records that this major.minor version's page was shown, so later startups skip it.
 */
package com.sellenia.ui.whatsnew;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.JfxWebViewHelper;

import java.nio.file.Paths;
import java.util.Optional;

import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

import org.apache.log4j.Logger;
import org.controlsfx.control.action.Action;

public class WhatsNewView {

    private static final Logger LOGGER = Logger.getLogger( WhatsNewView.class );

    private final WindowContext parent;

    private final SystemFlags systemFlags;

    private final String url;

    private ContextDialog<ContextDialogController> contextDialog;

    public WhatsNewView( final WindowContext parent, final SystemFlags systemFlags ) {
        this.parent = parent;
        this.systemFlags = systemFlags;

        String whatsNewUrl = null;
        // Only Windows and macOS get a URL, and the page sits under app on macOS. On other
        // systems, or if resolving the path fails, the URL stays null and the error is logged
        // instead of thrown.
        try {
            if ( OS.isWindows() ) {
                whatsNewUrl = Paths.get( FilePathsUtil.getInstallationDirectoryPath().toString(), "doc/whatsnew/index.html" ).toUri().toString();
            } else if ( OS.isMacOS() ) {
                whatsNewUrl = Paths.get( FilePathsUtil.getInstallationDirectoryPath().toString(), "app/doc/whatsnew/index.html" ).toUri().toString();
            }
        } catch ( final Exception e ) {
            LOGGER.error( "Error while parsing URI to whatsnew docs", e );
        }

        // Assigned once after the try block, so the final field is set exactly once even when
        // resolving fails.
        this.url = whatsNewUrl;
    }

    private StackPane getContentPane() {
        final WebView view = JfxWebViewHelper.createWebViewFromUrl( this.url, false );

        final StackPane pane = new StackPane();
        pane.getChildren().add( view );
        return pane;
    }

    private void show( final Optional<Runnable> optional ) {
        // JavaFX nodes such as WebView must be created on the JavaFX thread, so building the
        // dialog is queued there. show returns before the dialog appears.
        JavaFXUtil.runLaterInJfxThread( () -> {
            this.contextDialog = new ContextDialog.ContextDialogBuilder( this.parent )
                            .setDialogTitle( Messages.getString( "WhatsNewView.DialogTitle" ) )
                            .setContentNode( getContentPane() )
                            .setCloseDialogAction( () -> {
                                // The dialog is disposed first, then the callback runs if one was
                                // given. The menu action passes none, so opening the page from the
                                // menu never marks a version as seen.
                                this.contextDialog.dispose();
                                optional.ifPresent( runnable -> runnable.run() );
                            } )
                            .setNoFooter().build();
            this.contextDialog.getDialog().setAlwaysOnTop( true );
            this.contextDialog.show();
            // Positioned only after show, once the dialog exists on screen.
            this.contextDialog.getDialog().setLocationRelativeToParent();
        } );
    }

    public Action createAction() {
        return new Action( Messages.getString( "WhatsNewView.MenuAction" ), actionEvent -> show( Optional.empty() ) );
    }

    public void applicationStarts( final Version version ) {
        // The flag is keyed by major.minor, so patch releases of an already-shown version do not
        // reopen the page. Alpha and beta builds never open it automatically. The flag is written
        // only when the user closes the dialog.
        if ( !this.systemFlags.isWhatsNewShown( version.getMajorDotMinorVersionNumber() ) && !version.isAlphaVersion() && !version.isBetaVersion() ) {
            show( Optional.of( (Runnable) () -> this.systemFlags.setWhatsNewShown( version.getMajorDotMinorVersionNumber(), true ) ) );
        }
    }
}
