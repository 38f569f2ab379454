/*
 * Matches a composite access point as soon as one of its radios is a DefaultRadio instance. An
 * empty radio list, or a list with no such radio, does not match.
 */
package com.sellenia.sitesurvey.project.reader.v1dot2;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.List;

public class CompositeAccessPointWithMeasuredRadiosSpecification implements Specification<CompositeAccessPoint> {

    @Override
    public boolean matches(CompositeAccessPoint t) {
        List<Radio> radios = t.getRadios();
        for (Radio each : radios) {
           if (each instanceof DefaultRadio) {
               return true;
           }
        }
        return false;
    }


}
