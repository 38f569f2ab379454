/*
 * A context menu for the current area selection. populateActions rebuilds the items from the given
 * list: nothing for an empty list, otherwise a count header, then Notes and Edit for a single
 * user-defined area, then Delete. Notes and Edit open the options dialog for the first selected
 * area, but only if it is user-defined. Delete runs a command through the application's command
 * history. That command removes a snapshot of the selection from the repository and can be undone.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaToolBarController;
import com.sellenia.sitesurvey.ui.menu.MenuActionUtil;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class SelectedAreasContextMenu extends ContextMenu {

    private final WindowContext parent;
    private final CapacityRelatedAreaToolBarController areaToolBarController;
    final CapacityRelatedAreaService areaService;
    private final CommandHistory commandExecutor;

    private final MenuItem deleteAction;
    private final MenuItem notesAction;
    private final MenuItem optionsAction;
    /**
     * populateActions replaces this reference without copying the list. The delete command takes
     * its own snapshot, so later changes to the caller's list do not alter a delete already
     * issued.
     */
    List<CapacityRelatedArea> selectedAreas = new ArrayList<>();

    public SelectedAreasContextMenu(WindowContext parent, SiteSurveyApplication siteSurveyApplication) {
        this.parent = parent;
        areaService = siteSurveyApplication.getCapacityRelatedAreaService();
        areaToolBarController = areaService.getToolBarController();
        commandExecutor = siteSurveyApplication.getCommandExecutor();

        // The menu items are built once and reused. populateActions only decides which of them go
        // into the item list.
        notesAction = MenuActionUtil.createActionMenuItem(Messages.getString("AccessPointEditView.Notes"),
                actionEvent -> notesAction(actionEvent));
        optionsAction = MenuActionUtil.createActionMenuItem(Messages.getString("NoteController.Edit"),
                actionEvent -> optionsAction(actionEvent));
        deleteAction = MenuActionUtil.createActionMenuItem(Messages.getString("AreaOptionsView.DeleteLinkLabel"),
                actionEvent -> deleteAction(actionEvent));
    }

    private void notesAction(ActionEvent actionEvent) {
        showSettings(true);
    }

    private void optionsAction(ActionEvent actionEvent) {
        showSettings(false);
    }

    private void deleteAction(ActionEvent actionEvent) {
        try {
            commandExecutor.executeAndRecord(new AbstractCommand() {

                // Snapshot of the selection, so undo restores exactly the removed areas
                private final List<CapacityRelatedArea> originalAreas = new ArrayList<>();

                {
                    // Instance initializer: it runs when the command is constructed, that is, when
                    // Delete is chosen and before execute.
                    originalAreas.addAll(selectedAreas);
                }

                @Override
                public void execute() {
                    areaService.getCapacityRelatedAreaRepository().removeAll(originalAreas);
                }

                @Override
                public void undo() {
                    areaService.getCapacityRelatedAreaRepository().addAll(originalAreas);
                }

                @Override
                public void redo() {
                    // Redo repeats the removal with the same snapshot.
                    execute();
                }
            });
        } catch (CommandException e) {
            // A CommandException is rethrown unchecked, so it propagates out of the menu's action
            // handler.
            throw new RuntimeException(e);
        }

    }

    private void showSettings(boolean notesSelected) {
        // With an empty selection nothing opens. Only the first element is looked at, and areas
        // that are not user-defined are ignored.
        if (selectedAreas.iterator().hasNext()) {
            CapacityRelatedArea toOpen = selectedAreas.iterator().next();
            if (toOpen instanceof  UserDefinedArea userDefinedArea) {
                showSettings(userDefinedArea, notesSelected);
            }

        }
    }

    /**
     * Opens the options dialog for the given area, using the window context passed to the
     * constructor as its parent.
     */
    public void showSettings(UserDefinedArea area, boolean notesSelected) {
        areaToolBarController.openCapacityAreaOptionsDialog(parent, area, notesSelected);
    }


    public void populateActions(List<CapacityRelatedArea> selectedAreas) {

        ObservableList<MenuItem> items = getItems();

        items.clear();
        this.selectedAreas = selectedAreas;
        if (this.selectedAreas.isEmpty()) {
            return;
        }
        items.add(createHeaderMenuItem());
        // Example: two selected user-defined areas give header and Delete only. A single one gives
        // header, Notes, Edit and Delete.
        if (this.selectedAreas.size() == 1 && this.selectedAreas.iterator().next() instanceof UserDefinedArea ) {
            items.add(notesAction);
            items.add(optionsAction);
        }
        items.add(deleteAction);

    }

    private MenuItem createHeaderMenuItem() {
        // The header formats the selection count into AREAS_TEXT. Its style class is then switched
        // from menu-item to header-menu-item.
        String headerText = String.format(AreasListView.AREAS_TEXT, selectedAreas.size());
        MenuItem headerMenuItem = new MenuItem(headerText);
        JavaFXStyle.replaceWithStyleClass(headerMenuItem.getStyleClass(), "header-menu-item", "menu-item");
        return headerMenuItem;
    }

}
