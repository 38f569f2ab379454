/*
 * Menu action that opens the About dialog. Its label and the public ABOUT_TITLE come from the
 * localized About text with the application name filled in. It builds one HelpAboutController at
 * construction and asks it to show the dialog on every trigger, with no hide callback.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.locale.Messages;
import com.sellenia.support.ActivationService;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class HelpAboutAction extends BaseAction {

    private static final String ABOUT = Messages.getString("HelpAboutAction.Title");
    public static final String ABOUT_TITLE = MessageFormat.format(ABOUT, ProductConfig.INSTANCE.getApplicationName());

    private HelpAboutController aboutController;

    public HelpAboutAction(WindowContext context, ActivationService activationService) {
        super(ABOUT_TITLE);
        this.aboutController = new HelpAboutController(context, activationService);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> aboutController.showAboutDialog(Optional.empty());
    }
}
