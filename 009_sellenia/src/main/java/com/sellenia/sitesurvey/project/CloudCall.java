/*
 * A single cloud operation that may fail with a storage or I/O error.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;

import java.io.IOException;

public interface CloudCall {
    void call() throws CloudStorageException, IOException;
}
