/*
 * Fluent helper that creates a XOM element in the export's fixed namespace, adds attributes, and
 * hands the element out or appends it to a parent.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import nu.xom.Attribute;
import nu.xom.Element;

public class Build {

    final private Element element;

    public static Build element(String name) {
        return new Build(name);
    }

    public Build(String name) {
        element = new Element(name, "http://importexport.cisco.com/1.0");
    }

    public Build withAttribute(String key, String value) {
        element.addAttribute(new Attribute(key, value));

        return this;
    }

    /**
     * Returns the same element each time, so later withAttribute calls still change it after it
     * has been appended.
     */
    public Element finish() {
        return element;
    }

    public static void appendTo(final Element element, final Build elementBuilder) {
        element.appendChild(elementBuilder.finish());
    }

}
