/*
 * Pairs a Version with a URI. Both are set once in the constructor, with no null check, and are
 * only read afterwards.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.version.Version;

import java.net.URI;

/**
 * Represents a version and it's URI
 */
public class VersionUri {
    private final Version version;
    private final URI uri;

    public VersionUri(Version version, URI uri) {
        this.version = version;
        this.uri = uri;
    }

    public Version getVersion() {
        return version;
    }

    public URI getUri() {
        return uri;
    }
}
