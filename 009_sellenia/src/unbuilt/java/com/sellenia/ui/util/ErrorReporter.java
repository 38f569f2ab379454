/*
 * Reports errors to the user and to analytics, and shows a dialog for a failed start. report
 * stores the throwable for getLastError and forwards it through ErrorUtils to analytics. It then
 * prints the stack trace if no window has been registered, or otherwise shows an error dialog in
 * that window. clear forgets the last error. exitUnsuccesfullyWithMessage is static, builds its
 * dialog on the JavaFX thread, and dismissing that dialog ends the process.
 */
package com.sellenia.ui.util;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.effect.BlendMode;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

import org.apache.commons.lang.WordUtils;

public class ErrorReporter {
    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private static final Insets ERROR_GRID_INSETS = new Insets(20.0);
    private static final double ERROR_GRID_HGAP = 20.0;
    private static final double ERROR_GRID_VGAP = 10.0;

    private static final double ERROR_VIEW_WIDTH = 300;
    private static final double ERROR_VIEW_HEIGHT = 50;

    /**
     * This is static so the closing action built along with the dialog can reach it. The action
     * reads it when run, which is after the assignment.
     */
    private static ContextDialog<ContextDialogController> contextDialog;

    public WindowContext window;
    public AnalyticsLogger analyticsLogger;
    private Throwable lastError;

    public void registerWindow(WindowContext window) {
        this.window = window;
    }

    public void registerAnalyticsLogger(AnalyticsLogger analyticsLogger) {
        this.analyticsLogger = analyticsLogger;
    }

    public void report(Throwable t) {

        // Stored first, so getLastError sees the error even when no window is registered.
        this.lastError = t;

        ErrorUtils.reportErrorToAnalytics(t);
        // With no registered window there is nowhere to show a dialog, so the trace goes to
        // standard error instead.
        if (window == null) {
            t.printStackTrace();
            return;
        }

        ErrorUtils.showDialog(t, window, SiteSurveyApplication.APPLICATION_DESCRIPTION);
    }

    public Throwable getLastError() {
        return lastError;
    }


    public static void exitUnsuccesfullyWithMessage(WindowContext window, String message) {
        JavaFXUtil.runLaterInJfxThread(() -> {

            // Both the close action and the Quit button run this, so either way the dialog is
            // hidden and the JVM exits with status 1.
            Runnable closeApp = () -> {
                contextDialog.hide();
                System.exit(1);
            };

            contextDialog = new ContextDialogBuilder(window)
                    .setDialogTitle(Messages.getString("ErrorReporter.DialogTitle"))
                    .setContentNode(getErrorPane(message))
                    .setCloseDialogAction(closeApp::run)
                    .setRightButtonAction(closeApp::run)
                    .setRightButtonText(Messages.getString("ErrorReporter.QuitButton"))
                    .build();
            contextDialog.show();
            contextDialog.getDialog().setLocationRelativeToParent();
        });

    }

    private static BorderPane getErrorPane(String errorMessage) {

        GridPane grid = new GridPane();
        grid.setHgap(ERROR_GRID_HGAP);
        grid.setVgap(ERROR_GRID_VGAP);
        grid.setPadding(ERROR_GRID_INSETS);

        var image = ThemeIcon.APP_ICON_AI_PRO_48.getImage();
        var icon = new ImageView(image);

        var headline = new Label(Messages.getString("ErrorReporter.CannotBeStarted"));
        headline.setPadding(new Insets(0, 0, 0, 10));

        // The message is wrapped at 40 characters with <br/> breaks. Passing false keeps words
        // longer than 40 characters whole.
        var details = JfxWebViewHelper.createWebView("<html>"
                + "<head><style type=\"text/css\">body {font-size : 13px; font-family: roboto;}</style></head>"
                + "<body>" + WordUtils.wrap(errorMessage, 40, "<br/>", false) + "<br/></body></html>");
        details.setPrefSize(ERROR_VIEW_WIDTH, ERROR_VIEW_HEIGHT);
        details.setBlendMode(BlendMode.DARKEN);

        // The icon sits in column 0 and spans two rows. The headline is beside it on row 0, and
        // the details sit below the headline from row 1.
        grid.add(icon, 0, 0, 1, 2);
        grid.add(headline, 1, 0, 2, 1);
        grid.add(details, 1, 1, 2, 2); // col, row, colspan, rowspan

        var pane = new BorderPane();
        pane.setCenter(grid);

        return pane;
    }

    public void clear() {
        this.lastError = null;
    }


}
