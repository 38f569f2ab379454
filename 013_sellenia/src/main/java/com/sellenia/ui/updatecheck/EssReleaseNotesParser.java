/*
 * Reads an XHTML release feed in which a changes div holds h2 version headings. Each heading is
 * followed by sibling nodes carrying the release date as dd/MM/yyyy and then download links,
 * Windows before macOS. Every walk along siblings skips nodes whose text is blank, such as
 * whitespace between elements. The supported-version lookup scans headings in document order for
 * the first one released on or before paidUntil, then returns the first heading that shares its
 * minor-version match. getLinkToVersion reads the links that follow a given version's date.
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

import org.apache.log4j.Logger;

/**
 * Extracts data from release notes.
 */
public class EssReleaseNotesParser extends ReleaseNotesParser {
  private static final Logger LOG = Logger.getLogger(EssReleaseNotesParser.class);
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

  /**
   * Returns null when no heading dated on or before paidUntil matches VERSION_PATTERN.
   */
  private static Version getLatestSupportedVersionSince(Document document, Version installedVersion, OffsetDateTime paidUntil) throws VersionNotFoundException {

    Nodes nodes = document.query(
        "/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2",
        XHtmlFactory.CONTEXT);
    if (nodes.size() == 0) {
      throw new VersionNotFoundException("Could not find latest version");
    }
    Version latestVersionOnReleaseFeed = null;
    // The try spans the whole loop, so an unparseable date on any heading reached ends the scan
    // with installedVersion instead of skipping that heading.
    try {
      for (int i = 0; i < nodes.size(); i++) {
        // Release date follows the version heading
        Node element = getNextSibling((Element)nodes.get(i));

        while (element.getValue().trim().isEmpty()) {
          element = getNextSibling(element);
        }

        // Each release counts as ending at the last instant of its day in UTC, so a paidUntil
        // earlier on that same day still marks the release as later and skips it.
        OffsetDateTime versionReleaseDate = LocalDate.parse(element.getValue(), DATE_FORMAT)
                .atTime(LocalTime.MAX).atOffset(ZoneOffset.UTC);

        if (versionReleaseDate.isAfter(paidUntil) && !versionReleaseDate.equals(paidUntil)) {
          continue;
        }

        // Group 1 of VERSION_PATTERN is the version text; a qualifying heading with no match falls
        // through to the next heading.
        Matcher m = Version.VERSION_PATTERN.matcher(nodes.get(i).getValue());
        if (m.find()) {
          String versionString = m.group(1);
          return Version.fromString(versionString);
        }
      }
    } catch (DateTimeParseException e) {
      // If failing to parse the date, fall back to the installed version
      return installedVersion;
    }
    return latestVersionOnReleaseFeed;
  }

  public static Version getLatestSupportedMajorVersionWithMaxMinorVersion(Document document, Version installedVersion,
                                                                          OffsetDateTime paidUntil) throws VersionNotFoundException {
    Version latestSupportedVersion = getLatestSupportedVersionSince(document, installedVersion, paidUntil);
    // group(0) below is the whole text MINOR_VERSION_PATTERN matches in the supported version;
    // without a match the installed version is returned.
    Matcher m = Version.MINOR_VERSION_PATTERN.matcher(latestSupportedVersion.getVersionNumber());

    if(m.find()) {
      String maxMinorVersion = m.group(0);

      Nodes nodes = document.query(
              "/xhtml:html/xhtml:body/xhtml:div[@id = 'changes']/xhtml:h2",
              XHtmlFactory.CONTEXT);
      if (nodes.size() == 0) {
        throw new VersionNotFoundException("Could not find latest version");
      }
      String latestVersion = null;
      // Release dates are not checked here, so the first heading in document order with the same
      // minor match wins, even one dated after paidUntil.
      for (int i = 0; i < nodes.size(); i++) {
        // Get version
        Element versionHeading = (Element) nodes.get(i);
        Matcher mm = Version.MINOR_VERSION_PATTERN.matcher(versionHeading.getValue());
        if (mm.find()) {
          String minorVersion = mm.group(0);
          if (maxMinorVersion.equals(minorVersion)) {
            Matcher m_v = Version.VERSION_PATTERN.matcher(versionHeading.getValue());
            if (m_v.find()) {
              latestVersion = m_v.group(1);
              break;
            }
          }
        }
      }
      return Version.fromString(latestVersion);
    } else
      return installedVersion;
  }

  /**
   * Unlike the newer methods, this one queries h2 headings in any body div, compares plain dates,
   * and takes the link as the first non-blank sibling after the date; parse errors are logged and
   * give null, and so does a feed with no qualifying heading.
   */
  @Deprecated
  public static URI getLinkToLatestSupportedVersionSince(Document document, String installedVersion, LocalDate paidUntil) throws VersionNotFoundException {

    Nodes nodes = document.query(
        "/xhtml:html/xhtml:body/xhtml:div/xhtml:h2",
        XHtmlFactory.CONTEXT);
    if (nodes.size() == 0) {
      throw new VersionNotFoundException("Could not find latest version");
    }

    try {
      for (int i = 0; i < nodes.size(); i++) {
        // Release date follows the version heading
        Element versionHeading = (Element)nodes.get(i);

        Node element = getNextSibling(versionHeading);

        while (element.getValue().trim().isEmpty()) {
          element = getNextSibling(element);
        }

        LocalDate versionReleaseDate = LocalDate.parse(element.getValue(), DATE_FORMAT);

        if (versionReleaseDate.isAfter(paidUntil) && !versionReleaseDate.equals(paidUntil)) {
          continue;
        }

        // The link follows the release date
        element = getNextSibling(element);

        while (element.getValue().trim().isEmpty()) {
          element = getNextSibling(element);
        }

        return new URI(element.getValue());
      }
    } catch (DateTimeParseException | URISyntaxException e) {
      LOG.error("Unable to parse version and release date");
      return null;
    }
    return null;
  }

  public static URI getLinkToVersion(Document document, Version version) {
    URI link = null;
    // Empty when no heading matches the version, which leaves link null.
    Optional<Element> versionElement = getVersionElement(document, version, Version.VERSION_PATTERN);
    if (versionElement.isPresent()) {
      try {
        Node element = getNextSibling(versionElement.get());

        while (element.getValue().trim().isEmpty()) {
          element = getNextSibling(element);
        }

        element = getNextSibling(element); // Windows link Element

        while (element.getValue().trim().isEmpty()) {
          element = getNextSibling(element);
        }

        Node macOSElement = getNextSibling(element); // macOS link element

        while (macOSElement.getValue().trim().isEmpty()) {
          macOSElement = getNextSibling(macOSElement);
        }

        // Windows and macOS each pick their own link; any other OS throws
        // UnsupportedOperationException, which is not caught here and reaches the caller.
        if (OS.isWindows()) {
          link = new URI(element.getValue());
        } else if (OS.isMacOS()) {
          link = new URI(macOSElement.getValue());
        } else {
          String message = "Downloading ESS is not supported for " + OS.get().name();
          LOG.error(message);
          throw new UnsupportedOperationException(message);
        }

      } catch (URISyntaxException e) {
        // A malformed link gives null instead of an exception.
        LOG.error("Unable to parse link");
        link = null;
      }
    }
    return link;
  }

}
