/*
 * Builds the Report menu from actions registered in the shared action map. Editions other than
 * ESS_STANDARD get the report action and a template reporting submenu whose enabled state follows
 * the active map selection. Every edition gets the image export item last. Item icons are stripped
 * from both the submenu and the main menu before it is returned.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.FeatureEdition;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.ActionMapWrapper;
import com.sellenia.sitesurvey.ui.project.FileExportImageAction;
import com.sellenia.sitesurvey.ui.project.ReportAction;
import com.sellenia.sitesurvey.ui.project.TemplateCopyFullTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateCopyTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateReportAction;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.util.DisableableActionHelper;

import javafx.scene.control.Menu;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class ReportMenuUI implements MenuUI {

    private final ActionMapWrapper actionMapWrapper;
    private final DisableableActionHelper disableableActionHelper;
    /**
     * Read by getMenu to set the template submenu's enabled state and to register for selection
     * changes.
     */
    final ActiveMapSelection activeMapSelection;

    public ReportMenuUI(DisableableActionHelper disableableActionHelper,
                        ActionMapWrapper actionMapWrapper,
                        ActiveMapSelection activeMapSelection) {
        this.disableableActionHelper = disableableActionHelper;
        this.actionMapWrapper = actionMapWrapper;
        this.activeMapSelection = activeMapSelection;
    }

    @Override
    public Menu getMenu() {
        // The menu's own label and state come from ReportMenuAction, built with the shared
        // disableable-action helper.
        Menu reportMenu = ActionUtils.createMenu(new ReportMenuAction(disableableActionHelper));
        if(!FeatureManager.getInstance().getEdition().equals(FeatureEdition.ESS_STANDARD)) {
            reportMenu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(ReportAction.class)));

            // Template reporting is only available while a map is selected
            Menu templateReportingMenu = new Menu(Messages.getString("ReportMenuUI.TemplateReportingMenu"));
            // Set once from the current selection, then kept in step by the listener below; each
            // getMenu call registers one more listener on activeMapSelection.
            templateReportingMenu.setDisable(!activeMapSelection.hasMapSelected());
            activeMapSelection.addSelectionUpdateListener(() -> {
                templateReportingMenu.setDisable(!activeMapSelection.hasMapSelected());
            });

            templateReportingMenu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(TemplateReportAction.class)));
            templateReportingMenu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(TemplateCopyTagAction.class)));
            templateReportingMenu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(TemplateCopyFullTagAction.class)));
            reportMenu.getItems().add(templateReportingMenu);
            UIUtil.removeMenuItemIcons(templateReportingMenu);
        }

        // Added outside the edition check, so in ESS_STANDARD this image export item is the menu's
        // only item.
        reportMenu.getItems().add(ActionUtils.createMenuItem(actionMapWrapper.getActionMap().get(FileExportImageAction.class)));
        UIUtil.removeMenuItemIcons(reportMenu);
        return reportMenu;
    }

}
