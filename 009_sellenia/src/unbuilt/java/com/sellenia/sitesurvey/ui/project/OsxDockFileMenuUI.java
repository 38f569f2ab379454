/*
 * Builds an AWT popup menu holding an Open item, a separator and one item per recently used
 * project action from ProjectSystemUI. The constructor fills the menu once, then registers a
 * listener so the menu is rebuilt whenever the recently used list changes. Each AWT click first
 * shows the main window and then forwards to a JavaFX Action with a newly created JavaFX
 * ActionEvent, because the AWT event cannot be handed to those actions.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Optional;

import javafx.event.ActionEvent;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsxDockFileMenuUI {

    private static final Logger LOGGER = LoggerFactory.getLogger(OsxDockFileMenuUI.class);
    final ProjectSystemUI projectSystemUI;
    private final WindowContext mainWindow;
    private final PopupMenu menu;

    public OsxDockFileMenuUI(WindowContext mainWindow, ProjectSystemUI
            projectSystemUI) {
        this.projectSystemUI = projectSystemUI;
        this.mainWindow = mainWindow;
        menu = new PopupMenu(Messages.getString("OsxDockFileMenuUI.Name"));
        // Fills the menu straight away so it has content even if the recently used list never
        // fires an update.
        resetMenu();
        this.projectSystemUI.addRecentlyUsedEsxFilesListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                resetMenu();
            }
        });
    }

    public PopupMenu getMenu() {
        return menu;
    }

    /**
     * Creates a "dummy" JavaFX {@link ActionEvent} to be passed to the wrapped JFX Actions used by
     * the {@link OsxDockFileMenuUI}. These wrapped actions are inherently unaware of the AWT
     * {@link java.awt.event.ActionEvent}, created by AWT {@link MenuItem}s, and therefore require
     * a JFX event to be passed.
     */
    ActionEvent createDummyJfxActionEvent() {
        return new ActionEvent();
    }

    void resetMenu() {
        // Clears every item first, so repeated rebuilds replace the contents instead of appending
        // duplicates.
        menu.removeAll();
        MenuItem openItem = new MenuItem(Messages.getString("FileOpenAction.Name"));
        openItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Brings the main window up before the open action runs.
                ensureAppIsVisible();
                projectSystemUI.getOpenAction().handle(createDummyJfxActionEvent());
            }
        });
        menu.add(openItem);
        menu.addSeparator();
        // When the list is empty, the menu keeps only the Open item and its separator.
        List<Action> actions = projectSystemUI.createOpenRecentlyUsedProjectsActions(true);
        if (!actions.isEmpty()) {
            for (final Action action : actions) {
                // Each item reuses the action's text as its label and keeps its own final
                // reference to that action for the listener.
                MenuItem item = new MenuItem(action.getText());
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        ensureAppIsVisible();
                        action.handle(createDummyJfxActionEvent());
                    }
                });
                menu.add(item);
            }
        }
    }

    void ensureAppIsVisible() {
        mainWindow.show(Optional.empty());
    }

}
