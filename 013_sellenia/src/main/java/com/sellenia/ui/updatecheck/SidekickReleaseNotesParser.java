/*
 * Reads Sidekick firmware release notes from an XHTML document whose changes div holds h2 version
 * headings, each followed by sibling elements that are read by position. Heading text is matched
 * against a "Version x.y.z" pattern. The fields after a heading are reached by stepping through
 * following siblings and skipping whitespace-only nodes, so a field's position after its heading
 * decides what it is read as: the second non-blank sibling holds protocol versions, the third a
 * critical flag, and the fourth a download link.
 */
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

import org.apache.log4j.Logger;

public class SidekickReleaseNotesParser extends ReleaseNotesParser
{
    private static final Logger LOGGER = Logger.getLogger(SidekickReleaseNotesParser.class);
    /**
     * Group 1 captures the version text; for example, "Version 2.10.3" gives "2.10.3".
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("Version (\\d{1,3}.\\d{1,3}.\\d{1,3})");
    private static final String PROTOCOL_VERSIONS_SEPARATOR = ",";

    /**
     * Returns the version of latest supported firmware in the specified HTML document.
     *
     * @param htmlDocument the HTML document
     * @return the version of requested firmware, or null if no listed version is supported
     * @throws VersionNotFoundException if the given htmlDocument contains no version headings
     */
    public static Version getLatestSupportedVersion(Document htmlDocument, int[] protocolVersions, int currentProtocolVersion)
        throws VersionNotFoundException
    {
        // Stays null when no heading passes both checks, and that null is then returned.
        Version requestedVersion = null;

        Nodes versionNodes = htmlDocument.query(
                "/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2",
                XHtmlFactory.CONTEXT);

        if (versionNodes.size() == 0)
        {
            throw(new VersionNotFoundException("Could not find latest version"));
        }

        // Headings are scanned in document order and the first acceptable one is returned, so the
        // earliest match in the document wins.
        for (int i = 0; i < versionNodes.size(); i++)
        {
            Element versionNode = (Element) versionNodes.get(i);

            Matcher matcher = VERSION_PATTERN.matcher(versionNode.getValue());

            if (matcher.find())
            {
                Version version = Version.fromString(matcher.group(1));
                // The firmware's major number is compared with the supported protocol majors; for
                // example, firmware 3.1.0 with protocolVersions {2,3} passes.
                int major = Integer.parseInt(version.getMajorVersionNumber());

                boolean requestedVersionFound = false;
                for (int j = 0; j < protocolVersions.length; j++)
                {
                    if (major == protocolVersions[j])
                    {
                        requestedVersionFound = true;
                        break;
                    }
                }

                if (requestedVersionFound)
                {
                    // Skips the first non-blank sibling after the heading and stops on the second,
                    // which holds the comma-separated protocol version list.
                    Node lastNodeOfVerNode = getNextSibling(versionNode);
                    while (lastNodeOfVerNode.getValue().trim().isEmpty())
                    {
                        lastNodeOfVerNode = getNextSibling(lastNodeOfVerNode);
                    }
                    lastNodeOfVerNode = getNextSibling(lastNodeOfVerNode);
                    while (lastNodeOfVerNode.getValue().trim().isEmpty())
                    {
                        lastNodeOfVerNode = getNextSibling(lastNodeOfVerNode);
                    }

                    if (lastNodeOfVerNode != null && lastNodeOfVerNode.getValue() != null)
                    {
                        String protocolVersionList = lastNodeOfVerNode.getValue();
                        // Each entry is parsed as a version and only its major number is compared;
                        // for "1.0.0,2.0.0" with currentProtocolVersion 1, the first entry already
                        // satisfies <=, so the heading's version is returned.
                        String[] v = protocolVersionList.split(PROTOCOL_VERSIONS_SEPARATOR);
                        for (String version1 : v)
                        {
                            Integer protocolVersionToCompare = Integer.valueOf(Version.fromString(version1).getMajorVersionNumber());

                            if (protocolVersionToCompare <= currentProtocolVersion)
                            {
                                // Parses the heading's match again, giving the same value as
                                // version above.
                                return Version.fromString(matcher.group(1));
                            }
                        }
                    }
                }
            }
        }

        return requestedVersion;
    }

    /**
     * Returns the download link for the specified version.
     *
     * @param htmlDocument the HTML document
     * @param version the version whose link is to be found
     * @return the link for the specified version, if found, otherwise null.
     */
    public static URL getLinkToVersion(Document htmlDocument, Version version)
    {
        URL downloadLink = null;

        // Finds the heading that matches the pattern and contains the version's number; a null
        // version gives an empty result and so a null link.
        Optional<Element> element = getVersionElement(htmlDocument, version, VERSION_PATTERN);

        if (element.isPresent())
        {
            try
            {
                // The link is the fourth non-blank sibling after the heading, coming after the
                // protocol list and the critical flag.
                Node linkNode = getNextSibling(element.get());

                while (linkNode.getValue().trim().isEmpty())
                    linkNode = getNextSibling(linkNode);
                linkNode = getNextSibling(linkNode);
                while (linkNode.getValue().trim().isEmpty())
                    linkNode = getNextSibling(linkNode);

                linkNode = getNextSibling(linkNode);
                while (linkNode.getValue().trim().isEmpty())
                    linkNode = getNextSibling(linkNode);

                linkNode = getNextSibling(linkNode);
                while (linkNode.getValue().trim().isEmpty())
                    linkNode = getNextSibling(linkNode);

                // The node's whole text must be an absolute URL; a malformed one is logged and
                // null is returned.
                downloadLink = new URL(linkNode.getValue());
            }
            catch(MalformedURLException exception)
            {
                LOGGER.error("Unable to parse link");
            }
        }

        return downloadLink;
    }

    public static boolean isCriticalVersion(Document htmlDocument, Version version)
    {
        // Stays false when no heading matches the version.
        boolean isCriticalVersion = false;

        Optional<Element> element = getVersionElement(htmlDocument, version, VERSION_PATTERN);

        if (element.isPresent())
        {
            // Walks to the third non-blank sibling after the heading, which sits between the
            // protocol list and the download link.
            Node criticalVersionNode = getNextSibling(element.get());

            while (criticalVersionNode.getValue().trim().isEmpty())
            {
                criticalVersionNode = getNextSibling(criticalVersionNode);
            }

            criticalVersionNode = getNextSibling(criticalVersionNode);
            while (criticalVersionNode.getValue().trim().isEmpty())
            {
                criticalVersionNode = getNextSibling(criticalVersionNode);
            }

            criticalVersionNode = getNextSibling(criticalVersionNode);
            while (criticalVersionNode.getValue().trim().isEmpty())
            {
                criticalVersionNode = getNextSibling(criticalVersionNode);
            }

            // parseBoolean accepts only "true", ignoring case, so any other text, including text
            // with surrounding spaces, gives false.
            isCriticalVersion = Boolean.parseBoolean(criticalVersionNode.getValue());
        }

        return isCriticalVersion;
    }

}
