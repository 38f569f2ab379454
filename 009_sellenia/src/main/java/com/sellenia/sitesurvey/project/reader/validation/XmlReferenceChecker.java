/*
 * Verifies cross-references in a parsed XOM document. Each property maps an XPath query that
 * selects referring attributes to a query that selects the attributes they must point at. For
 * every pair, the attribute values found by both queries are compared without regard to case. The
 * first pair with an unmatched referring value stops the check with a BrokenReferenceException.
 */
package com.sellenia.sitesurvey.project.reader.validation;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;

public class XmlReferenceChecker {
    private final Properties references;

    public XmlReferenceChecker(Properties references) {
        this.references = references;
    }

    public void check(Document xml) throws BrokenReferenceException {
        Element root = xml.getRootElement();

        for (Enumeration e = references.propertyNames(); e.hasMoreElements();) {
            String referrer = (String) e.nextElement();
            checkReference(root, referrer, references.getProperty(referrer));
        }
    }

    private void checkReference(Element root, String referrer, String referred) throws BrokenReferenceException {
        Set referrerItems = fetchItems(root, referrer);
        Set referredItems = fetchItems(root, referred);

        // Fails when any referrer value is absent from the referred values. removeAll leaves only
        // the missing ones, and whichever one the HashSet iterator yields first is the one
        // reported.
        if (!referredItems.containsAll(referrerItems)) {
            referrerItems.removeAll(referredItems);
            String missingElement = (String) referrerItems.iterator().next();
            throw new BrokenReferenceException(referrer, referred, missingElement);
        }
    }

    private Set<String> fetchItems(Element root, String query) {
        Nodes n = root.query(query);

        Set items = new HashSet();
        // Only attribute nodes contribute values, and elements or text matched by the query are
        // skipped. Values are lowercased, so "AP1" and "ap1" count as equal.
        for (int ii = 0; ii < n.size(); ii++ ) {
            nu.xom.Node node = n.get(ii);
            if (node instanceof Attribute) {
                Attribute attr = (Attribute) n.get(ii);
                items.add(attr.getValue().toLowerCase());
            }
        }
        return items;
    }


}
