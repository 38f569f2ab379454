/*
 * Base for file save controllers that keeps the target file, its extension, the saved flag and the
 * last error text. setSelectedFile passes the file with the current extension to
 * FileUtils.checkExtension and keeps the result. canWriteToSelectedFile probes writability and
 * turns I/O failures into a localized message for getErrorMessage.
 */
package com.sellenia.ui.file;

import com.sellenia.commons.io.FileUtils;
import com.sellenia.locale.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileWriteController {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileWriteController.class);
    private String errorMessage;
    private File selectedFile;
    private String extension;
    static final String ACCESS_DENIED_EXCEPTION_MESSAGE = "Access is denied";

    protected boolean saved;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        if (extension == null) {
            throw new IllegalArgumentException("extension: null");
        }
        this.extension = extension;
    }

    public abstract boolean write(Optional<Consumer<Boolean>>  savedCallback);

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setSelectedFile(File f) {
        this.selectedFile = FileUtils.checkExtension(f, getExtension());
    }

    public File getSelectedFile() {
        return selectedFile;
    }
    private String createErrorMessage(Exception e) {
        // Exact match on the exception text; any other message is shown after a generic
        // internal-error prefix.
        if (ACCESS_DENIED_EXCEPTION_MESSAGE.equals(e.getMessage())) {
            return Messages.getString("FileWriteController.AccessDeniedErrorMessage");
        }
        return Messages.getString("FileWriteController.InternalError") + ": " + e.getMessage();
    }

    public boolean canWriteToSelectedFile() {
        try {
            boolean selectedFileExistedBefore = selectedFile.isFile();

            // A missing file is created, checked and deleted again, so the location's writability
            // is tested without leaving a file behind.
            if (!selectedFileExistedBefore) {
                selectedFile.createNewFile();
                boolean canWrite = selectedFile.canWrite();
                selectedFile.delete();
                return canWrite;
            }

            return selectedFile.canWrite();
        } catch (IOException e) {
            // errorMessage is only set here and keeps its old value after a successful check.
            errorMessage = createErrorMessage(e);
            return false;
        }
    }

    public boolean isSaved() {
        return saved;
    }
}
