/*
 * Streams a download response body straight into a given temporary file and yields that same file
 * as the result, whatever the response or content type.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.client.methods.ZeroCopyConsumer;

class DownloadConsumer extends ZeroCopyConsumer<File> {

    DownloadConsumer(DownloadFloorTask downloadFloorTask, File temporaryFile) throws FileNotFoundException {
        super(temporaryFile);
    }

    @Override
    protected File process(HttpResponse resp, File tmpFile, ContentType contentType) throws Exception {
        // Returning the file the body was written to means the future callback receives the same
        // file it was built with.
        return tmpFile;
    }
}
