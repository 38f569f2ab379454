/*
 * Storage handle for saving a project to a local file. It exposes a save icon, name and
 * description as read-only JavaFX properties. On save it writes to the project's existing file, or
 * asks for a location when there is none.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.image.Image;

public class FileProjectStorageHandle implements ProjectStorageHandle {

  /**
   * Loaded once for the class and shared by all instances.
   */
  private static final Image SAVE_ICON = ThemeIcon.TOPBAR_SAVE.getImage();

  private final ReadOnlyObjectWrapper<Image> saveIconImage;
  private final ReadOnlyObjectWrapper<String> actionName;
  private final ReadOnlyObjectWrapper<String> actionDescription;
  private final ProjectService projectService;

  public FileProjectStorageHandle(ProjectService projectService) {
    this.projectService = projectService;
    this.saveIconImage = new ReadOnlyObjectWrapper<Image>(SAVE_ICON);
    this.actionName = new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.Name"));
    this.actionDescription = new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.LongDescription"));
  }

  @Override
  public ProjectStorageType getStorageType() {
    return ProjectStorageType.LOCAL_FILE;
  }

  @Override
  public ReadOnlyObjectProperty<Image> saveIconImagePathProperty() {
    // Returns the read-only view; the name and description getters return their wrappers typed as
    // read-only properties.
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
  public void save(EsxSaveUI saveUI, Optional<Consumer<Boolean>> callback) {
    // The settings panel is closed before saving, whichever branch follows.
    SettingsPanelController.INSTANCE.closeSettings();
    // Without a local file there is no path to write to, so save-as is used; the callback is
    // passed on in both cases.
    if (projectService.currentProjectHasLocalFile())
      saveUI.save(callback, Messages.getString("FileSaveUI.SaveTaskTitle0"));
    else
      saveUI.saveAs(callback);
  }

  @Override
  public void destroy() {
    // nothing to do
  }

}
