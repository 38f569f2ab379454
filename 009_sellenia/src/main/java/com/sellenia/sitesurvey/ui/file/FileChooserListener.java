package com.sellenia.sitesurvey.ui.file;

import java.io.File;
import java.util.List;
import java.util.Optional;

/**
 * done() is always invoked on the UI thread
 */
public interface FileChooserListener {

    /**
     * An empty Optional means no file or directory was chosen.
     */
    void done(Optional<List<File>> files);
}
