/*
 * Immutable value carrying the path of a file to open, passed from publishers to subscribers.
 */
package com.sellenia.sitesurvey.ui.event;

import java.nio.file.Path;

public final class OpenEsxFileEvent {

    private final Path filePath;

    public OpenEsxFileEvent(Path filePath) {
        this.filePath = filePath;
    }

    public Path getFilePath () {
        return filePath;
    }
}
