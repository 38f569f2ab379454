/*
 * Builds the application's File menu from actions supplied by the project UI, the action registry
 * and a few actions created here. resetMenu rebuilds the whole item list at construction. It runs
 * again on the JavaFX thread whenever the recently used project files change, so the
 * recent-project entries stay current. A listener on the item list strips icons after changes, and
 * some entries depend on the operating system.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.exit.ApplicationExitRequest;
import com.sellenia.sitesurvey.ui.profile.ProfileAction;
import com.sellenia.sitesurvey.ui.project.export.FileExportCiscoCompatibleAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsCalibrationAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsStructureAction;
import com.sellenia.sitesurvey.ui.project.wcsimport.CiscoWcsMapImportAction;
import com.sellenia.support.ActivationService;
import com.sellenia.support.ActionRegistry;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.welcome.ShowLandingScreenAction;
import com.sellenia.ui.welcome.advert.AdvertBannerView;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileMenuUI implements MenuUI {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileMenuUI.class);

    private final ApplicationExitRequest exitCommand;
    private final ProjectSystemUI projectSystemUI;
    private final ActionRegistry actionMapService;
    /**
     * Created once from FileMenuAction and kept for this object's lifetime. resetMenu only
     * replaces its items, so a caller holding the Menu from getMenu sees the rebuilt content.
     */
    private final Menu menu;
    private final ProfileAction profileAction;
    private final UserPreferenceAction userPreferenceAction;
    private final AdvertBannerView advertBannerView;

    public FileMenuUI(WindowContext parent,
                      ApplicationExitRequest exitCommand,
                      ProjectSystemUI projectSystemUI,
                      ActionRegistry actionMapService,
                      DisableableActionHelper actionHelper,
                      SiteSurveyApplication siteSurveyApplication,
                      ActivationService activationService,
                      AdvertBannerView advertBannerView) {
        this.exitCommand = exitCommand;
        this.projectSystemUI = projectSystemUI;
        this.actionMapService = actionMapService;
        this.advertBannerView = advertBannerView;
        menu = ActionUtils.createMenu(new FileMenuAction());

        // The profile and preference actions are created once here and reused by every resetMenu
        // call, unlike the exit action, which is recreated on each rebuild.
        profileAction = new ProfileAction(parent,activationService,projectSystemUI.getCloudLogOutAction());
        userPreferenceAction = new UserPreferenceAction(parent, siteSurveyApplication, actionHelper);

        // Each change to the item list, including the clear and every add in resetMenu, schedules
        // UIUtil.removeMenuItemIcons through JavaFXUtil, so items added by a rebuild end up
        // without icons. It is registered before the first resetMenu so those items are covered
        // too.
        menu.getItems().addListener((ListChangeListener<MenuItem>) c ->
                JavaFXUtil.runLaterInJfxThread(() -> UIUtil.removeMenuItemIcons(menu)));

        resetMenu();
        // Rebuilds on the JavaFX thread whenever the recently used project file list changes, so
        // the recent-project entries match it.
        projectSystemUI.addRecentlyUsedEsxFilesListener(() -> {
            JavaFXUtil.runLaterInJfxThread(this::resetMenu);
        });
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    /**
     * Clears and re-adds every entry in a fixed order. That order runs from new project, landing
     * screen and advert, open and save entries, cloud and sidekick storage, and merge, through the
     * Cisco import, export submenu and compatible export, to the OS-dependent entries, recent
     * projects, cloud log-out and exit. Because it starts with clear, repeated calls never
     * duplicate items.
     */
    private void resetMenu() {
        menu.getItems().clear();

        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getFileNewAction()));
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils
                .createMenuItem(actionMapService.getAction(ShowLandingScreenAction.class)));
        menu.getItems().add(ActionUtils.createMenuItem(advertBannerView.createAction()));
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getOpenAction()));
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getSaveAction()));
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getSaveAsAction()));
        menu.getItems().add(new SeparatorMenuItem());

        MenuItem cloudStorageMenufacturer = ActionUtils.createMenuItem(projectSystemUI.getCloudStorageAction());
        menu.getItems().add(cloudStorageMenufacturer);
        menu.getItems().add(new SeparatorMenuItem());

        menu.getItems().add(
                ActionUtils.createMenuItem(projectSystemUI.getSidekickStorageAction()));
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getMergeAction()));
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils
                .createMenuItem(actionMapService.getAction(CiscoWcsMapImportAction.class)));
        // The WCS structure and calibration exports are grouped under this submenu, while the
        // Cisco-compatible export stays at the top level.
        Menu ciscoWcsSubMenu = new Menu(Messages.getString("FileMenuUI.CiscoExportMenuItem"));
        ciscoWcsSubMenu.getItems().add(ActionUtils
                .createMenuItem(actionMapService.getAction(FileExportWcsStructureAction.class)));
        ciscoWcsSubMenu.getItems().add(ActionUtils
                .createMenuItem(actionMapService.getAction(FileExportWcsCalibrationAction.class)));
        menu.getItems().add(ciscoWcsSubMenu);
        menu.getItems().add(ActionUtils
                .createMenuItem(actionMapService.getAction(FileExportCiscoCompatibleAction.class)));
        menu.getItems().add(new SeparatorMenuItem());

        // Profile and user preference entries are added only on Windows and Linux; on other
        // systems they are left out of this menu.
        if (OS.isWindows() || OS.isLinux()) {
            menu.getItems().add(ActionUtils.createMenuItem(profileAction));
            menu.getItems().add(ActionUtils.createMenuItem(userPreferenceAction));
            menu.getItems().add(new SeparatorMenuItem());
        }

        List<Action> recentlyUsedProjectsActions = projectSystemUI
                .createOpenRecentlyUsedProjectsActions(true);
        if (!recentlyUsedProjectsActions.isEmpty()) {
            for (Action action : recentlyUsedProjectsActions) {
                MenuItem item = ActionUtils.createMenuItem(action);
                // Mnemonic parsing is off so underscores in project names show as typed instead of
                // being taken as JavaFX mnemonic markers.
                item.setMnemonicParsing(false);
                menu.getItems().add(item);
            }
        }
        // The separator is added only when at least one recent project entry was added, so an
        // empty list leaves no empty section.
        if (!recentlyUsedProjectsActions.isEmpty()) {
            menu.getItems().add(new SeparatorMenuItem());
        }
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getCloudLogOutAction()));

        ExitAction exitAction = new ExitAction(this.exitCommand);
        // The exit entry is left out on macOS; elsewhere it is the menu's last item.
        if (!OS.isMacOS()) {
            menu.getItems().add(ActionUtils.createMenuItem(exitAction));
        }
    }

}
