/*
 * Saves the current project through whatever storage handle the project service holds, and mirrors
 * that handle's icon, name and description onto the action. A listener on the service's handle
 * property calls initNewProjectStorageHandle on each change. That method detaches the icon
 * listener from the previous handle, attaches the three listeners to the new handle and refreshes
 * the icon, text and long text. Triggering the action posts the save to the Swing thread, while
 * saveImmediately saves on the calling thread and can report back through a callback.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.ProjectStorageHandle;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class FileSaveAction extends DisableableAction {
    private static final Logger LOG = Logger
            .getLogger(FileSaveAction.class);

    private final WindowContext parent;
    private final ProjectService projectService;
    private final EsxSaveUI saveUI;
    
    private final ChangeListener<Image> imageListener;
    private final ChangeListener<String> nameListener;
    private final ChangeListener<String> descriptionListener;
    /**
     * Handle the listeners are currently attached to, or null when the service holds none.
     */
    private ProjectStorageHandle currProjectStorageHandle;
    
    public FileSaveAction(WindowContext parent, ProjectService projectService, EsxSaveUI saveUI,
                          DisableableActionHelper disableableActionHelper) {
        
        // Uses surveyRecorderActiveOrCropToolSelected rather than the ...OrApplicationLocked
        // variant that the open, new and merge actions use.
        super(Messages.getString("FileSaveAction.Name"), disableableActionHelper.surveyRecorderActiveOrCropToolSelected());
        
        this.currProjectStorageHandle = null;
        this.parent = parent;
        this.projectService = projectService;
        this.saveUI = saveUI;
        
        // Each of these listeners ignores the new value and re-reads the property from the
        // service's current handle.
        this.imageListener = (observable, oldValue, newValue) -> {
            initNewSaveIcon();
        };
        this.nameListener = (observable, oldValue, newValue) -> {
            initName();
        };
        this.descriptionListener = (observable, oldValue, newValue) -> {
            initDescription();
        };
        
        // This fixed description is replaced by the handle's own description once a handle is
        // present.
        setLongText(Messages.getString("FileSaveAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.FILE_SAVE));
        
        projectService.projectStorageHandleProperty().addListener((observable, oldValue, newValue) -> {
            initNewProjectStorageHandle();
        });
        
        // Called once here so that a handle set before construction is picked up, since the
        // property listener only fires on later changes.
        initNewProjectStorageHandle();
    }

    private void initNewProjectStorageHandle() {
        if (this.currProjectStorageHandle != null) {
            this.currProjectStorageHandle.saveIconImagePathProperty().removeListener(imageListener);
            this.currProjectStorageHandle = null;
        }
        
        // When the service holds no handle, the action keeps whatever icon, name and description
        // it last had.
        final ProjectStorageHandle projectStorageHandle = this.projectService.projectStorageHandleProperty().get();
        if (projectStorageHandle != null) {
            this.currProjectStorageHandle = projectStorageHandle;
            
            projectStorageHandle.saveIconImagePathProperty().addListener(imageListener);
            projectStorageHandle.saveActionNameProperty().addListener(nameListener);
            projectStorageHandle.saveActionDescriptionProperty().addListener(descriptionListener);
            initNewSaveIcon();
            initName();
            initDescription();
        }
    }
    
    private void initNewSaveIcon() {
        // Reads from the service's current handle rather than currProjectStorageHandle, so it
        // requires the service to hold a handle.
        setGraphic(new ImageView(this.projectService.projectStorageHandleProperty().get()
                .saveIconImagePathProperty().get()));
    }
    
    private void initName() {
        setText(this.projectService.projectStorageHandleProperty().get().saveActionNameProperty().get());
    }
    
    private void initDescription() {
        setLongText(this.projectService.projectStorageHandleProperty().get().saveActionDescriptionProperty().get());
    }
    
    /**
     * Saves the project through the current storage handle on the Swing thread.
     */
    private void save() {
        // invokeLater defers the save to the Swing thread after the event handler returns, and no
        // completion callback is passed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                doSave(Optional.empty());
            }
        });
    }
    
    /**
     * Runs on the caller's thread, and the callback, when present, is handed to the handle's save.
     */
    public void saveImmediately(Optional<Consumer<Boolean>> callback) {
        doSave(callback);
    }
    
    void doSave(Optional<Consumer<Boolean>> callback) {
        LOG.info("Commiting text fields..");
        
        
        // Uses whichever handle the service holds at this moment, so it requires a non-null
        // handle.
        this.projectService.projectStorageHandleProperty().get().save(this.saveUI, callback);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            save();
        };
    }
}
