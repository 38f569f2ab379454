/*
 * Builds the application's File menu from ControlsFX actions. The constructor creates the Menu and
 * the preferences action once, and resetMenu replaces all the items. A listener rebuilds the menu
 * on the JavaFX thread whenever the recently used project list changes. Which items appear depends
 * on the license edition and the operating system. On macOS, exit is routed through the system
 * quit handler instead of a menu item.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.exit.ApplicationExitRequest;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.scanning.AutoDetectMyAPsSelection;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.sitesurvey.ui.ActionMapWrapper;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsCalibrationAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsStructureAction;
import com.sellenia.sitesurvey.ui.project.wcsimport.CiscoWcsMapImportAction;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.wall.EnableBetaFeaturesSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckSelection;
import com.sellenia.ui.util.DisableableActionHelper;

import java.awt.Desktop;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.util.List;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import org.apache.log4j.Logger;
import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class FileMenuUI implements MenuUI {

    private static final Logger LOGGER = Logger.getLogger(FileMenuUI.class);

    private final ApplicationExitRequest exitCommand;
    private final ProjectSystemUI projectSystemUI;
    private final ActionMapWrapper actionMapWrapper;
    private final Menu menu;
    private final UserPreferenceAction userPreferenceAction;

    public FileMenuUI(WindowContext parent, RegulatoryDomainSelection regulatoryDomainSelection, LengthUnitSetting lengthUnitSetting, PowerUnitSetting powerUnitSetting, ApplicationExitRequest exitRequest, ProjectSystemUI projectSystemUI, ActionMapWrapper actionMapWrapper, EssUpdateCheckSelection essUpdateCheckSelection, final AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection, AutoLocateAPsSelection autoLocateAPsSelection, AutoDetectMyAPsSelection autoDetectMyAPsSelection, final StartElpScannerSelection startElpScannerSelection, final ElpPortSelection elpPortSelection, final SamplingSurveyDurationSelection samplingSurveyDurationSelection, SurveyMapScrollingSelection surveyMapScrollingSelection, DisableableActionHelper disableableActionHelper, StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection, SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection, CloudService cloudService, ToolContext toolContext, EnableBetaFeaturesSelection enableBetaFeaturesSelection) {
        this.exitCommand = exitRequest;
        this.projectSystemUI = projectSystemUI;
        this.actionMapWrapper = actionMapWrapper;
        // The Menu object is created once and only its items are replaced, so anything holding the
        // result of getMenu keeps a valid reference.
        menu = ActionUtils.createMenu(new FileMenuAction());
        userPreferenceAction = new UserPreferenceAction(parent, lengthUnitSetting, powerUnitSetting, regulatoryDomainSelection, essUpdateCheckSelection, automaticChannelConfigurationSelection, autoDetectMyAPsSelection, autoLocateAPsSelection, startElpScannerSelection, elpPortSelection, samplingSurveyDurationSelection, surveyMapScrollingSelection, disableableActionHelper, startWithEmptyVisualizationSelection, sidekickFirmwareUpdateCheckSelection, enableBetaFeaturesSelection);
        resetMenu();
        // The change notification may arrive off the JavaFX thread, so the rebuild is posted
        // there.
        this.projectSystemUI.addRecentlyUsedEsxFilesListener(() -> JavaFXUtil.runLaterInJfxThread(() -> resetMenu()));
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    private void resetMenu() {
        // Clearing first lets resetMenu run repeatedly without duplicating items.
        menu.getItems().clear();
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getFileNewAction()));
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getOpenAction()));
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getSaveAction()));
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getSaveAsAction()));
        menu.getItems().add(new SeparatorMenuItem());
        MenuItem cloudStorageItem = ActionUtils.createMenuItem(projectSystemUI.getCloudStorageAction());
        menu.getItems().add(cloudStorageItem);
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getSidekickStorageAction()));
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getMergeAction()));
        menu.getItems().add(new SeparatorMenuItem());
        // Cisco WCS import and export items appear in every edition except ESS_STANDARD. Their
        // actions are looked up by class in the shared action map.
        if (!FeatureManager.getInstance().getEdition().equals(FeatureManager.FeatureEdition.ESS_STANDARD)) {
            menu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(CiscoWcsMapImportAction.class)));
            Menu externalImporterExportSubmenu = new Menu(Messages.getString("FileMenuUI.CiscoExportMenuItem"));
            externalImporterExportSubmenu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(FileExportWcsStructureAction.class)));
            externalImporterExportSubmenu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(FileExportWcsCalibrationAction.class)));
            UIUtil.bindMenuDisabledToChildren(externalImporterExportSubmenu);
            menu.getItems().add(externalImporterExportSubmenu);
            menu.getItems().add(new SeparatorMenuItem());
        }

        // The preferences item and its separator are added only on Windows and Linux.
        if (OS.isWindows() || OS.isLinux()) {
            menu.getItems().add(ActionUtils.createMenuItem(userPreferenceAction));
            menu.getItems().add(new SeparatorMenuItem());
        }
        // Recently opened files
        List<Action> actionList = projectSystemUI.createOpenRecentlyUsedProjectsActions();
        if (!actionList.isEmpty()) {
            for (Action action : actionList) {
                MenuItem fileMenuItem = ActionUtils.createMenuItem(action);
                // With mnemonic parsing off, underscores in recent file names are shown literally
                // instead of being taken as accelerator markers.
                fileMenuItem.setMnemonicParsing(false);
                menu.getItems().add(fileMenuItem);
            }
        }

        // The separator is added only when recent items were added, so no two separators end up
        // next to each other.
        if (!actionList.isEmpty()) {
            menu.getItems().add(new SeparatorMenuItem());
        }
        menu.getItems().add(ActionUtils.createMenuItem(projectSystemUI.getCloudLogOutAction()));

        // A new ExitAction is created on each rebuild.
        ExitAction exitAction = new ExitAction(exitCommand);
        if (OS.isMacOS()) {
            try {
                // On macOS each rebuild installs the quit handler again, and Desktop keeps only
                // the latest handler.
                if (Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
                    Desktop.getDesktop().setQuitHandler(new QuitHandler() {
                        @Override
                        public void handleQuitRequestWith(QuitEvent quitEvent, QuitResponse quitResponse) {
                            // Runs the exit action on the JavaFX thread and waits for it, then
                            // cancels the system quit. The application's own exit flow therefore
                            // decides whether it closes.
                            JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                                exitAction.handleAction(() -> {
                                });
                                quitResponse.cancelQuit();
                            });
                        }
                    });
                }
            } catch (SecurityException | UnsupportedOperationException e) {
                LOGGER.error(e.getMessage());
            }
        } else {
            menu.getItems().add(ActionUtils.createMenuItem(exitAction));
        }
        // Icons are stripped from the finished menu after all items have been added.
        UIUtil.removeMenuItemIcons(menu);
    }
}
