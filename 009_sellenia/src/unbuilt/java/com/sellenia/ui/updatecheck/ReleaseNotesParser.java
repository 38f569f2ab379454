/*
 * Reads versions and change entries from an XHTML release-notes document. In it, a div with id
 * changes holds h2 version headings, newest first, and each heading is followed by its change
 * nodes. Every query is XPath, using the xhtml prefix bound by XHtmlFactory.CONTEXT. The change
 * lists and the style element returned are detached copies, so callers can insert them into
 * another document.
 */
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ReleaseNotesParser {
  protected static final Logger LOGGER = LoggerFactory.getLogger(ReleaseNotesParser.class);
  protected static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

  /**
   * Takes the first h2 under changes as the newest version and parses group 1 of VERSION_PATTERN
   * from its text. Throws if there is no such heading or the pattern does not match.
   */
  protected static Version getLatestVersion(Document document)
                  throws VersionNotFoundException {
          Nodes latestVersionNodes = document.query(
                  "/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2[1]",
                  XHtmlFactory.CONTEXT);
          if (latestVersionNodes.size() == 0) {
              throw new VersionNotFoundException("Could not find latest version");
          }

          Element latestVersionElement = (Element) latestVersionNodes.get(0);
          Matcher matcher = Version.VERSION_PATTERN.matcher(latestVersionElement.getValue());
          if (matcher.find()) {
            return Version.fromString(matcher.group(1));
          }
          else {
            throw new VersionNotFoundException("Could not find latest version");
          }
   }

   public static List<Node> listChangesAfter(Document document, Version targetVersion) {
          String xpathQuery = "/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/*";
          // If no heading contains the target number, every child of changes is returned.
          if (isFound(targetVersion, document)) {
               // preceding-sibling returns the headings and entries above the target heading in
               // document order. For example, with headings 3.0, 2.1 and 2.0 and a target of 2.0,
               // it returns the 3.0 and 2.1 sections.
               xpathQuery = String.format(
                   "/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']" +
                            "/xhtml:h2[ contains(text(), '%s') ]" +
                            "/preceding-sibling::*", targetVersion.getVersionNumber());
          }

          Nodes nodes = document.query(xpathQuery, XHtmlFactory.CONTEXT);
          return copyOf(nodes);
   }

   /**
    * Returns the changes newer than targetVersion, trimmed to start at the first node whose text
    * contains inclusiveTargetVersion. The result is empty when targetVersion has no heading.
    */
   public static List<Node> listChangesAfterTillInclusive(Document document, Version targetVersion, Version inclusiveTargetVersion) {
          if (isFound(targetVersion, document)) {
              final List<Node> changesAfter = listChangesAfter(document, targetVersion);
              if (isFound(inclusiveTargetVersion, document)) {
                   // Stays 0 when no node contains the inclusive version, so the whole list is
                   // returned.
                   int fromIndex = 0;
                   for (int i = 0; i < changesAfter.size(); i++) {
                     Node node = changesAfter.get(i);
                     if (node.getValue().contains(inclusiveTargetVersion.getVersionNumber())) {
                       fromIndex = i;
                       break;
                     }
                   }
                   // A view backed by the copied list, which no other code holds.
                   return changesAfter.subList(fromIndex, changesAfter.size());
              } else {
                  return changesAfter;
              }
          } else {
              return new ArrayList<>();
          }
   }

   public static Element getHeadStyle(Document document) {
          // Relative path evaluated from the document node; get(0) throws if the head has no style
          // element.
          return (Element) document.query("xhtml:html/xhtml:head/xhtml:style", XHtmlFactory.CONTEXT)
                  .get(0)
                  .copy();
   }

   /**
    * Returns the first h2 whose text both matches pattern and contains the version number; the
    * result is empty for a null version or when no heading matches.
    */
   protected static Optional<Element> getVersionElement(Document document, Version version, Pattern pattern) {
          if (version != null) {
            Nodes potentialVersions = document.query(
                    "/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2",
                    XHtmlFactory.CONTEXT);

            for (int i = 0; i < potentialVersions.size(); i++) {
              Element potentialVersionElement = (Element) potentialVersions.get(i);
              Matcher matcher = pattern.matcher(potentialVersionElement.getValue());
              if (matcher.find() && potentialVersionElement.getValue().contains(version.getVersionNumber())) {
                 return Optional.of(potentialVersionElement);
              }
            }
          }
          return Optional.empty();
    }

   private static List<Node> copyOf(Nodes nodes) {
          final List<Node> result = new ArrayList<>(nodes.size());
          for (int i = 0; i < nodes.size(); i++) {
            result.add(nodes.get(i).copy());
          }
          return result;
   }

   /**
    * Substring test, so a heading counts as found if its text contains the version number
    * anywhere.
    */
   private static boolean isFound(Version version, Document document) {
          return document.query(String.format("/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']" +
                  "/xhtml:h2[ contains(text(), '%s') ]", version.getVersionNumber()), XHtmlFactory.CONTEXT).size() != 0;
   }

   /**
    * Returns the node's next sibling, or null when the node has no parent or is its parent's last
    * child.
    */
   protected static Node getNextSibling(Node node) {
          ParentNode parent = node.getParent();
          if (parent == null) return null;
          int i = parent.indexOf(node);
          if (i + 1 == parent.getChildCount()) return null;
          return parent.getChild(i + 1);
   }
}
