/*
 * Central error sink. report remembers the throwable and then either prints its stack trace, if no
 * window is registered yet, or hands it to ErrorUtils for a dialog parented to that window. The
 * static exit path instead shows a startup-failure dialog whose only outcome is closing it and
 * ending the process with status 1. Callers use the shared INSTANCE. lastError stays until clear
 * is called or another report replaces it.
 */
package com.sellenia.ui.util;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.effect.BlendMode;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.web.WebView;

import org.apache.commons.lang.WordUtils;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Dm", justification = "ErrorReporter really shuts the app down if init fails")
public class ErrorReporter {
    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private static final Insets ERROR_GRID_INSETS = new Insets(20.0);
    private static final double ERROR_GRID_HGAP = 20.0;
    private static final double ERROR_GRID_VGAP = 10.0;
    private static final double ERROR_VIEW_WIDTH = 300.0;
    private static final double ERROR_VIEW_HEIGHT = 50.0;
    /**
     * Static so the exit runnable, built before the dialog exists, can reach the dialog once it
     * has been assigned.
     */
    private static ContextDialog<ContextDialogController> contextDialog;

    public WindowContext window;
    private Throwable lastError;

    public void registerWindow(WindowContext window) {
        this.window = window;
    }

    public void report(Throwable t) {
        this.lastError = t;
        // A null window means registerWindow has not been called, so no dialog can be parented.
        if (window == null) {
            t.printStackTrace();
        } else {
            ErrorUtils.showDialog(t, window, SiteSurveyApplication.APPLICATION_DESCRIPTION);
        }
        
    }

    public Throwable getLastError() {
        return lastError;
    }

    public static void exitUnsuccesfullyWithMessage(WindowContext window, String message) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Shared by the window close action and the quit button, so both hide the dialog and
            // exit with status 1.
            Runnable r = () -> {
                contextDialog.hide();
                System.exit(1);
            };
            contextDialog = new ContextDialogBuilder(window)
                    .setDialogTitle(Messages.getString("ErrorReporter.DialogTitle"))
                    .setContentNode(getErrorPane(message))
                    .setCloseDialogAction(()-> r.run())
                    .setRightButtonAction(()-> r.run())
                    .setRightButtonText(Messages.getString("ErrorReporter.QuitButton"))
                    .build();
            
            contextDialog.show();
            contextDialog.getDialog().setLocationRelativeToParent();
        });
    }

    private static BorderPane getErrorPane(String message) {
        GridPane errorView = new GridPane();
        errorView.setHgap(ERROR_GRID_HGAP);
        errorView.setVgap(ERROR_GRID_VGAP);
        errorView.setPadding(ERROR_GRID_INSETS);
        Image icon = IconManager.getIconAsJfxImage("appIcons/application-icon-48.png");
        Label heading = new Label(Messages.getString("ErrorReporter.CannotBeStarted"));
        heading.setPadding(new Insets(0, 0,0, 10));
        // WordUtils.wrap inserts <br/> at most every 40 characters and leaves longer words
        // unbroken.
        WebView errorMessage = JfxWebViewHelper.createWebView("<html>"
                + "<head><style type=\"text/css\">body {font-size : 13px; font-family: roboto;}</style></head>"
                + "<body>"+WordUtils.wrap(message, 40, "<br/>", false)+"<br/></body></html>");
        errorMessage.setPrefSize(ERROR_VIEW_WIDTH, ERROR_VIEW_HEIGHT);
        errorMessage.setBlendMode(BlendMode.DARKEN);
        // Layout: the icon sits in column 0 spanning two rows, and the heading sits in column 1
        // spanning two columns. The message goes below the heading, spanning two columns and two
        // rows.
        errorView.add(new ImageView(icon), 0, 0, 1, 2);
        errorView.add(heading, 1, 0, 2, 1);
        errorView.add(errorMessage, 1, 1, 2, 2);

        BorderPane pane = new BorderPane();    
        pane.setCenter(errorView);
        return pane;
    }

    public void clear() {
        this.lastError = null;
        
    }

}
