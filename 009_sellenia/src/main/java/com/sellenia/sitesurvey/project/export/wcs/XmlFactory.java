/*
 * Contract for contributors that append their own child elements to a given parent.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import nu.xom.Element;

public interface XmlFactory {

    void addChildTo(Element parentElement);

}
