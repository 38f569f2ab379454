/*
 * Holds shared file-chooser filters for the project file types and a helper that wraps an action
 * behind a check that the target file can be opened for writing. The check runs only when the
 * returned Runnable is run. If the check fails, a warning is shown instead of the action.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.DefaultFileFilter;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SelleniaFilesUtil {
    public static final String ESS_PROJECT_FILE = Messages.getString("SelleniaFilesUtil.ESSProjectFile");
    public static final FileNameExtensionFilter ESX_FILE_NAME_EXT_FILTER = new FileNameExtensionFilter(
            ESS_PROJECT_FILE, "esx");
    /**
     * Accepts every file, directories included.
     */
    public static final FileFilter ALL_FILE_NAME_EXT_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return true;
        }

        @Override
        public String getDescription() {
            return "All files";
        }
    };
    public static final DefaultFileFilter EDB_FILE_FILTER = new DefaultFileFilter(
            Arrays.asList("edb"), Messages.getString("SelleniaFilesUtil.SelleniaEdbProject"));
    public static final DefaultFileFilter SELLENIA_PROJECTS_FILE_FILTER = new DefaultFileFilter(
            Arrays.asList("esx", "edb"), Messages.getString("SelleniaFilesUtil.SelleniaProjects"));

    /**
     * Returns a Runnable instead of checking now, so the lock test happens whenever and on
     * whichever thread the caller runs it. If the file cannot be opened, a warning alert titled
     * with title is queued for the JavaFX thread and runnable is skipped.
     */
    public static Runnable fileIsNotLocked(WindowContext parent, String title, File file, Runnable runnable) {
        return () -> {
            try {
                // Append mode leaves existing content untouched; a file that does not exist yet is
                // created empty by this open.
                FileOutputStream stream = new FileOutputStream(file, true);
                stream.close(); // Opening for append fails if the file is locked
            } catch (Exception e) {
                // The localized message is formatted with the file's absolute path as its
                // argument.
                String warning = String.format(Messages.getString("SelleniaFilesUtil.FileLockedWarning"), file.getAbsolutePath());
                JavaFXUtil.runLaterInJfxThread(
                        () -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.WARNING,
                                Optional.of(title), warning, ButtonType.OK))
                );
                // Returning here skips runnable, so the wrapped action runs only when the open and
                // close succeed.
                return;
            }
            runnable.run();
        };
    }
}
