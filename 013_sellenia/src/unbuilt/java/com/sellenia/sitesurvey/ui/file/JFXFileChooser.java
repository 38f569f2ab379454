/*
 * Shows JavaFX open and save dialogs built from the settings held by its FileChooser base class.
 * Each show method runs its work through JavaFXUtil.runLaterInJfxThread. That work builds a
 * directory chooser or a file chooser from the title, filter, initial file and selection mode, and
 * lets the window context display it. The listener then gets the chosen files as a list, or empty
 * when nothing was chosen or showing the dialog threw.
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
import javafx.stage.FileChooser.ExtensionFilter;

public class JFXFileChooser extends FileChooser {

    public JFXFileChooser() {
    }

    public JFXFileChooser(String file) {
        super(new File(file));
    }

    public JFXFileChooser(File file) {
        super(file);
    }

    @Override
    public void showOpenDialog(final WindowContext context, final FileChooserListener listener) {
        JavaFXUtil.runLaterInJfxThread(new Runnable() {
            @Override
            public void run() {
                // Starts empty, so the finally block reports a cancelled dialog or an exception as
                // no selection.
                Optional<List<File>> result = Optional.empty();
                try {
                    if (isDirectorySelectionMode()) {
                        DirectoryChooser fileChooser = createDirectoryChooser();
                        Optional<File> singleFile = context.showOpenDirectoryDialog(fileChooser);
                        if(singleFile.isPresent()) {
                            // A single directory is wrapped in a one-element list, so every branch
                            // hands the listener the same type.
                            result = Optional.of(Collections.singletonList(singleFile.get()));
                        }
                    } else {
                        javafx.stage.FileChooser fileChooser = createFileChooser();
                        if (isMultiSelectionEnabled()) {
                            // Multi-selection passes on the context's Optional list directly,
                            // unlike the single-file branches.
                            result = context.showOpenMultipleFileDialog(fileChooser);
                        } else {
                            Optional<File> singleFile = context.showOpenFileDialog(fileChooser);
                            if(singleFile.isPresent()) {
                                result = Optional.of(Collections.singletonList(singleFile.get()));
                            }
                        }
                    }
                } finally {
                    // Because this runs in finally, the listener is told even if building or
                    // showing the dialog throws; the exception still propagates afterwards.
                    enableAncestorsAndBringMainWindowInFront(context, listener, result);
                }
            }
        });
    }

    @Override
    public void showSaveDialog(final WindowContext context, final FileChooserListener listener) {
        JavaFXUtil.runLaterInJfxThread(new Runnable() {

            @Override
            public void run() {
                Optional<List<File>> result = Optional.empty();
                try {
                    if (isDirectorySelectionMode()) {               
                        DirectoryChooser fileChooser = createDirectoryChooser();
                        Optional<File> singleFile = context.showSaveDirectoryDialog(fileChooser);
                        if(singleFile.isPresent()) {
                            result = Optional.of(Collections.singletonList(singleFile.get()));
                        }
                    } else {
                        javafx.stage.FileChooser fileChooser = createFileChooser();
                        // Saving has no multi-selection branch; at most one file is returned.
                        Optional<File> singleFile = context.showSaveFileDialog(fileChooser);
                        if(singleFile.isPresent()) {
                            result = Optional.of(Collections.singletonList(singleFile.get()));
                        }
                    }
                } finally {
                    enableAncestorsAndBringMainWindowInFront(context, listener, result);
                }
            }
        });
    }
    
    DirectoryChooser createDirectoryChooser() {
        DirectoryChooser fileChooser = new DirectoryChooser();
        fileChooser.setTitle(titleProperty().get());
        // The initial file sets the folder only when it is an existing directory. A plain file is
        // ignored here, unlike in createFileChooser.
        if(getInitialFile().isPresent() && getInitialFile().get().isDirectory()) {
            fileChooser.setInitialDirectory(getInitialFile().get());
        }
        return fileChooser;
    }

    javafx.stage.FileChooser createFileChooser() {
        javafx.stage.FileChooser result = new javafx.stage.FileChooser();
        result.setTitle(titleProperty().get());
        if (getFileFilter().isPresent()) {
            List<String> extensions = new ArrayList<>();
            for (String extension : getFileFilter().get().getExtensions())
                extensions.add(extension.replaceAll("^\\*?\\.?(.*)$", "*.$1"));
            
            result.getExtensionFilters().add(new ExtensionFilter(
                getFileFilter().get().getDescription(),
                extensions));
        }
        
        // The all-files filter is added after the specific one, so it comes second in the list.
        if (isAcceptAllFileFilterUsed()) {
            result.getExtensionFilters().add(new ExtensionFilter(Messages.getString("FileChooser.AllFiles"), "*.*"));
        }
        
        // A directory becomes the starting folder. A file gives the suggested name and, when its
        // parent is an existing directory, the starting folder.
        this.getInitialFile().ifPresent(initialFileOrDir -> {
            if(initialFileOrDir.isDirectory()) {
                result.setInitialDirectory(initialFileOrDir);
            } else {
                result.setInitialFileName(initialFileOrDir.getName());
                if(initialFileOrDir.getParentFile() != null && initialFileOrDir.getParentFile().isDirectory()) {
                    result.setInitialDirectory(initialFileOrDir.getParentFile());
                }
            }
        });
        return result;
    }

    void enableAncestorsAndBringMainWindowInFront(WindowContext context, FileChooserListener listener, Optional<List<File>> result) {
        // Called from the finally block of both dialogs with whatever result was collected.
        listener.done(result);
    }

}
