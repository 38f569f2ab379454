/*
 * Saves the current project to a local file for the top-bar save action. It exposes a fixed icon,
 * name and description as read-only JavaFX properties. On save it hands the work to the Swing
 * event thread, which either saves to the project's existing file or asks for a new location.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.image.Image;

import javax.swing.SwingUtilities;

public class FileProjectStorageHandle implements ProjectStorageHandle {

    /**
     * Loaded once when the class initialises and shared by every instance.
     */
    private static final Image SAVE_ICON = IconManager.getIconAsJfxImage("topbar-icon-save.png");
    private final ProjectService projectService;
    private final ReadOnlyObjectWrapper<Image> saveIconImage;
    private final ReadOnlyObjectWrapper<String> actionName;
    private final ReadOnlyObjectWrapper<String> actionDescription;

    public FileProjectStorageHandle(final ProjectService projectService) {
        this.saveIconImage = new ReadOnlyObjectWrapper<>(SAVE_ICON);
        this.actionName = new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.Name"));
        this.actionDescription = new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.LongDescription"));
        this.projectService = projectService;
    }

    @Override
    public ProjectStorageType getStorageType() {
        return ProjectStorageType.LOCAL_FILE;
    }

    @Override
    public ReadOnlyObjectProperty<Image> saveIconImagePathProperty() {
        return saveIconImage.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<String> saveActionNameProperty() {
        return actionName;
    }

    @Override
    public ReadOnlyObjectProperty<String> saveActionDescriptionProperty() {
        return actionDescription;
    }

    @Override
    public void save(final EsxSaveUI ui, final Optional<Consumer<Boolean>> completionCallback) {
        // The save runs later on the Swing event thread, so save returns before the save
        // completes; completionCallback is passed through to the UI call, which reports the
        // outcome.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                doSave(completionCallback, ui);
            }

        });
    }

    /**
     * A project that already has a local file is saved in place with a task title; otherwise
     * saveAs is used, so a new project gets a file chosen for it.
     */
    void doSave(final Optional<Consumer<Boolean>> completionCallback, final EsxSaveUI ui) {
        if (projectService.currentProjectHasLocalFile()) {
            ui.save(completionCallback, Messages.getString("FileSaveUI.SaveTaskTitle0"), Optional.empty());
            return;
        }

        ui.saveAs(completionCallback, Optional.empty());
    }

    @Override
    public void destroy() {

    }
}
