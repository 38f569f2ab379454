/*
 * Holds dialog settings that do not depend on a UI toolkit: a start file or folder, one extension
 * filter, multi-select, directory mode, an all-files option and a title. Subclasses read these
 * settings when they build a dialog. Subclasses implement the two asynchronous show methods, which
 * report the outcome through a FileChooserListener. The blocking variants wrap those methods: they
 * park the calling thread on a latch until the listener fires, then return the result it stored.
 */
package com.sellenia.sitesurvey.ui.file;

import com.sellenia.ui.dialog.WindowContext;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.swing.filechooser.FileNameExtensionFilter;

public abstract class FileChooser {
    /**
     * Start location, which may be a file or a directory; setInitialFiles and setCurrentDirectory
     * both write here, so the later call wins.
     */
    private Optional<File> initialFile = Optional.empty();
    /**
     * Only one filter is kept; addChoosableFileFilter replaces any earlier one rather than adding
     * to a list.
     */
    private Optional<FileNameExtensionFilter> fileFilter = Optional.empty();
    private boolean multiSelectionEnabled = false;
    private boolean directorySelectionMode = false;
    private boolean acceptAllFileFilterUsed = false;
    /**
     * Kept as a property so callers can bind it; subclasses read its current value when a dialog
     * is built.
     */
    private StringProperty title = new SimpleStringProperty();

    public FileChooser() {
    }

    public FileChooser(String  path) {
        // The path is wrapped without checking that it exists.
        this.initialFile = Optional.of(new File(path));
    }

    public FileChooser(File file) {
        this.initialFile = Optional.of(file);
    }

    public abstract void showSaveDialog(WindowContext owner, final FileChooserListener listener);

    public abstract void showOpenDialog(WindowContext owner, final FileChooserListener listener);

    /**
     * Starts the asynchronous open dialog and waits for its listener, then returns whatever the
     * listener reported.
     */
    public Optional<List<File>> showOpenDialogBlocking(WindowContext owner) {
        AtomicReference<Optional<List<File>>> holder =
                new AtomicReference<>(Optional.empty());
        // A count of one, because the single done() call is what releases the waiting thread.
        CountDownLatch latch = new CountDownLatch(1);
        showOpenDialog(owner, files -> {
            // The holder is set before countDown, so the waiting thread sees the result once await
            // returns; a holder object is used because a lambda cannot assign a local variable.
            holder.set(files);
            latch.countDown();
        });
        return waitForlatch(holder, latch);
    }

    /**
     * Same latch pattern as showOpenDialogBlocking, applied to the save dialog.
     */
    public Optional<List<File>> showSaveDialogBlocking(WindowContext owner) {
        AtomicReference<Optional<List<File>>> holder =
                new AtomicReference<>(Optional.empty());
        CountDownLatch latch = new CountDownLatch(1);
        showSaveDialog(owner, files -> {
            holder.set(files);
            latch.countDown();
        });
        return waitForlatch(holder, latch);
    }

    /**
     * Blocks until the latch reaches zero. An InterruptedException is caught and not rethrown, and
     * the holder's current value is returned; unless the listener already ran, that value is still
     * the initial empty Optional.
     */
    public Optional<List<File>> waitForlatch(AtomicReference<Optional<List<File>>> holder,
                                             CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
        }
        return holder.get();
    }

    public boolean isDirectorySelectionMode() {
        return directorySelectionMode;
    }

    public void setDirectorySelectionMode(boolean directorySelectionMode) {
        this.directorySelectionMode = directorySelectionMode;
    }

    public boolean isMultiSelectionEnabled() {
        return multiSelectionEnabled;
    }

    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        this.multiSelectionEnabled = multiSelectionEnabled;
    }

    /**
     * Null clears the start location, and any other value replaces it.
     */
    public void setInitialFiles(File selectedFile) {
        if (selectedFile == null) {
            initialFile = Optional.empty();
        } else {
            initialFile = Optional.of(selectedFile);
        }
    }

    public StringProperty titleProperty() {
        return this.title;
    }

    public Optional<FileNameExtensionFilter> getFileFilter() {
        return this.fileFilter;
    }

    public void addChoosableFileFilter(FileNameExtensionFilter filter) {
        fileFilter = Optional.of(filter);
    }

    public void setAcceptAllFileFilterUsed(boolean acceptAllFileFilterUsed) {
        this.acceptAllFileFilterUsed = acceptAllFileFilterUsed;
    }

    public boolean isAcceptAllFileFilterUsed() {
        return acceptAllFileFilterUsed;
    }

    /**
     * Writes the same field as setInitialFiles but has no null check, so a null argument makes
     * Optional.of throw NullPointerException.
     */
    public void setCurrentDirectory(File selectedDir) {
        initialFile = Optional.of(selectedDir);
    }

    public Optional<File> getInitialFile() {
        return initialFile;
    }
}
