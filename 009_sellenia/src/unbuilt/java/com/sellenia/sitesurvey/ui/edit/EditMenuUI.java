/*
 * Builds the Edit menu once, in the constructor. The header comes from EditMenuAction; then undo,
 * redo, select-all, copy, cut and paste actions are built from the injected services and added as
 * menu items in that order. Copy, cut and paste each wrap a helper that holds the services it
 * needs. Every action except select-all gets the application-locked property from the shared
 * helper. Icons are stripped after all items are added, and getMenu returns that one Menu
 * instance.
 */
package com.sellenia.sitesurvey.ui.edit;

import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.clipboard.CopyAction;
import com.sellenia.sitesurvey.ui.clipboard.CopyHelper;
import com.sellenia.sitesurvey.ui.clipboard.CutAction;
import com.sellenia.sitesurvey.ui.clipboard.CutHelper;
import com.sellenia.sitesurvey.ui.clipboard.PasteAction;
import com.sellenia.sitesurvey.ui.clipboard.PasteHelper;
import com.sellenia.sitesurvey.ui.clipboard.SelectAllAction;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.WallService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.concurrent.Executor;

import javafx.scene.control.Menu;

import org.controlsfx.control.action.ActionUtils;

public class EditMenuUI implements MenuUI {

    private final Menu editMenu;

    public EditMenuUI(
            CommandHistory commandHistory,
            ActiveMapSelection selection,
            HandleSystem handleSystem,
            AccessPointEditor accessPointEditor,
            WallService wallService,
            CableNetworkEditor cableNetworkEditor,
            SiteSurveyDomain siteSurveyDomain,
            Executor domainExecutor,
            WindowContext windowContext,
            ToolContext toolContext,
            DisableableActionHelper disableableActionHelper) {

        // The menu must exist before the items below are added to it; its text comes from the
        // header action.
        editMenu = ActionUtils.createMenu(new EditMenuAction(disableableActionHelper));

        // Undo and redo share one command history and one domain executor, so both act on the same
        // history and run their work through the same executor.
        final UndoAction undoAction = new UndoAction(commandHistory, domainExecutor, toolContext, disableableActionHelper.applicationLockedProperty());
        final RedoAction redoAction = new RedoAction(commandHistory, domainExecutor, toolContext, disableableActionHelper.applicationLockedProperty());

        // Unlike the other five actions, select-all is given no locked property here.
        final SelectAllAction selectAllAction =
                new SelectAllAction(handleSystem, selection, accessPointEditor, windowContext);

        // Copy gets the wall segment and note container repositories, and unlike cut and paste it
        // gets no command history.
        final CopyAction copyAction = new CopyAction(
                new CopyHelper(
                        handleSystem,
                        selection,
                        siteSurveyDomain.getWallSegmentRepository(),
                        siteSurveyDomain.getNoteContainerRepository(),
                        accessPointEditor,
                        windowContext),
                disableableActionHelper.applicationLockedProperty());

        // Cut gets the whole domain and the command history in addition to the selection and
        // access point editor.
        final CutAction cutAction = new CutAction(
                new CutHelper(
                        handleSystem,
                        siteSurveyDomain,
                        selection,
                        accessPointEditor,
                        commandHistory,
                        windowContext),
                disableableActionHelper.applicationLockedProperty());

        // Paste takes the widest set of services: wall and cable editors, the whole domain and the
        // command history.
        final PasteAction pasteAction = new PasteAction(
                new PasteHelper(
                        handleSystem,
                        selection,
                        accessPointEditor,
                        wallService,
                        cableNetworkEditor,
                        siteSurveyDomain,
                        commandHistory,
                        windowContext),
                disableableActionHelper.applicationLockedProperty());

        // Menu order follows the order of these adds: undo, redo, select all, copy, cut, paste.
        editMenu.getItems().add(ActionUtils.createMenuItem(undoAction));
        editMenu.getItems().add(ActionUtils.createMenuItem(redoAction));
        editMenu.getItems().add(ActionUtils.createMenuItem(selectAllAction));
        editMenu.getItems().add(ActionUtils.createMenuItem(copyAction));
        editMenu.getItems().add(ActionUtils.createMenuItem(cutAction));
        editMenu.getItems().add(ActionUtils.createMenuItem(pasteAction));
        // Called last so it sees all six items, including those whose actions set a graphic, such
        // as undo and redo.
        UIUtil.removeMenuItemIcons(editMenu);
    }

    @Override
    public Menu getMenu() {
        // Returns the instance built in the constructor; no new menu is made per call.
        return editMenu;
    }
}
