package com.sellenia.sitesurvey.project.json;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Optional;

/**
 * Data held in memory (a track or mapping data the program made) that a project writes as a component.
 * The bytes are not copied; the caller must not change them afterwards.
 */
public class InMemoryDataResource implements DataResource {

    private final byte[] data;
    private final Optional<String> name;

    public InMemoryDataResource(byte[] data, Optional<String> name) {
        this.data = data == null ? new byte[0] : data;
        this.name = name == null ? Optional.empty() : name;
    }

    @Override
    public InputStream getResouceAsStream() {
        return new ByteArrayInputStream(data);
    }

    @Override
    public Optional<String> getName() {
        return name;
    }

    @Override
    public long getSize() {
        return data.length;
    }
}
