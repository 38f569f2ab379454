/*
 * Records the access point name from each vendor information element it visits; an empty name
 * leaves the earlier value, and getName returns null if none was seen.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.ie.BaseInformationElementVisitor;
import com.sellenia.wifi.ie.ExtremeNetworksInformationElement;

public class ExtremeNetworksNameVisitor extends BaseInformationElementVisitor {

    private String name = null;

    @Override
    public void visit(ExtremeNetworksInformationElement ie) {
        if (ie.getAccessPointName().isEmpty()) {
            return;
        }
        name = ie.getAccessPointName();
    }

    public String getName() {
        return name;
    }
}
