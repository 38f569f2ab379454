/*
 * Save action whose icon, label and long description follow the project's current storage handle,
 * and whose run hands saving to that handle. The constructor listens for the handle being replaced
 * and calls initNewProjectStorageHandle on each change. That method drops the previous handle,
 * attaches the three property listeners to the new one, and refreshes all three visuals at once.
 * save checks the save licence first, then passes the save UI and the optional callback to the
 * handle.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.ProjectStorageHandle;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSaveAction extends DisableableAction {
    private static final Logger LOG = LoggerFactory.getLogger(FileSaveAction.class);

    private final ProjectService projectService;
    private final EsxSaveUI saveUI;
    private final ChangeListener<Image> imageListener;
    private final ChangeListener<String> nameListener;
    private final ChangeListener<String> descriptionListener;
    private final WindowContext parent;
    /**
     * The handle currently being observed, kept so its icon listener can be removed when the
     * handle changes; it is null until a non-null handle is seen.
     */
    private ProjectStorageHandle currProjectStorageHandle = null;

    public FileSaveAction(WindowContext parent,
                          ProjectService projectService,
                          EsxSaveUI saveUI,
                          DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("FileSaveAction.Name"),
            disableableActionHelper.surveyRecorderActiveOrCropToolSelected());

        this.parent = parent;
        this.projectService = projectService;
        this.saveUI = saveUI;
        // The listeners are kept in fields so the same instances can later be passed to
        // removeListener, which only removes a listener it was given before.
        imageListener = (observable, oldValue, newValue) -> initNewSaveIcon();
        nameListener = (observable, oldValue, newValue) -> initName();
        descriptionListener = (observable, oldValue, newValue) -> initDescription();

        this.setLongText(Messages.getString("FileSaveAction.LongDescription"));
        this.setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.FILE_SAVE));

        // Every replacement of the project's storage handle rewires the listeners and refreshes
        // the icon and texts.
        projectService.projectStorageHandleProperty().addListener((ChangeListener<ProjectStorageHandle>) (observable, oldValue, newValue) ->
                initNewProjectStorageHandle());

        // Set up action based on default project handle
        initNewProjectStorageHandle();
    }

    private void initNewProjectStorageHandle() {
        // Forgets the previous handle and detaches its icon listener before looking at the current
        // one.
        if (currProjectStorageHandle != null) {
            currProjectStorageHandle.saveIconImagePathProperty().removeListener(imageListener);
            currProjectStorageHandle = null;
        }

        ProjectStorageHandle handle = projectService.projectStorageHandleProperty().get();

        // With a null handle, the action keeps whatever icon and texts it last had.
        if (handle != null) {
            currProjectStorageHandle = handle;
            handle.saveIconImagePathProperty().addListener(imageListener);
            handle.saveActionNameProperty().addListener(nameListener);
            handle.saveActionDescriptionProperty().addListener(descriptionListener);
            initNewSaveIcon();
            initName();
            initDescription();
        }
    }

    private void initNewSaveIcon() {
        // The three init methods read the handle from the property, not from the field, and assume
        // it is non-null; that holds when they are called right after the null check above.
        this.setGraphic(new ImageView(projectService.projectStorageHandleProperty().get().saveIconImagePathProperty().get()));
    }

    private void initName() {
        this.setText(projectService.projectStorageHandleProperty().get().saveActionNameProperty().get());
    }

    private void initDescription() {
        this.setLongText(projectService.projectStorageHandleProperty().get().saveActionDescriptionProperty().get());
    }

    /**
     * Saves the current project through its storage handle.
     *
     * @param callback receives false at once when saving projects is disabled
     */
    public void save(Optional<Consumer<Boolean>> callback) {
        // When saving is disabled, the callback gets false at once and the handle is never asked
        // to save.
        if (FeatureManager.getInstance().isDisabledWithWarning(Feature.SAVE_PROJECTS)) {
            callback.ifPresent(result -> result.accept(false));
            return;
        }

        LOG.info("Commiting text fields..");

        ProjectStorageHandle handle = projectService.projectStorageHandleProperty().get();
        // The handle must be non-null here; the callback, if any, is completed by the handle's
        // save, not by this method.
        handle.save(saveUI, callback);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Triggering from the menu or shortcut saves with no callback, so the result is not
        // reported back.
        return e -> save(Optional.empty());
    }
}
