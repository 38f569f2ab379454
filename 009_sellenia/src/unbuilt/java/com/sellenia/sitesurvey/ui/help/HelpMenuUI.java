/*
 * Assembles the Help menu from actions and separators in a fixed order. The order is: guide and
 * training links, what's new, the antenna change log, optional product links, the walkthroughs
 * submenu, the update check, support renewal and, on Windows or Linux, About. Most items come from
 * actions built here. The walkthrough entries are fetched from the action registry by class, and
 * the renew action is passed in. The update check gets activation details through a supplier for
 * the expiration date.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.walkthrough.action.AnalyzeNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.DesignNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.MeasureNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.TroubleshootNetworkWalkthroughAction;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.ActivationService;
import com.sellenia.support.AntennaUpdater;
import com.sellenia.support.ProductConfig;
import com.sellenia.support.RenewSupportContractAction;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.updatecheck.CheckForEssUpdatesAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.whatsnew.WhatsNewView;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCombination;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class HelpMenuUI implements MenuUI {

    private final WindowContext parent;
    private final ActivationService activationService;
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;
    private final RenewSupportContractAction renewSupportAction;
    private final DisableableActionHelper disableableActionHelper;
    /**
     * Looked up by action class to supply the four walkthrough actions.
     */
    private final ActionRegistry actionMapService;

    public HelpMenuUI(WindowContext parent, ActivationService activationService, ActionRegistry actionMapService,
            UserSettings userSettings, SystemFlags systemFlags, RenewSupportContractAction renewSupportAction,
            DisableableActionHelper disableableActionHelper) {
        this.parent = parent;
        this.activationService = activationService;
        this.actionMapService = actionMapService;
        this.systemFlags = systemFlags;
        this.userSettings = userSettings;
        this.renewSupportAction = renewSupportAction;
        this.disableableActionHelper = disableableActionHelper;
    }

    @Override
    public Menu getMenu() {
        // The menu is titled by HelpMenuAction; each call builds a new menu with new action
        // instances.
        Menu menu = ActionUtils.createMenu(new HelpMenuAction());
        addWikiMenuItems(menu);
        // The what's new entry gets its action from a fresh WhatsNewView bound to the parent
        // window and system flags.
        menu.getItems().add(ActionUtils.createMenuItem(new WhatsNewView(parent, systemFlags).createAction()));

        // Opens the antenna release notes in the browser. A malformed URI or a failed browse is
        // swallowed, so the click then does nothing visible.
        menu.getItems().add(ActionUtils.createMenuItem(new Action(Messages.getString("HelpMenuUI.AntennasChangeLog"), event -> {
            try {
                URI uri = new URI(AntennaUpdater.RELEASE_NOTES_URL);
                Desktop.getDesktop().browse(uri);
            } catch (URISyntaxException | IOException ignored) { }
        })));
        menu.getItems().add(new SeparatorMenuItem());
        // The product links and their trailing separator appear only in the Connect edition.
        if (FeatureManager.getInstance().isConnectEdition()) {
            addProductMenuItems(menu);
            menu.getItems().add(new SeparatorMenuItem());
        }
        // walkthroughs
        Menu walkthroughsMenu = new Menu(Messages.getString("FileMenuUI.WalkthroughsMenuItem"));
        walkthroughsMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(DesignNetworkWalkthroughAction.class)));
        walkthroughsMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(MeasureNetworkWalkthroughAction.class)));
        walkthroughsMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(AnalyzeNetworkWalkthroughAction.class)));
        walkthroughsMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(TroubleshootNetworkWalkthroughAction.class)));
        menu.getItems().add(walkthroughsMenu);

        menu.getItems().add(new SeparatorMenuItem());
        // The supplier yields the activation's expiration date when called, or null when no
        // activation details exist. The application-locked property is passed along too.
        menu.getItems().add(ActionUtils.createMenuItem(new CheckForEssUpdatesAction(parent, userSettings, systemFlags,
                () -> activationService.getActivationDetails().map(details -> details.getExpirationDate()).orElse(null),
                disableableActionHelper.applicationLockedProperty())));
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils.createMenuItem(renewSupportAction));

        // About is added only on Windows and Linux; on other systems this menu has no About entry.
        if (OS.isWindows() || OS.isLinux()) {
            menu.getItems().add(new SeparatorMenuItem());
            // about
            menu.getItems().add(ActionUtils.createMenuItem(new HelpAboutAction(parent, activationService)));
        }
        return menu;
    }

    private void addWikiMenuItems(Menu menu) {
        // Neither guide link gets a keyboard accelerator, since both pass Optional.empty().
        MenuItem item = createWikiGuideMenuItem(Messages.getString("HelpMenuUI.UserGuide"),
                ProductConfig.INSTANCE.getUserGuideUrl(), Optional.empty());
        menu.getItems().add(item);
        menu.getItems().add(createWikiGuideMenuItem(Messages.getString("HelpMenuUI.Training"),
                ProductConfig.INSTANCE.getTrainingUrl(), Optional.empty()));
    }

    private void addProductMenuItems(Menu menu) {
        // A disabled item serves as a non-clickable heading above the three product links.
        MenuItem item = new MenuItem(Messages.getString("HelpMenuUI.OtherProductsTitle"));
        item.setDisable(true);
        menu.getItems().add(item);
        menu.getItems().add(createProductMenuItem("Wavecrest Survey", ThemeIcon.APP_ICON_SURVEY,
                ProductConfig.INSTANCE.getSurveyAppUri()));
        menu.getItems().add(createProductMenuItem("Wavecrest Insights", ThemeIcon.APP_ICON_INSIGHTS,
                ProductConfig.INSTANCE.getInsightsUri()));
        menu.getItems().add(createProductMenuItem("Wavecrest Analyzer", ThemeIcon.APP_ICON_ANALYZER,
                ProductConfig.INSTANCE.getAnalyzerUri()));

    }

    /**
     * Wraps a WikiHelpGuideAction, which converts the URL to a URI only when clicked.
     */
    private MenuItem createWikiGuideMenuItem(String text, URL url, Optional<KeyCombination> accelerator) {
        return ActionUtils.createMenuItem(new WikiHelpGuideAction(text, url, accelerator));
    }

    /**
     * Each product link gets its own 16-pixel theme icon through ProductMenuAction.
     */
    private MenuItem createProductMenuItem(String text, ThemeIcon icon, URI uri) {
        return ActionUtils.createMenuItem(new ProductMenuAction(text, icon, uri));
    }
}
