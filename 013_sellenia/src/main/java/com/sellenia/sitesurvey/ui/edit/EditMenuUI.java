/*
 * Builds the Edit menu from six actions: undo, redo, select all, copy, cut and paste. ControlsFX
 * ActionUtils turns each action into a menu item. The constructor takes every shared service once
 * and hands each action or clipboard helper only the subset it uses. Undo, redo, copy, cut and
 * paste also get the application-locked property from the DisableableActionHelper. The finished
 * menu is kept in one field and returned by getMenu.
 */
package com.sellenia.sitesurvey.ui.edit;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.WallService;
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
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.concurrent.Executor;

import javafx.scene.control.Menu;

import org.controlsfx.control.action.ActionUtils;

public class EditMenuUI implements MenuUI {
    /**
     * Built once in the constructor; getMenu returns this same instance on every call.
     */
    private final Menu editMenu;

    public EditMenuUI(CommandHistory commandHistory, ActiveMapSelection selection, HandleSystem handleSystem, AccessPointService accessPointService, WallService wallService, CableService cableService, SiteSurveyDomain domain, Executor domainExecutor, WindowContext windowContext, final ToolContext toolContext, DisableableActionHelper disableableActionHelper) {
        // The menu's own header comes from an EditMenuAction built with the same helper, and the
        // items are appended to it below.
        this.editMenu = ActionUtils.createMenu(new EditMenuAction(disableableActionHelper));
        UndoAction undoAction = new UndoAction(commandHistory, domainExecutor, toolContext, disableableActionHelper.applicationLockedProperty());
        RedoAction redoAction = new RedoAction(commandHistory, domainExecutor, toolContext, disableableActionHelper.applicationLockedProperty());
        // Select all is the only action here that is not given the application-locked property.
        SelectAllAction selectAllAction = new SelectAllAction(handleSystem, selection, accessPointService, windowContext);
        CopyAction copyAction = new CopyAction(new CopyHelper(handleSystem, selection, domain.getWallSegmentRepository(), domain.getCustomNoteRepository(), accessPointService, windowContext), disableableActionHelper.applicationLockedProperty());
        CutAction cutAction = new CutAction(new CutHelper(handleSystem, domain, selection, accessPointService, commandHistory, windowContext), disableableActionHelper.applicationLockedProperty());
        // PasteHelper is the only helper given the wall and cable services together with the
        // command history.
        PasteAction pasteaction = new PasteAction(new PasteHelper(handleSystem, selection, accessPointService, wallService, cableService, domain, commandHistory, windowContext), disableableActionHelper.applicationLockedProperty());
        // Items are added in the order they appear in the menu: undo, redo, select all, copy, cut,
        // paste.
        this.editMenu.getItems().add(ActionUtils.createMenuItem(undoAction));
        this.editMenu.getItems().add(ActionUtils.createMenuItem(redoAction));
        this.editMenu.getItems().add(ActionUtils.createMenuItem(selectAllAction));
        this.editMenu.getItems().add(ActionUtils.createMenuItem(copyAction));
        this.editMenu.getItems().add(ActionUtils.createMenuItem(cutAction));
        this.editMenu.getItems().add(ActionUtils.createMenuItem(pasteaction));
        // Called last, after all six items exist, so it sees the graphics that actions such as
        // undo and redo set on themselves; an item appended after this call is not passed through
        // it.
        UIUtil.removeMenuItemIcons(this.editMenu);
    }

    @Override // com.sellenia.ui.menu.MenuUI
    public Menu getMenu() {
        return this.editMenu;
    }
}
