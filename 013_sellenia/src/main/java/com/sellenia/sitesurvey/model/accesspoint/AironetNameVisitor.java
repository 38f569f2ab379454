/*
 * Information-element visitor that records the AP name of each AiroNet element it visits and skips
 * empty names. getName returns the last non-empty name seen, or null if there was none.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.ie.AiroNetInformationElement;
import com.sellenia.wifi.ie.BaseInformationElementVisitor;

public class AironetNameVisitor extends BaseInformationElementVisitor {

    private String name = null; 

    @Override
    public void visit(AiroNetInformationElement ie) {
        if (ie.getApName().isEmpty()) {
            return;
        }

        this.name = ie.getApName();
    }
 
    public String getName() {
        return name;
    }

}
