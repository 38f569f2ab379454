/*
 * Builds the Report menu from actions held in the action registry. It holds the report action, a
 * template reporting submenu with template report, copy tag and copy full tag actions, and the
 * image export action. The template submenu is enabled only while a map is selected. It starts
 * from the selection state when the menu is built and follows later selection updates through a
 * listener.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.project.FileExportImageAction;
import com.sellenia.sitesurvey.ui.project.ReportAction;
import com.sellenia.sitesurvey.ui.project.TemplateCopyFullTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateCopyTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateReportAction;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.support.ActionRegistry;

import javafx.application.Platform;
import javafx.scene.control.Menu;

import org.controlsfx.control.action.ActionUtils;

public class ReportMenuUI implements MenuUI {

    /**
     * Registry that the menu items' actions are fetched from, keyed by action class.
     */
    private final ActionRegistry actionMapService;

    private final DisableableActionHelper disableableActionHelper;

    final ActiveMapSelection activeMapSelection;

    public ReportMenuUI(DisableableActionHelper disableableActionHelper,  ActionRegistry actionMapService, ActiveMapSelection activeMapSelection) {
        this.disableableActionHelper = disableableActionHelper;

        this.actionMapService = actionMapService;

        this.activeMapSelection = activeMapSelection;
    }

    @Override
    public Menu getMenu() {
        // Each call builds a fresh menu with new items and registers another selection listener,
        // so calling this method twice leaves two listeners in place.
        final Menu menu = ActionUtils.createMenu(new ReportMenuAction(this.disableableActionHelper));

        menu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(ReportAction.class)));

        final Menu templateReportingMenu = new Menu(Messages.getString("ReportMenuUI.TemplateReportingMenu"));
        // The initial state is set here, because the listener below fires only on later selection
        // changes.
        templateReportingMenu.setDisable(!activeMapSelection.hasMapSelected());
        this.activeMapSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // The selection is read on the thread that sends the update. Only the resulting
                // flag is passed on, and the change is posted to the JavaFX thread.
                boolean hasMapSelected = activeMapSelection.hasMapSelected();
                Platform.runLater(() -> {
                    templateReportingMenu.setDisable(!hasMapSelected);
                });
            }
        });

        templateReportingMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(TemplateReportAction.class)));
        templateReportingMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(TemplateCopyTagAction.class)));
        templateReportingMenu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(TemplateCopyFullTagAction.class)));

        menu.getItems().add(templateReportingMenu);
        // Icons are removed from the submenu's own items here, and then from the top menu's items
        // before returning.
        UIUtil.removeMenuItemIcons(templateReportingMenu);

        menu.getItems().add(ActionUtils.createMenuItem(actionMapService.getAction(FileExportImageAction.class)));
        UIUtil.removeMenuItemIcons(menu);
        return menu;
    }
}
