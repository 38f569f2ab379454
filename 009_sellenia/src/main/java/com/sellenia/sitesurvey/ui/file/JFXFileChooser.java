/*
 * Implements the chooser with JavaFX dialogs. Each show method hands its work to
 * JavaFXUtil.runLaterInJfxThread, which builds a DirectoryChooser or javafx.stage.FileChooser from
 * the base-class settings. Showing the dialog is delegated to the WindowContext, and the outcome
 * is normalized into an Optional list of files. The listener is called from a finally block, so it
 * is notified even if building or showing the dialog throws; any such exception still propagates
 * afterwards.
 */
package com.sellenia.sitesurvey.ui.file;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.stage.DirectoryChooser;

public class JFXFileChooser extends FileChooser {

    public JFXFileChooser() {
    }

    public JFXFileChooser(String path) {
        super(new File(path));
    }

    public JFXFileChooser(File file) {
        super(file);
    }

    @Override
    public void showOpenDialog(WindowContext owner, final FileChooserListener listener) {
        // Building and showing the dialog happen inside the task given to runLaterInJfxThread; the
        // caller gets the result only through the listener.
        JavaFXUtil.runLaterInJfxThread(
                () -> {
                    // Stays empty when the window context returns no selection or an exception
                    // cuts the work short; the finally block reports whatever value it holds at
                    // that point.
                    Optional<List<File>> files = Optional.empty();
                    try {
                        if (isDirectorySelectionMode()) {
                            Optional<File> directory = owner.showOpenDirectoryDialog(createDirectoryChooser());
                            if (directory.isPresent()) {
                                // A single directory is wrapped as a one-element list, so every
                                // branch reports the same type.
                                files = Optional.of(Collections.singletonList(directory.get()));
                            }
                        } else {
                            javafx.stage.FileChooser fileChooser = createFileChooser();
                            if (isMultiSelectionEnabled()) {
                                // With multi-select, the window context's Optional list is passed
                                // on as is, without the singleton wrapping used in the other
                                // branches.
                                files = owner.showOpenMultipleFileDialog(fileChooser);
                            } else {
                                Optional<File> file = owner.showOpenFileDialog(fileChooser);
                                if (file.isPresent()) {
                                    files = Optional.of(Collections.singletonList(file.get()));
                                }
                            }
                        }
                    } finally {
                        enableAncestorsAndBringMainWindowInFront(owner, listener, files);
                    }
                }
        );
    }

    @Override
    public void showSaveDialog(WindowContext owner, final FileChooserListener listener) {
        JavaFXUtil.runLaterInJfxThread(
                () -> {
                    Optional<List<File>> files = Optional.empty();
                    try {
                        if (isDirectorySelectionMode()) {
                            Optional<File> directory = owner.showSaveDirectoryDialog(createDirectoryChooser());
                            if (directory.isPresent()) {
                                files = Optional.of(Collections.singletonList(directory.get()));
                            }
                        } else {
                            // Save mode ignores the multi-selection setting and yields at most one
                            // file.
                            Optional<File> file = owner.showSaveFileDialog(createFileChooser());
                            if (file.isPresent()) {
                                files = Optional.of(Collections.singletonList(file.get()));
                            }
                        }
                    } finally {
                        enableAncestorsAndBringMainWindowInFront(owner, listener, files);
                    }
                });
    }

    /**
     * The start location is applied only if it is an existing directory; a plain file set as the
     * start location is ignored in directory mode.
     */
    private DirectoryChooser createDirectoryChooser() {
        DirectoryChooser fileChooser = new DirectoryChooser();
        fileChooser.setTitle(titleProperty().get());

        Optional<File> file = getInitialFile();
        if (file.isPresent()) {
            if (file.get().isDirectory()) {
                fileChooser.setInitialDirectory(file.get());
            }
        }
        return fileChooser;
    }

    private javafx.stage.FileChooser createFileChooser() {
        javafx.stage.FileChooser fileChooser = new javafx.stage.FileChooser();
        fileChooser.setTitle(titleProperty().get());

        if (getFileFilter().isPresent()) {

            List<String> extensions = new ArrayList<>();
            for (String extension : getFileFilter().get().getExtensions()) {
                // An optional leading '*' and '.' are stripped and '*.' is prepended, so 'esx',
                // '.esx' and '*.esx' all become '*.esx'.
                extensions.add(extension.replaceAll("^\\*?\\.?(.*)$", "*.$1"));
            }
            // The Swing filter's description becomes the JavaFX filter label; this filter is added
            // first, so it comes before the all-files entry.
            fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter(getFileFilter().get().getDescription(), extensions));

        }

        if (isAcceptAllFileFilterUsed()) {
            // Appended after any specific filter, with its label looked up through Messages.
            fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter(Messages.getString("FileChooser.AllFiles"), "*.*"));
        }

        // A directory becomes the initial directory. A file fills in the initial name and, when
        // its parent is an existing directory, opens there; for example, a/site.esx sets the name
        // site.esx and the directory a.
        getInitialFile().ifPresent(file -> {
            if (file.isDirectory()) {
                fileChooser.setInitialDirectory(file);
            } else {
                fileChooser.setInitialFileName(file.getName());

                // getParentFile returns null for a bare name such as site.esx, and in that case
                // the initial directory is left unset.
                if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
                    fileChooser.setInitialDirectory(file.getParentFile());
                }
            }
        });
        return fileChooser;
    }

    /**
     * Passes the result straight to the listener's done().
     */
    private void enableAncestorsAndBringMainWindowInFront(WindowContext owner, FileChooserListener listener, Optional<List<File>> files) {
        listener.done(files);
    }
}
