/*
 * Holds one release-notes document together with the installed version. At construction it reads
 * the newest listed version, the newest version that paidUntil allows, and that version's download
 * URI. Changes and the head style element are read from the document on each call. Construction
 * fails with VersionNotFoundException when the parser finds no version headings.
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
  private final Version latestSupportedMajorVersion;

  private final Document document;
  private final Version installedVersion;
  private final URI latesSupportedVersionUrl;

  public EssReleaseNotes(Document document, Version installedVersion, OffsetDateTime paidUntil)
      throws VersionNotFoundException {
    this.document = document;
    this.installedVersion = installedVersion;

    this.latestVersion = EssReleaseNotesParser.getLatestVersion(document);
    this.latestSupportedMajorVersion =
        EssReleaseNotesParser.getLatestSupportedMajorVersionWithMaxMinorVersion(document, installedVersion, paidUntil);
    // Must follow the supported-version lookup, which it uses; the result is null when that
    // version has no heading or its link does not parse.
    this.latesSupportedVersionUrl = EssReleaseNotesParser.getLinkToVersion(document, latestSupportedMajorVersion);

  }

  public Version getLatestVersion() {
    return latestVersion;
  }

  public Version getLatestSupportedMajorVersion() {
    return latestSupportedMajorVersion;
  }

  public List<Node> listChanges() {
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
