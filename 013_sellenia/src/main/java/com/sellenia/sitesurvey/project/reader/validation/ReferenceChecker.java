/*
 * Checks cross-references inside an XML document using a Properties map whose keys and values are
 * both XPath queries. For each key, every attribute value the key selects must also be selected by
 * its mapped query. Values are compared lower-cased, and nodes other than attributes are ignored.
 * The first broken pair stops the check with a BrokenReferenceException.
 */
package com.sellenia.sitesurvey.project.reader.validation;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;

public class ReferenceChecker {
  private final Properties references;

  public ReferenceChecker(Properties references) {
    this.references = references;
  }
  
  public void check(Document document) throws BrokenReferenceException {
    Element documentElement = document.getRootElement();
    Enumeration names = references.propertyNames();
    // propertyNames follows hashtable order, so when several pairs are broken, which one gets
    // reported is not fixed.
    while (names.hasMoreElements()) {
      String refering = (String) names.nextElement();
      String referred = references.getProperty(refering);
      checkReference(documentElement, refering, referred);
    }
  }
  

  private void checkReference(Element root, String refering, String referred) throws BrokenReferenceException {
    Set<String> referingItems = fetchItems(root, refering);
    Set<String> referredItems = fetchItems(root, referred);
    
    if (!referredItems.containsAll(referingItems)) {
      referingItems.removeAll(referredItems);
      // The referring set now holds only the missing values. HashSet order is unspecified, so any
      // one of them may be reported.
      String missingElement = referingItems.iterator().next();
      throw new BrokenReferenceException(refering, referred, missingElement);
    }
  }

  private Set<String> fetchItems(Element root, String refering) {
    Nodes referingNodes = root.query(refering);
    Set<String> items = new HashSet<String>();
    for (int j = 0; j < referingNodes.size(); j++) {
      Node node = referingNodes.get(j);
      if (node instanceof Attribute) {
        Attribute attribute = (Attribute)node;
        items.add(attribute.getValue().toLowerCase());
      }
    }
    return items;
  }
  
}
