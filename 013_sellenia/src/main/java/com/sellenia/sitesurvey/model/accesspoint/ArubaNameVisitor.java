/*
 * Information-element visitor that records the access point name of each Aruba element it visits
 * and ignores empty names. getName returns the last non-empty name seen, or null if there was
 * none.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.ie.ArubaInformationElement;
import com.sellenia.wifi.ie.BaseInformationElementVisitor;

public class ArubaNameVisitor extends BaseInformationElementVisitor {

    private String name = null; 

    @Override
    public void visit(ArubaInformationElement ie) {
        if (ie.getAccessPointName().isEmpty()) {
            return;
        }

        this.name = ie.getAccessPointName();
    }
 
    public String getName() {
        return name;
    }

}
