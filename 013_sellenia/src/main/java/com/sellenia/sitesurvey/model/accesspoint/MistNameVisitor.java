/*
 * Visitor that keeps the last non-empty AP name found in the vendor's information elements, and
 * returns null if it found none.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.ie.BaseInformationElementVisitor;
import com.sellenia.wifi.ie.MistInformationElement;

public class MistNameVisitor extends BaseInformationElementVisitor {
    private String name = null;

    public void visit(MistInformationElement ie) {
        if (ie.getAccessPointName().isEmpty()) {
            return;
        }
        this.name = ie.getAccessPointName();
    }

    public String getName() {
        return this.name;
    }
}
