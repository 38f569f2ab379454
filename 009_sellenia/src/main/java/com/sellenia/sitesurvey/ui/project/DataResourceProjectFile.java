/*
 * Adapts a DataResource to the ProjectFile interface, passing its name, stream and size through
 * and turning the format exception raised on stream access into an IOException, so callers handle
 * only one checked exception type.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.project.json.DataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class DataResourceProjectFile implements ProjectFile {
    private final DataResource dataResource;

    public DataResourceProjectFile(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    @Override
    public String getName() {
        // An absent name comes back as null rather than an empty Optional.
        return dataResource.getName().isPresent() ? dataResource.getName().get() : null;
    }

    @Override
    public InputStream getData() throws IOException {
        try {
            return dataResource.getResouceAsStream();
        } catch (InvalidProjectFormatException e) {
            // The original format exception is kept as the cause.
            throw new IOException(e);
        }
    }

    @Override
    public long getSize() {
        return dataResource.getSize();
    }

    @Override
    public Optional<String> getMd5Hash() {
        // No MD5 is offered, so callers always get an empty Optional and cannot verify content by
        // hash.
        return Optional.empty();
    }
}
