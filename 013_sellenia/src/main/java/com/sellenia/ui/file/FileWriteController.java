/*
 * Base for controllers that save files: it holds the target file, its required extension, the last
 * error message and whether the write succeeded, while subclasses supply write. Call setExtension
 * before setSelectedFile, because the chosen file is adjusted with the extension that is current
 * at that moment. Set a file before calling canWriteToSelectedFile, which dereferences it.
 */
package com.sellenia.ui.file;

import com.sellenia.commons.io.FileUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.XrayTraceBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public abstract class FileWriteController {

    private static final Logger LOGGER = Logger.getLogger(FileWriteController.class);

    static final String ACCESS_DENIED_EXCEPTION_MESSAGE = "Access is denied";
    private String errorMessage;
    private File selectedFile;
    private String extension;
    protected boolean saved;

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        if (extension == null) {
            throw new IllegalArgumentException("extension: null");
        }

        this.extension = extension;
    }

    public abstract boolean write(Optional<Consumer<Boolean>> progressCallback,
                                  Optional<XrayTraceBuilder> xrayTraceBuilder);

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setSelectedFile(File selectedFile) {
        this.selectedFile = FileUtils.checkExtension(selectedFile, this.getExtension());
    }

    public File getSelectedFile() {
        return this.selectedFile;
    }

    private String createErrorMessage(Exception e) {
        // Only an exception whose message is exactly "Access is denied" maps to the localized
        // access-denied text; an IOException saying Disk full, for example, becomes the
        // internal-error text followed by ": Disk full".
        String message = ACCESS_DENIED_EXCEPTION_MESSAGE.equals(e.getMessage())
                ? Messages.getString("FileWriteController.AccessDeniedErrorMessage")
                : Messages.getString("FileWriteController.InternalError") + ": " + e.getMessage();
        return message;
    }

    public boolean canWriteToSelectedFile() {
        try {
            int counter = 0;
            boolean canWrite;
            // When the path is not an existing regular file, a file is created only to probe
            // whether it can be written, and then it is removed again.
            if (!this.selectedFile.isFile()) {
                this.selectedFile.createNewFile();
                canWrite = this.selectedFile.canWrite();
                this.selectedFile.delete();
            } else {
                canWrite = this.selectedFile.canWrite();
            }
            return canWrite;

        } catch (IOException e) {
            // errorMessage is set only here, and a later successful check does not clear it.
            this.errorMessage = createErrorMessage(e);
            return false;
        }
    }

    public boolean isSaved() {
        return this.saved;
    }
}
