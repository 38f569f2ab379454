/*
 * Base for actions that begin by letting the user choose image files. The event handler opens a
 * multi-select file chooser that starts from the recently used directories and the default
 * application path, filtered to image suffixes. A non-empty selection is passed to the subclass's
 * actionPerformedWithFiles on the Swing event thread. Subclasses report problems through
 * reportError, which builds and shows an error alert in the parent window on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.util.DisableableAction;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public abstract class MapChooserBasedAction extends DisableableAction {

  private static final Logger LOGGER = Logger.getLogger(MapChooserBasedAction.class);
  /**
   * Shared with subclasses, which add a directory to it after a successful action.
   */
  protected final RecentlyUsedElementsList<FileEntry> recentlyUsedDirectories;
  private final WindowContext parent;
  
  
  public MapChooserBasedAction(
      WindowContext parent, 
      String name, 
      String shortDescription, 
      String longDescription,
      RecentlyUsedElementsList<FileEntry> recentlyUsedDirectories, 
      ObservableBooleanValue disabledProperty) {
    super(name, disabledProperty);
    this.parent = parent;
    this.recentlyUsedDirectories = recentlyUsedDirectories;
    setLongText(longDescription);
  }

  protected abstract void actionPerformedWithFiles(List<File> files);

  /**
   * The alert is created and shown inside runLaterInJfxThread, so this can be called from the
   * Swing thread or a background thread.
   */
  protected void reportError(Optional<String> title, String description) {
    JavaFXUtil.runLaterInJfxThread(() -> {
      Alert alert = UIUtil.createAlert(AlertType.ERROR, title, description);
      parent.showAlert(alert);
    });
  }

  private void doAction() {
    try {

      // getDefaultApplicationPath can throw IOException; the catch below then only logs the
      // failure and no chooser opens.
      FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(
          recentlyUsedDirectories, 
          FilePathsUtil.getDefaultApplicationPath().toFile());

      fileChooser.setMultiSelectionEnabled(true);
      fileChooser.titleProperty().set(Messages.getString("MapChooserBasedAction.fileChooserTitle")); //$NON-NLS-1$
      // The filter accepts the suffixes returned by ImageUtil.createSuffixArray.
      fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
          "Image files", ImageUtil.createSuffixArray(true))); //$NON-NLS-1$

      // The callback receives an Optional list and moves to the Swing thread with invokeLater
      // before calling the subclass.
      fileChooser.showOpenDialog(parent,
          selectedFiles -> SwingUtilities.invokeLater(() -> {
            // If the user cancels (empty Optional) or selects nothing, the subclass is not called,
            // so subclasses only ever see a non-empty list.
            if (selectedFiles.isPresent() && !selectedFiles.get().isEmpty()) {
              actionPerformedWithFiles(selectedFiles.get());
            }
          }));
    } catch (IOException e) {
      LOGGER.error("Failed to get default directory", e);
    }
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    // The event itself is ignored, and every trigger runs the same chooser flow.
    return event -> doAction();
  }

  public WindowContext getParent() {
    return parent;
  }
}
