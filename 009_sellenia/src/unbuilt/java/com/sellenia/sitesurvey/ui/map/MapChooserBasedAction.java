/*
 * Base for map actions that start with an image file dialog. Each action event runs doAction,
 * which opens a multi-selection chooser seeded with the recently used directories and the default
 * application path. The chosen files are handled through a Swing invokeLater and, after a feature
 * check, passed to the subclass through actionPerformedWithFiles. Subclasses report failures
 * through reportError, and use getParent and the shared recentlyUsedDirectories list.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.util.DisableableAction;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MapChooserBasedAction extends DisableableAction {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(MapChooserBasedAction.class);

    /**
     * Shared with subclasses, which add the directory of each file they load.
     */
    protected final RecentlyUsedElementsList<FileEntry> recentlyUsedDirectories;
    private final WindowContext parent;

    public MapChooserBasedAction(
            WindowContext parent,
            String name,
            String mnemonicKey,
            String longDescription,
            RecentlyUsedElementsList<FileEntry> recentlyUsedDirectories,
            ObservableBooleanValue disabledProperty) {
        super(name, disabledProperty);
        this.parent = parent;
        this.recentlyUsedDirectories = recentlyUsedDirectories;
        setLongText(longDescription);
    }

    private void doAction() {
        try {
            FileChooserFactory fileChooserFactory = FileChooserFactory.INSTANCE;
            FileChooser fileChooser =
                fileChooserFactory.createFileChooser(recentlyUsedDirectories,
                    FilePathsUtil.getDefaultApplicationPath().toFile());
            fileChooser.setMultiSelectionEnabled(true);
            fileChooser.titleProperty().set(
                Messages.getString("MapChooserBasedAction.fileChooserTitle"));
            // Restricts the dialog to the image suffixes that ImageUtil reports.
            String[] types = ImageUtil.createSuffixArray(true);
            FileNameExtensionFilter imageFileFilter =
                new FileNameExtensionFilter("Image files", types);
            fileChooser.addChoosableFileFilter(imageFileFilter);
            fileChooser.showOpenDialog(parent, selections ->
                SwingUtilitiesSellenia.invokeLater(() -> {
                    // Cancelling or selecting nothing ends the action without calling the
                    // subclass.
                    if (!selections.isPresent() || selections.get().isEmpty()) {
                        return;
                    }
                    FeatureManager featureManager = FeatureManager.getInstance();
                    // When custom maps are disabled and containsNonDemoMapImages reports true for
                    // the selection, no file is handed on and a warning is shown instead.
                    if (featureManager.isDisabled(
                            FeatureManager.Feature.ADD_CUSTOM_MAP) &&
                                featureManager.containsNonDemoMapImages(selections.get())) {
                        featureManager.warnFeatureDisabled(FeatureManager.Feature.ADD_CUSTOM_MAP);
                    } else {
                        actionPerformedWithFiles(selections.get());
                    }
                }));
        } catch (IOException e) {
            // If the default directory cannot be resolved, the error is only logged; no dialog
            // opens and the user sees no message.
            LOGGER.error("Failed to get default directory", e);
        }
    }

    protected abstract void actionPerformedWithFiles(List<File> selectedFiles);

    protected void reportError(Optional<String> title, String message) {
        // Alert creation and display are queued on the JavaFX thread, so subclasses can call this
        // from their result callbacks or from the Swing thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            ContextAlert alert =
                AlertUtil.createAlert(AlertType.ERROR, title, message);
            parent.showAlert(alert);
        });
    }

    public WindowContext getParent() {
        return parent;
    }

    @Override
    public Consumer<javafx.event.ActionEvent> eventHandler() {
        return event -> doAction();
    }

}
