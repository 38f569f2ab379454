/*
 * Creates elements in the XHTML namespace and provides the XPath context that binds the "xhtml"
 * prefix used by release-notes queries.
 */
package com.sellenia.ui.updatecheck;

import nu.xom.Element;
import nu.xom.XPathContext;

public class XHtmlFactory {

    public static final String NS = "http://www.w3.org/1999/xhtml";

    public static final XPathContext CONTEXT = new XPathContext("xhtml", NS);

    public static Element element(String localName) {
        return new Element(localName, NS);
    }
}
