/*
 * Opens a new stream on the downloaded file each time create() is called.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.survey.image.InputStreamFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class DownloadedStreamFactory implements InputStreamFactory {
    final DownloadedNotifier notifier;

    DownloadedStreamFactory(DownloadedNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public InputStream create() {
        try {
            return new FileInputStream(notifier.file);
        } catch (FileNotFoundException e) {
            // This create() declares no checked exceptions, so a missing file, such as one the
            // notifier has already deleted, surfaces as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
