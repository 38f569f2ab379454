package com.sellenia.ui.updatecheck;

import com.sellenia.sitesurvey.version.Version;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.ParentNode;

import org.apache.log4j.Logger;

public abstract class ReleaseNotesParser
{
    protected static final Logger LOGGER = Logger.getLogger(ReleaseNotesParser.class);
    protected static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Returns the version from the latest release note in the specified HTML document.
     *
     * @param htmlDocument the HTML document
     * @return the latest version
     */
    protected static Version getLatestVersion(Document htmlDocument)
        throws VersionNotFoundException
    {
        Nodes latestVersionNode = htmlDocument.query("/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2[1]", XHtmlFactory.CONTEXT);

        if (latestVersionNode.size() == 0)
        {
            throw(new VersionNotFoundException("Could not find latest version"));
        }

        Element versionElement = (Element) latestVersionNode.get(0);

        Matcher matcher = Version.VERSION_PATTERN.matcher(versionElement.getValue());

        if (matcher.find())
            return(Version.fromString(matcher.group(1)));

        throw(new VersionNotFoundException("Could not find latest version"));
    }

    /**
     * Returns, from the specified HTML document, all changes that have been made after the specified version.
     *
     * @param htmlDocument the HTML document
     * @param version the version
     * @return the list of the nodes representing the changes after the specified version
     */
    public static List<Node> listChangesAfter(Document htmlDocument, Version version)
    {
        if (isFound(version, htmlDocument))
        {
            return(copyOf(htmlDocument.query(
                String.format("/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2[ contains(text(), '%s') ]/preceding-sibling::*", version.getVersionNumber()),
                XHtmlFactory.CONTEXT)));
        }
        else
        {
            return(copyOf(htmlDocument.query(
                String.format("/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/*"),
                XHtmlFactory.CONTEXT)));
        }
    }

    public static List<Node> listChangesAfterTillInclusive(Document htmlDocument, Version version, Version inclusiveEnd)
    {
        if (isFound(version, htmlDocument))
        {
            List<Node> releaseNotes = listChangesAfter(htmlDocument, version);
            if (isFound(inclusiveEnd, htmlDocument))
            {
                int index = 0;
                for (int i = 0; i < releaseNotes.size(); i++)
                {
                    Node node = releaseNotes.get(i);
                    if (node.getValue().contains(inclusiveEnd.getVersionNumber()))
                    {
                        index = i;
                        break;
                    }
                }
                return releaseNotes.subList(index, releaseNotes.size());
            }
            else
            {
                return releaseNotes;
            }
        }
        else
        {
            return new ArrayList<>();
        }
    }

    public static Element getHeadStyle(Document htmlDocument)
    {
        return ((Element) htmlDocument.query(
            "xhtml:html/xhtml:head/xhtml:style",
            XHtmlFactory.CONTEXT).get(0).copy());
    }

    /**
     * Returns the version heading whose text matches the pattern and contains the given version number.
     *
     * @param htmlDocument the HTML document
     * @param version the version to look for, may be null
     * @param versionPattern the pattern the heading text must match
     * @return the heading element, or empty if not found
     */
    protected static Optional<Element> getVersionElement(Document htmlDocument, Version version, Pattern versionPattern)
    {
        if(null == version)
        {
            return Optional.empty();
        }

        Nodes elements = htmlDocument.query(
                "/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2",
                XHtmlFactory.CONTEXT);

        for(int index = 0; index < elements.size(); ++index)
        {
            Element element = (Element) elements.get(index);
            Matcher versionMatcher = versionPattern.matcher(element.getValue());

            if (versionMatcher.find() && element.getValue().contains(version.getVersionNumber()))
            {
                return Optional.of(element);
            }
        }

        return Optional.empty();
    }

    /**
     * Copies the nodes in the specified list of nodes.
     *
     * @param nodes the list of nodes
     * @return the copy of the list of nodes
     */
    private static List<Node> copyOf(Nodes nodes)
    {
        List<Node> newNodes = new ArrayList<>(nodes.size());

        for (int i = 0; i < nodes.size(); i++)
            newNodes.add(nodes.get(i).copy());
        return(newNodes);
    }

    /**
     * Returns whether a version node for the specified version is found in the specified HTML document.
     *
     * @param version the version
     * @param htmlDocument the HTML document
     * @return true if the version node is found, otherwise false
     */
    private static boolean isFound(Version version, Document htmlDocument)
    {
        return(htmlDocument.query(
            String.format("/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2[ contains(text(), '%s') ]", version.getVersionNumber()),
            XHtmlFactory.CONTEXT).size() != 0);
    }

    /**
     * Returns the sibling that directly follows the given node.
     *
     * @param currentNode the node
     * @return the next sibling, or null if there is no parent or no following sibling
     */
    protected static Node getNextSibling(Node currentNode)
    {
        ParentNode parentNode = currentNode.getParent();
        if (parentNode == null)
        {
            return (null);
        }
        
        int index = parentNode.indexOf(currentNode);

        if (index + 1 == parentNode.getChildCount())
            return (null);

        return (parentNode.getChild(index + 1));
    }
}
