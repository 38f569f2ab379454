/*
 * Holds shared file filters for project dialogs and a lock check used before acting on a file.
 */
package com.sellenia.sitesurvey.ui.project;

import static com.sellenia.locale.Messages.getString;

import com.sellenia.commons.io.DefaultFileFilter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Optional;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SelleniaFilesUtil {

    public static final String ESS_PROJECT_FILE         = Messages.getString("SelleniaFilesUtil.ESSProjectFile");
    public static final FileNameExtensionFilter ESX_FILE_NAME_EXT_FILTER  = new FileNameExtensionFilter(getString("SelleniaFilesUtil.ESSProjectFile"), "esx");
    /**
     * Accepts every file, including directories, and uses a fixed English description rather than
     * a localized one.
     */
    public static final FileFilter              ALL_FILE_NAME_EXT_FILTER  = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return true;
        }

        @Override
        public String getDescription() {
            return "All files";
        }
    };
    public static final DefaultFileFilter       EDB_FILE_FILTER           = new DefaultFileFilter(Arrays.asList("edb"), getString("SelleniaFilesUtil.SelleniaEdbProject"));
    /**
     * Combines both project extensions, esx and edb, into one filter.
     */
    public static final DefaultFileFilter       SELLENIA_PROJECTS_FILE_FILTER = new DefaultFileFilter(Arrays.asList("esx", "edb"), getString("SelleniaFilesUtil.SelleniaProjects"));

    /**
     * Returns a deferred check rather than running it. When the returned Runnable executes,
     * afterChecks runs on that same thread only if the file could be opened for writing.
     */
    public static Runnable fileIsNotLocked(final WindowContext context, final String title, final File file, final Runnable afterChecks) {
        return () -> {
            try {
                // Opening in append mode and closing at once tests whether the file can be written
                // without truncating it. If the file does not exist yet, opening it creates the
                // file.
                new FileOutputStream(file, true).close();
            } catch (Exception e) {
                String message = String.format(
                        Messages.getString("SelleniaFilesUtil.FileLockedWarning"),
                        file.getAbsolutePath());
                JavaFXUtil.runLaterInJfxThread(() ->
                    context.showAlert(UIUtil.createAlert(AlertType.WARNING, Optional.of(title), message, ButtonType.OK))
                );
                // Any failure, whether locked, read-only or missing permissions, shows the warning
                // with the absolute path and skips afterChecks completely.
                return;
            }
            afterChecks.run();
        };
    }

}
