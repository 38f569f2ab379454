/*
 * Imports a project file from a URL by requesting it with a bearer token through CloudService,
 * which retries the call with automatic login. The response body stream is returned to the caller,
 * and the reported content length is stored for getSize. Two instances are equal when their names
 * are equal.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudServiceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteFileToImport implements ProjectFile {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteFileToImport.class);

    private String name;
    private long size;
    private String url;
    private String accessToken;
    private CloudService cloudService;

    public RemoteFileToImport(String name, String url, String accessToken, CloudService cloudService) {
        this.name = name;
        this.url = url;
        this.accessToken = accessToken;
        this.cloudService = cloudService;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public InputStream getData() throws IOException {
        // The lambda cannot assign a local variable, so the stream is passed out through this
        // holder.
        final AtomicReference<InputStream> downloadedInputStream = new AtomicReference<>();
        try {
            cloudService.invokeCallWithAutoLogin(() -> {
                Response response = CloudServiceHelper.getJson(url, accessToken);
                // The size is recorded as a side effect of the download. Until getData has run it
                // stays at its default of 0, so getSize returns 0.
                size = response.body().contentLength();
                downloadedInputStream.set(response.body().byteStream());
            });
        } catch (CloudStorageException e) {
            LOGGER.error("Exception while getting file with URL - " + url, e);
            // Cloud failures are rethrown as IOException to fit the ProjectFile contract; the URL
            // is logged, but the token is not.
            throw new IOException(e);
        }

        return downloadedInputStream.get();
    }

    @Override
    public long getSize() {
        // OkHttp reports -1 when the content length is unknown, which makes this method throw
        // rather than return a size.
        if (size > -1) {
            return size;
        }
        throw new UnsupportedOperationException("Size is not available");
    }

    @Override
    public Optional<String> getMd5Hash() {
        // No hash is available for remote downloads, so callers cannot verify the content.
        return Optional.empty();
    }

    @Override
    public int hashCode() {
        // Only the name is hashed, matching equals. A null name gives 31, and otherwise the result
        // is 31 plus the hash of the name.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // URL, token and size take no part in equality, so two files with the same name but
        // different URLs are equal.
        RemoteFileToImport other = (RemoteFileToImport) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }
}
