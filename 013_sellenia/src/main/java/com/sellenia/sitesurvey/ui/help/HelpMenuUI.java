/*
 * Builds the Help menu. getMenu assembles it top to bottom: four web guide entries, what's new, a
 * separator, check for updates and announcement sign-up, another separator, renew support, and, on
 * Windows and Linux only, a separator followed by the about entry. Each call creates a new menu
 * with new items. Only the renew-support action is a single instance shared across calls.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.accesspoint.RenewSupportContractAction;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.updatecheck.CheckForEssUpdatesAction;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.whatsnew.WhatsNewView;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCombination;

import javax.swing.SwingUtilities;

import org.controlsfx.control.action.ActionUtils;

public class HelpMenuUI implements MenuUI {
    
    private final WindowContext parent;
    private final ActivationManager activationService;
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;
    /**
     * Supplied ready-made, unlike the other actions, which getMenu constructs on every call.
     */
    private final RenewSupportContractAction renewSupportAction;
    private final DisableableActionHelper disableableActionHelper;
    
    
    
    public HelpMenuUI (WindowContext parent, ActivationManager activationService, UserSettings userSettings,
                       SystemFlags systemFlags, RenewSupportContractAction renewSupportAction, 
                       DisableableActionHelper disableableActionHelper) {
        super ();
        this.parent = parent;
        this.activationService = activationService;
        this.systemFlags = systemFlags;
        this.userSettings = userSettings;
        this.renewSupportAction = renewSupportAction;
        this.disableableActionHelper = disableableActionHelper;
    }
    
    
    
    @SuppressWarnings("serial")
    @Override
    public Menu getMenu () {
        
        // HELP
        final Menu menu = ActionUtils.createMenu(new HelpMenuAction ());
        
        // HELP -> QUICK GUIDE, USER GUIDE, TRAINING, KEYBOARD SHORTCUTS
        addWikiMenuItems (menu);
        
        // HELP -> WHAT'S NEW
        MenuItem whatsNewAction = ActionUtils.createMenuItem(new WhatsNewView (parent, systemFlags).createAction());
        menu.getItems().add(whatsNewAction);
        
        // --------------------------------------------------------------------
        menu.getItems().add(new SeparatorMenuItem ());
        
        // HELP -> CHECK FOR UPDATES 
        CheckForEssUpdatesAction checkForUpdatesAction = new CheckForEssUpdatesAction(
                parent, userSettings, systemFlags,
                () -> activationService.getActivationInfo().map(info -> info.getExpirationDate()).orElse(null),
                disableableActionHelper.applicationLockedProperty());
        // The supplier given to the update check reads the activation expiration date each time it
        // is asked and returns null when there is no activation info. The action also receives the
        // helper's application-locked property.
        menu.getItems().add(ActionUtils.createMenuItem(checkForUpdatesAction));
        
        // HELP -> SIGN UP FOR ANNOUNCEMENTS
        menu.getItems().add(ActionUtils.createMenuItem(new BaseAction(Messages.getString("HelpMenuUI.SignUpMenuText")) {
            
            @Override
            public Consumer<ActionEvent> eventHandler () {
                return event -> {
                    // The browser launch is posted to the Swing event thread instead of running on
                    // the JavaFX thread that delivered the event.
                    SwingUtilities.invokeLater(() -> {
                        try {
                            Desktop.getDesktop().browse(ProductInformationUtil.INSTANCE.getBlogSubscribeURI());
                        } catch (final IOException e) {
                            // ignore if messed up
                        }
                    });
                };
            }
            
        }));
        
        // -------------------------------------------------------------------
        menu.getItems().add(new SeparatorMenuItem ());
        
        // HELP -> RENEW SUPPORT CONTRACT
        menu.getItems().add(ActionUtils.createMenuItem(renewSupportAction));
        
        // About is added only on Windows and Linux; on other systems the menu ends with the
        // renew-support entry.
        if (OS.isWindows() || OS.isLinux()) {
            // HELP -> ⓘ ABOUT
            menu.getItems().add(new SeparatorMenuItem ());
            // Every getMenu call creates a new HelpAboutAction, and with it a new controller and
            // view.
            MenuItem helpAboutAction = ActionUtils.createMenuItem(new HelpAboutAction (parent, activationService));
            menu.getItems().add(helpAboutAction);
        }
        
        return menu;
    }
    
    
    
    /**
     * Adds the quick guide, user guide, training and keyboard shortcuts entries in that order;
     * only the user guide gets an accelerator.
     */
    @SuppressWarnings("serial")
    private void addWikiMenuItems (Menu menu) {
        
        // HELP -> QUICK GUIDE
        menu.getItems().add(createWikiGuideMenuItem(Messages.getString("HelpMenuUI.QuickGuide"), 
                ProductInformationUtil.INSTANCE.getWikiQuickGuideURL(), Optional.empty()));
        
        // HELP -> ONLINE HELP
        final KeyCombination keyCodeCombination = ShortcutKeyUtility.getKeyCodeCombination(ActionName.SHOW_ONLINE_HELP);
        // The accelerator is the combination that ShortcutKeyUtility maps to SHOW_ONLINE_HELP.
        MenuItem helpGuideAction = createWikiGuideMenuItem(Messages.getString("HelpMenuUI.UserGuide"), 
                ProductInformationUtil.INSTANCE.getWikiUserGuideURL(), Optional.of(keyCodeCombination));
        menu.getItems().add(helpGuideAction);
        
        // HELP -> TRAINING
        menu.getItems().add(createWikiGuideMenuItem(Messages.getString("HelpMenuUI.Training"), 
                ProductInformationUtil.INSTANCE.getTrainingURL(), Optional.empty()));
        
        // HELP -> KEYBOARD SHORTCUTS
        menu.getItems().add(createWikiGuideMenuItem(Messages.getString("HelpMenuUI.KeyboardShortcuts"), 
                ProductInformationUtil.INSTANCE.getWikiKeyboardShortcutsURL(), Optional.empty()));
        
    }
    
    
    /**
     * The same text becomes both the label and the long text of the action.
     */
    private MenuItem createWikiGuideMenuItem(String text, URL url, Optional<KeyCombination> keyCombinations) {
        return ActionUtils.createMenuItem(new WikiHelpGuideAction(text, url, keyCombinations));
    }
    
    
    
}
