/*
 * Builds the AWT popup menu for the macOS dock, with an Open item and one item per recently used
 * project, and rebuilds it whenever the recent-files list changes. Each item forwards to a JavaFX
 * action with a new ActionEvent and then brings the main window forward.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.util.List;
import java.util.Optional;

import javafx.event.ActionEvent;

import org.apache.log4j.Logger;
import org.controlsfx.control.action.Action;

/**
 * {@link OsxDockFileMenuUI} shows a specific dock menu in the OSX dock within the application.
 */
public class OsxDockFileMenuUI {
    private static final Logger LOGGER = Logger.getLogger(OsxDockFileMenuUI.class);

    final ProjectSystemUI projectSystemUI;
    private final WindowContext mainWindow;
    private final PopupMenu menu;

    public OsxDockFileMenuUI(WindowContext mainWindow, ProjectSystemUI projectSystemUI) {
        this.projectSystemUI = projectSystemUI;
        this.mainWindow = mainWindow;
        this.menu = new PopupMenu(Messages.getString("OsxDockFileMenuUI.Name"));

        // Built once here, because the listener registered below only fires on later changes to
        // the recent-files list.
        resetMenu();

        this.projectSystemUI.addRecentlyUsedEsxFilesListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                resetMenu();
            }
        });
    }

    public PopupMenu getMenu() {
        return this.menu;
    }

    /**
     * JavaFX actions take an ActionEvent while the click arrives as an AWT event, so an empty
     * event with no source is created for each call.
     */
    ActionEvent createDummyJfxActionEvent() {
        return new ActionEvent();
    }

    void resetMenu() {
        // Clears every item first so that repeated rebuilds do not duplicate entries.
        this.menu.removeAll();

        MenuItem openMenuItem = new MenuItem(Messages.getString("FileOpenAction.Name"));
        openMenuItem.addActionListener(e -> {
            projectSystemUI.getOpenAction().handle(createDummyJfxActionEvent());
            ensureAppIsVisible();
        });
        this.menu.add(openMenuItem);

        this.menu.addSeparator();

        // Recent items keep the order the project system returns, and with none the menu ends at
        // the separator.
        List<Action> openMenu = projectSystemUI.createOpenRecentlyUsedProjectsActions();
        if(!openMenu.isEmpty()) {
            for(Action recentFile : openMenu) {
                MenuItem item = new MenuItem(recentFile.getText());
                item.addActionListener(e -> {
                    recentFile.handle(createDummyJfxActionEvent());
                    ensureAppIsVisible();
                });
                this.menu.add(item);
            }
        }
    }

    void ensureAppIsVisible() {
        // Shows the main window after the action has run, so whatever the action opened is in
        // view.
        mainWindow.show(Optional.empty());
    }
}
