/*
 * Shows the About box as a context dialog whose body is an HTML page rendered in a WebView.
 * createDialog must run before show or hide, since both use the dialog it stores. The title
 * defaults to the localized About title formatted with the application name, unless one is passed
 * to the constructor. The close button and the right-hand button both dispose of the dialog, and
 * an optional callback is attached to run when it hides.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.JfxWebViewHelper;

import java.text.MessageFormat;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

public class DefaultHelpAboutView implements HelpAboutView {

    private static final int DIALOG_WIDTH = 420;
    private static final int DIALOG_HEIGHT = 200;
    private static final Insets DIALOG_INSETS = new Insets(0.0, 0.0, 0.0, 8.0);

    private ContextDialog<ContextDialogController> contextDialog;

    private String aboutTitle = MessageFormat.format(Messages.getString("HelpAboutAction.Title"), ProductConfig.INSTANCE.getApplicationName());

    public DefaultHelpAboutView() {
    }

    public DefaultHelpAboutView(String aboutTitle) {
        this();
        this.aboutTitle = aboutTitle;
    }

    @Override
    public void createDialog(WindowContext context) {
        this.contextDialog = new ContextDialogBuilder(context) //
                .setDialogTitle(aboutTitle) //
                .setCloseDialogAction(this::hide) //
                .setRightButtonAction(this::hide) //
                .setRightButtonText(Messages.getString("CloseAction.Name")) //
                .build();
    }

    @Override
    public void show(String content, Optional<Runnable> onHide) {
        // The content is set before the dialog is shown, so it opens already filled.
        contextDialog.getParentController().setContent(createAboutContent(content));
        onHide.ifPresent(runnable -> contextDialog.addHideUpdateListener(runnable::run));
        contextDialog.show();
    }

    private StackPane createAboutContent(String content) {
        WebView view = JfxWebViewHelper.createWebView(content);
        StackPane pane = new StackPane();
        pane.getChildren().add(view);
        // Fixes the preferred size at 420 by 200, with an 8-pixel left padding, so the WebView has
        // a set area to lay out in.
        pane.setPrefSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        pane.setPadding(DIALOG_INSETS);
        return pane;
    }

    @Override
    public void hide() {
        contextDialog.dispose();
    }

}
