/*
 * Menu action that opens the about dialog. Its label is the localized title with the application
 * name, computed once when the class loads. Each trigger asks a controller, created at
 * construction, to show the dialog with no hide callback.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class HelpAboutAction extends BaseAction {
    
    private static final String ABOUT = Messages.getString("HelpAboutAction.Title");
    public static final String ABOUT_TITLE = MessageFormat.format(ABOUT, ProductInformationUtil.INSTANCE.getApplicationName());
    
    private HelpAboutController aboutController;
    
    
    public HelpAboutAction (WindowContext context, ActivationManager activationService) {
        super(ABOUT_TITLE);
        aboutController = new HelpAboutController (context, activationService);
    }
    
    

    
    // -------- BaseAction -----------------------------------------------------
    
    @Override
    public Consumer<ActionEvent> eventHandler () {
        // An empty Optional means nothing extra runs when the dialog closes.
        return event -> aboutController.showAboutDialog(Optional.empty());
    }
    
}
