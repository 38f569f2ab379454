/*
 * Turns HTML pages from the server into lists of key/name Entry pairs. Each page is parsed
 * leniently by TagSoup through XOM into an XHTML document, then queried with XPath. Sites come
 * from the option elements of a select, while buildings and floors come from the first script
 * block, where keys and names are appended to two arrays line by line and then paired by index.
 * Parsing, validity and I/O failures give an empty list rather than an exception; parseSites also
 * throws PermissionDeniedException for a refusal page.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.commons.iterator.Elements;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.ValidityException;
import nu.xom.XPathContext;

import org.ccil.cowan.tagsoup.Parser;

/**
 * WCS pages store lists of sites, buildings and floors as JavaScript arrays.
 * This parser extracts arrays members from the arbitrary (simplified for specific purposes)
 * JavaScript code.
 * <p/>
 * In particular it processes simple assignments like:
 * <ul>
 * <li><code>keys[keys.length] = "462073197";</code>
 * <li><code>names[names.length] = "All Buildings";</code>
 * </ul>
 */
public class ScraperParser {
    /**
     * Binds the prefix "n" to the XHTML namespace; every XPath query here puts that prefix on each
     * element name.
     */
    private static final XPathContext HTML_NAMESPACE = new XPathContext("n", "http://www.w3.org/1999/xhtml");
    /**
     * matches() requires the whole trimmed line to fit, and group 1 is the quoted text, e.g.
     * names[names.length] = "Floor 2"; yields Floor 2.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("names\\[names.length\\] = \"(.+)\";");
    private static final Pattern KEY_PATTERN = Pattern.compile("keys\\[keys.length\\] = \"(.+)\";");

    public static List<Entry> parseSites(InputStream in) {
        final List<Entry> sites = new ArrayList<Entry>();
        try {
            final Builder builder = new Builder(new Parser());
            final Document doc = builder.build(in);
            // A head script whose text contains 'Permission Denied' marks a refusal page, which is
            // reported as an exception and not as an empty list.
            if (doc.query("//n:head/n:script[contains(.,'Permission Denied')]", HTML_NAMESPACE).size() != 0) {
                throw new PermissionDeniedException();
            }
            // Options whose value is -1 are skipped; each other option gives an Entry with the
            // value attribute as key and the option text as name.
            final Nodes options = doc.query("//n:select[@name='campusId']/n:option[@value!='-1']", HTML_NAMESPACE);
            for (int i = 0; i < options.size(); ++i) {
                final Element source = (Element)options.get(i);
                sites.add(new Entry(source.getAttributeValue("value"), source.getValue()));
            }
            return sites;
        } catch (ValidityException e) {
            return Collections.emptyList();
        } catch (ParsingException e) {
            return Collections.emptyList();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    public static List<Entry> parseBuildings(InputStream in) {
        try {
            final List<Entry> all = parseEntries(in);
            final List<Entry> result = new ArrayList<Entry>();
            for (int i = 0; i < all.size(); ++i) {
                final Entry entry = all.get(i);
                // Buildings are the entries after an "All Buildings" marker, up to an "All Outdoor
                // Areas" marker; e.g. [All Buildings, A, B, All Outdoor Areas, X] gives [A, B].
                // Each marker found starts its own run.
                if (entry.key.equals("All Buildings") && entry.name.equals("All Buildings")) {
                    // A marker in last place has nothing after it, so it is skipped.
                    if (i == all.size() - 1) continue;
                    for (Entry building : Elements.of(all.listIterator(i + 1))) {
                        if (building.key.equals("All Outdoor Areas") && building.name.equals("All Outdoor Areas")) break;
                        result.add(building);
                    }
                }
            }
            return result;
        } catch (ValidityException e) {
            return Collections.emptyList();
        } catch (ParsingException e) {
            return Collections.emptyList();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    public static List<Entry> parseFloors(InputStream in) {
        try {
            final List<Entry> result = new ArrayList<Entry>();
            final List<Entry> all = parseEntries(in);
            for (int i = 0; i < all.size(); ++i) {
                final Entry entry = all.get(i);
                // Floors are every entry after an "All Floors" marker up to the end of the list,
                // e.g. [All Floors, 1, 2] gives [1, 2].
                if (entry.key.equals("All Floors") && entry.name.equals("All Floors")) {
                    if (i == all.size() - 1) continue;
                    for (Entry floor : Elements.of(all.listIterator(i + 1))) {
                        result.add(floor);
                    }
                }
            }
            return result;
        } catch (ValidityException e) {
            return Collections.emptyList();
        } catch (ParsingException e) {
            return Collections.emptyList();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private static List<Entry> parseEntries(InputStream inputStream) throws ParsingException, ValidityException, IOException {
        final Builder builder = new Builder(new Parser());
        final Document document = builder.build(inputStream);
        // Only the first script element is read, split on newlines and trimmed line by line, so an
        // assignment spread over two lines or sharing a line with another is not matched.
        final String value = document.query("//n:script", HTML_NAMESPACE).get(0).getValue();
        final String[] lines = value.split("\n");
        final List<String> keys = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        for (String l : lines) {
            l = l.trim();
            final Matcher keyMatcher = KEY_PATTERN.matcher(l);
            if (keyMatcher.matches()) {
                keys.add(keyMatcher.group(1));
            }
            final Matcher nameMatcher = NAME_PATTERN.matcher(l);
            if (nameMatcher.matches()) {
                names.add(nameMatcher.group(1));
            }
        }

        // Keys and names are paired by position, so unequal counts would misalign them; the whole
        // page then yields an empty list.
        if (keys.size() != names.size()) {
            return Collections.emptyList();
        }
        List<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < keys.size(); ++i) {
            entries.add(new Entry(keys.get(i), names.get(i)));
        }
        return entries;
    }
}
