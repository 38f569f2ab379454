package com.sellenia.ui.updatecheck;

import com.sellenia.sitesurvey.version.Version;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SidekickReleaseNotesParser extends ReleaseNotesParser {

	private static final Logger LOGGER = LoggerFactory.getLogger(SidekickReleaseNotesParser.class);

	private static final Pattern VERSION_PATTERN = Pattern.compile("Version (\\d{1,3}.\\d{1,3}.\\d{1,3})");
	private static final String PROTOCOL_VERSIONS_SEPARATOR = ",";

	public static Version getLatestSupportedVersion(Document document, int[] majorVersions, int maxProtocolToSupport)
											throws VersionNotFoundException {
		Nodes allHeaders = document.query(
				"/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2", XHtmlFactory.CONTEXT);
		if (allHeaders.size() == 0) {
			throw new VersionNotFoundException("Could not find latest version");
		}
		for (int i = 0; i < allHeaders.size(); ++i) {
			Element header = (Element)allHeaders.get(i);

			Matcher matcher = VERSION_PATTERN.matcher(header.getValue());
			if (matcher.find()) {
				int version = Integer.parseInt(Version.fromString(matcher.group(1)).getMajorVersionNumber());
				boolean match = false;
				for(int supportedVersion : majorVersions) {
					if(version == supportedVersion) {
						match = true;
						break;
					}
				}
				// if we have no match we continue.
				if(!match) {
					continue;
				}
				// now we get the version and info about the supported protocol versions.
				Node supportedVersionsNode = getNextSibling(header);
				// we need to skip the whitespace
				while(supportedVersionsNode.getValue().trim().isEmpty()) {
					supportedVersionsNode = getNextSibling(supportedVersionsNode);
				}
				// the protocols are actually the next node after the whitespace.
				supportedVersionsNode = getNextSibling(supportedVersionsNode);
				// we need to skip the whitespace
				while(supportedVersionsNode.getValue().trim().isEmpty()) {
					supportedVersionsNode = getNextSibling(supportedVersionsNode);
				}
				if (supportedVersionsNode == null || supportedVersionsNode.getValue() == null) {
					continue;
				}
				// we have available protocol versions, check if we support any of those versions.
				String[] supportedVersions = supportedVersionsNode.getValue().split(PROTOCOL_VERSIONS_SEPARATOR);
				boolean supported = false;
				for (String supportedVersion : supportedVersions) {
					if (Integer.valueOf(Version.fromString(supportedVersion).getMajorVersionNumber()) <= maxProtocolToSupport) {
						supported = true;
						break;
					}
				}
				
				// only return if supported
				if(supported) {
					return Version.fromString(matcher.group(1));
				}
			}
		}
		return null;
	}

	public static URL getLinkToVersion(Document document, Version version) {
		URL url = null;
		Optional<Node> versionElement = getVersionElement(document, version, VERSION_PATTERN);
		if(versionElement.isPresent()) {
			try {
				// first child is the supported versions header
				Node supportedVersionsNode = getNextSibling(versionElement.get());
				// we need to skip the whitespace
				while(supportedVersionsNode.getValue().trim().isEmpty()) {
					supportedVersionsNode = getNextSibling(supportedVersionsNode);
				}
				
				//second child is the version number
				Node supportedVersionsNumberNode = getNextSibling(supportedVersionsNode);
				// we need to skip the whitespace
				while(supportedVersionsNumberNode.getValue().trim().isEmpty()) {
					supportedVersionsNumberNode = getNextSibling(supportedVersionsNumberNode);
				}
				
				// third child is the criticality flag
				Node criticalityNode = getNextSibling(supportedVersionsNumberNode);
				// we need to skip the whitespace
				while(criticalityNode.getValue().trim().isEmpty()) {
					criticalityNode = getNextSibling(criticalityNode);
				}

				// fourth child is the link
				Node linkNode = getNextSibling(criticalityNode);
				// we need to skip the whitespace
				while(linkNode.getValue().trim().isEmpty()) {
					linkNode = getNextSibling(linkNode);
				}
				
				url = new URL(linkNode.getValue());
			} catch (MalformedURLException e) {
				LOGGER.error("Unable to parse link");
				url = null;
			}
		}
		
		return url;
	}


	public static boolean isCriticalVersion(Document document, Version version) {
		boolean critical = false;
		Optional<Node> versionElement = getVersionElement(document, version, VERSION_PATTERN);
		if(versionElement.isPresent()) {
			// first child is the supported versions header
			Node supportedVersionsNode = getNextSibling(versionElement.get());
			// we need to skip the whitespace
			while(supportedVersionsNode.getValue().trim().isEmpty()) {
				supportedVersionsNode = getNextSibling(supportedVersionsNode);
			}
			
			//second child is the version number
			Node supportedVersionsNumberNode = getNextSibling(supportedVersionsNode);
			// we need to skip the whitespace
			while(supportedVersionsNumberNode.getValue().trim().isEmpty()) {
				supportedVersionsNumberNode = getNextSibling(supportedVersionsNumberNode);
			}
			
			// third child is the criticality flag
			Node criticalityNode = getNextSibling(supportedVersionsNumberNode);
			// we need to skip the whitespace
			while(criticalityNode.getValue().trim().isEmpty()) {
				criticalityNode = getNextSibling(criticalityNode);
			}
			
			critical = Boolean.parseBoolean( criticalityNode.getValue());
		}
		return critical;
	}
}
