/*
 * Keeps the main window's title in step with the open project's name, storage type and
 * unsaved-changes flag. The last name and storage type are remembered, so each setter rebuilds the
 * whole title from the stored state. With no project name the title is just the application name.
 * Every title change is handed to JavaFXUtil.runLaterInJfxThread before it reaches the window.
 */
package com.sellenia.ui.util;

import com.sellenia.sitesurvey.project.ProjectStorageType;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

public class FrameTitlePresenter {

    private final String applicationName;
    private final WindowContext mainWindow;

    private String lastProjectName;
    private ProjectStorageType lastStorageType;
    private boolean dirty = false;

    public FrameTitlePresenter(String applicationName, WindowContext mainWindow) {
        super();
        // Until setStoragetype is called, titles are built with UNKNOWN.
        this.lastStorageType = ProjectStorageType.UNKNOWN;
        this.applicationName = applicationName;
        this.mainWindow = mainWindow;
        setTitle(this.applicationName);
    }

    /**
     * Builds "<name>.esx", adds "*" when dirty, then " [postfix]" if the storage type supplies
     * one, then " - <app>". For example, "Office" with dirty set and no postfix gives "Office.esx*
     * - <app>". The arguments are not stored, so a later setter call rebuilds the title from the
     * stored name and storage type.
     */
    public void setDocumentName(String docName, ProjectStorageType storageType) {
        StringBuilder sb = new StringBuilder();
        sb.append(docName);
        sb.append(".");
        sb.append("esx");

        if (dirty) {
            sb.append("*");
        }
        Optional<String> titlePostfix = storageType.getTitlePostfix();
        if (titlePostfix.isPresent()) {
            sb.append(" [");
            sb.append(titlePostfix.get());
            sb.append("]");
        }
        sb.append(" - ");
        sb.append(applicationName);
        setTitle(sb.toString());
    }

    public void setProjectName(String name) {
        lastProjectName = name;
        if (lastProjectName == null) {
            setTitle(applicationName);
        }
        else {
            setDocumentName(lastProjectName, lastStorageType);
        }
    }

    public void setStoragetype(ProjectStorageType storagetype) {
        lastStorageType = storagetype;
        if (lastProjectName == null) {
            setTitle(applicationName);
        }
        else {
            setDocumentName(lastProjectName, lastStorageType);
        }
    }

    private void setTitle(String title) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            mainWindow.setTitle(title);
        });
    }

    /**
     * Rebuilds the title through setProjectName with the stored name, so the asterisk appears or
     * disappears at once. With no project set, the title stays the application name.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        setProjectName(lastProjectName);
    }
}
