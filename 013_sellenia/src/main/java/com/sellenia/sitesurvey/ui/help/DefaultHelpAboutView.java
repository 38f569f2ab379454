/*
 * Shows the about text as HTML in a context dialog. createDialog must run before show, hide or
 * addOkButtonListener, because each of them dereferences the dialog it stores. HelpAboutController
 * calls createDialog and then show on each request. The content is a web view inside a fixed-size,
 * padded pane, and both the window close action and the right button dispose the dialog through
 * hide.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.JfxWebViewHelper;

import java.text.MessageFormat;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.effect.BlendMode;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

/**
 * Dialog which shows the about information as HTML
 *
 */
public class DefaultHelpAboutView implements HelpAboutView {
    private static final int DIALOG_WIDTH = 420;
    private static final int DIALOG_HEIGHT = 380;
    
    /**
     * Insets take top, right, bottom, left, so only the left edge gets 8 pixels of padding.
     */
    private static final Insets DIALOG_INSETS = new Insets(0, 0, 0, 8);
    
    
    /**
     * Null until createDialog runs, and each call to createDialog replaces it with a newly built
     * dialog.
     */
    private ContextDialog<ContextDialogController> contextDialog;
    private String aboutTitle;
    
    
    
    public DefaultHelpAboutView () {
        super();
        // MessageFormat puts the application name into the localized title pattern.
        this.aboutTitle = MessageFormat.format(Messages.getString("HelpAboutAction.Title"), ProductInformationUtil.INSTANCE.getApplicationName());
    }
    
    
    
    public DefaultHelpAboutView (String aboutTitle) {
        // Chaining to the default constructor computes the formatted default title first; the next
        // line then overwrites it with the given title, which is not checked for null.
        this();
        this.aboutTitle = aboutTitle;
    }
    
    
    
    @Override
    public void createDialog (WindowContext context) {
        // Closing the window and pressing the right button both go to hide, so either way the
        // dialog is disposed.
        contextDialog = new ContextDialogBuilder (context)
                .setDialogTitle (aboutTitle)
                .setCloseDialogAction (() -> hide())
                .setRightButtonAction (() -> hide())
                .setRightButtonText (Messages.getString("CloseAction.Name"))
                .build();
    }
    
    
    
    @Override
    public void show (String content, Optional<Runnable> onHide) {
        ContextDialogController parentController = contextDialog.getParentController();
        parentController.setContent (createAboutContent (content));
        // The callback is registered only when present, so an empty Optional adds no hide
        // listener.
        onHide.ifPresent(runnable -> contextDialog.addHideUpdateListener(() -> runnable.run()));
        contextDialog.show();
    }
    
    
    
    private StackPane createAboutContent (String content) {
        final WebView view = JfxWebViewHelper.createWebView (content);
        // DARKEN keeps, for each pixel, the darker of the web view and whatever lies beneath it.
        view.blendModeProperty().setValue(BlendMode.DARKEN);
        
        final StackPane pane = new StackPane();
        pane.getChildren().add (view);
        // Asks for a 420 by 380 content area for the dialog.
        pane.setPrefSize (DIALOG_WIDTH, DIALOG_HEIGHT);
        pane.setPadding (DIALOG_INSETS);
        return pane;
    }
    
    
    
    @Override
    public void hide () {
        // Disposes the dialog from createDialog; a NullPointerException follows if createDialog
        // has not run.
        contextDialog.dispose();
    }
    
    
    
    // -------- Event listeners ------------------------------------------------
    
    @Override
    public void addOkButtonListener (UpdateListener listener) {
        // The listener goes on the controller's right button, which is the button labelled with
        // the close text.
        ContextDialogController parentController = contextDialog.getParentController();
        parentController.addRightButtonListener (listener);
    }
    
}
