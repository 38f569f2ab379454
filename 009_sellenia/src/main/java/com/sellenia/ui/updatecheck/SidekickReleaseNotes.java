/*
 * Wraps a parsed XHTML release-notes document and resolves three values once, at construction: the
 * newest listed version, the newest supported version and that version's download link. The
 * supported version must have a major number in the given list and list at least one protocol
 * version at or below the given maximum. Change lists and the head style are read from the same
 * document on each call.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.sitesurvey.version.Version;

import java.net.URL;
import java.util.List;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;

public class SidekickReleaseNotes {

	private final Version latestVersion;
	private final Version latestSupportedVersion;
	private final URL latesSupportedVersionUrl;
	private final Document document;
	
	public SidekickReleaseNotes(Document document, int[] supportedMajorVersions, int maxSupportedProtocolVersion)
							throws VersionNotFoundException {

		this.document = document;
		this.latestVersion = SidekickReleaseNotesParser.getLatestVersion(document);
		this.latestSupportedVersion = SidekickReleaseNotesParser.getLatestSupportedVersion(document, supportedMajorVersions, maxSupportedProtocolVersion);
		// The link is looked up for the supported version, not the newest one, so the download URL
		// and getLatestSupportedVersion always refer to the same release.
		this.latesSupportedVersionUrl = SidekickReleaseNotesParser.getLinkToVersion(document, this.latestSupportedVersion);
	}

	public Version getLatestVersion() {
		return latestVersion;
	}

	public Version getLatestSupportedVersion() {
		return latestSupportedVersion;
	}

	public List<Node> listChangesAfterTillInclusive(Version installedVersion, Version latestVersion) {
		return SidekickReleaseNotesParser.listChangesAfterTillInclusive(document, installedVersion, latestVersion);
	}

	public Element getHeadStyle() {
		return SidekickReleaseNotesParser.getHeadStyle(document);
	}
	
	public URL getLatestSupportedVersionUrl() {
		return latesSupportedVersionUrl;
	}
}
