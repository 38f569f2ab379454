/*
 * Holds a parsed release-notes document together with values derived from it for one installed
 * version. The constructor computes the latest version, the latest supported version and its
 * download link at once, so a document without version headers fails here with
 * VersionNotFoundException. listChanges and getHeadStyle query the document again on each call.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.sitesurvey.version.Version;

import java.net.URI;
import java.time.OffsetDateTime;
import java.util.List;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;

public class EssReleaseNotes {

    private final Version latestVersion;

    private final Document document;

    private final Version installedVersion;
    
    /**
     * Null when the parser finds no valid link for the supported version.
     */
    private final URI latesSupportedVersionUrl;

    private final Version latestSupportedVersion;

    public EssReleaseNotes(Document document, Version installedVersion, OffsetDateTime createdAt) throws VersionNotFoundException {
        this.document = document;
        this.installedVersion = installedVersion;
        this.latestVersion = EssReleaseNotesParser.getLatestVersion(document);
        this.latestSupportedVersion = EssReleaseNotesParser.getLatestSupportedVersion(document, installedVersion, createdAt);
        this.latesSupportedVersionUrl = EssReleaseNotesParser.getLinkToVersion(document, latestSupportedVersion);
    }
    
    public Version getLatestVersion() {
        return latestVersion;
    }
    
    public Version getLatestSupportedVersion() {
        return latestSupportedVersion;
    }

    public List<Node> listChanges() {
        // Lists only the changes after the installed version, not after the latest supported one.
        return listChangesAfter(installedVersion);
    }

    private List<Node> listChangesAfter(Version version) {
        return EssReleaseNotesParser.listChangesAfter(document, version);
    }

    public Element getHeadStyle() {
        return EssReleaseNotesParser.getHeadStyle(document);
    }
    
    public URI getLatestSupportedVersionUrl() {
        return latesSupportedVersionUrl;
    }

}
