/*
 * Reads version information out of an XHTML release-notes document laid out as a div with id
 * changes holding h2 version headers. After each header come a date in dd/MM/yyyy, then a Windows
 * download link, then a macOS download link, with whitespace-only siblings skipped in between.
 * getLatestSupportedVersion walks the headers by date. getLinkToVersion walks the siblings of one
 * version's header to pick the link for the running OS.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.version.Version;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;
import java.util.regex.Matcher;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EssReleaseNotesParser extends ReleaseNotesParser {
    
    private static final Logger LOG = LoggerFactory.getLogger(EssReleaseNotesParser.class);

    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Returns the version of the first header, in document order, dated on or before createdAt;
     * this is the newest supported version only if headers run newest first. Header dates become
     * midnight UTC, so a release dated on the same UTC day as createdAt qualifies. If no header
     * qualifies the result is null, and a date that fails to parse anywhere makes the result
     * installedVersion.
     */
    public static Version getLatestSupportedVersion(Document document, Version installedVersion, OffsetDateTime createdAt)
            throws VersionNotFoundException {
        
        Version latestSupportedVersion = null;

        // version headers in the list of changes
        Nodes changes = document.query("/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2", XHtmlFactory.CONTEXT);
        if (changes.size() == 0) {
            throw new VersionNotFoundException("Could not find latest version");
        }

        try {
            
            for (int i = 0; i < changes.size(); i++) {
                Element firstHeader = (Element) changes.get(i);
    
                Node versionDateNode = getNextSibling(firstHeader);
    
                // skip whitespace
                while (versionDateNode.getValue().trim().isEmpty()) {
                    versionDateNode = getNextSibling(versionDateNode);
                }
    
                String dateString = versionDateNode.getValue();
                OffsetDateTime versionCreatedAt = OffsetDateTime.of(
                    LocalDate.parse(dateString, DATE_FORMAT), LocalTime.MIN, ZoneOffset.UTC);
    
                if (!versionCreatedAt.isAfter(createdAt) || versionCreatedAt.equals(createdAt)) {
                    //get version number
                    Matcher matcher = Version.VERSION_PATTERN.matcher(firstHeader.getValue());
                    // A qualifying header without a version number is passed over, and the scan
                    // moves on.
                    if (matcher.find()) {
                        return Version.fromString(matcher.group(1));
                    }
                }
            }

        } catch (DateTimeParseException e) {
            // fall back to the installed version if a date can't be parsed
            latestSupportedVersion = installedVersion;
        }
        
        return latestSupportedVersion;
    }
    
    /**
     * Returns null when the version has no header or its link is not a valid URI. Any OS other
     * than Windows or macOS throws UnsupportedOperationException, which is not caught here.
     */
    public static URI getLinkToVersion(Document document, Version version) {
        
        URI uri = null;
        
        Optional<Node> versionNode = getVersionElement(document, version, Version.VERSION_PATTERN);
        
        if (versionNode.isPresent()) {
            try {
                Node versionDateNode = getNextSibling(versionNode.get());   
                
                // skip whitespace
                while (versionDateNode.getValue().trim().isEmpty()) {
                    versionDateNode = getNextSibling(versionDateNode);
                }
                
                // Each step starts from the node found before it, so the order date, Windows link,
                // macOS link is fixed.
                Node windowsLinkNode = getNextSibling(versionDateNode);
                
                // skip whitespace
                while (windowsLinkNode.getValue().trim().isEmpty()) {
                    windowsLinkNode = getNextSibling(windowsLinkNode);
                }
                
                Node macLinkNode = getNextSibling(windowsLinkNode);
                
                // skip whitespace
                while (macLinkNode.getValue().trim().isEmpty()) {
                    macLinkNode = getNextSibling(macLinkNode);
                }
                
                if(OS.isWindows()) {
                    uri = new URI(windowsLinkNode.getValue());
                } else if(OS.isMacOS()) {
                    uri = new URI(macLinkNode.getValue());
                } else {
                    LOG.error("Downloading ESS is not supported for " + OS.get().name());
                    throw new UnsupportedOperationException("Downloading ESS is not supported for " + OS.get().name());
                }
                
            } catch (URISyntaxException e) {
                LOG.error("Unable to parse link");
                uri = null;
            }
        }
        
        return uri;
    }

}
