/*
 * Collects report annotations for access points: a paint for each radio and a numeric label for
 * each composite access point, both kept in insertion order by LinkedHashMap. Callers fill it with
 * the add methods, then read the data back through unmodifiable views or a copied list of access
 * points.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccessPointAnnotations {

    /**
     * Keyed by access point, so adding the same access point again replaces its label but keeps
     * its original place in iteration order.
     */
    private final Map<CompositeAccessPoint, Integer> apRowNumbers = new LinkedHashMap<CompositeAccessPoint, Integer>();
    private final Map<Radio,Paint> radioPaints = new LinkedHashMap<Radio,Paint>();
    
    public void addRadioWithPaint(Radio radio, Paint paint) {
        radioPaints.put(radio, paint);
    }
    
    public void addAccessPointWithIndexLabel( CompositeAccessPoint ap, int label ) {
        apRowNumbers.put(ap, label);
    }

    public Map<CompositeAccessPoint, Integer> getAccessPointRowNumbers() {
        return Collections.unmodifiableMap(apRowNumbers);
    }

    public Map<Radio, Paint> getAccessPointPaints() {
        return Collections.unmodifiableMap(radioPaints);
    }

    public boolean containsAccessPoint(CompositeAccessPoint ap) {
        return apRowNumbers.containsKey(ap);
    }

    public List<CompositeAccessPoint> listAccessPoints() {
        return new ArrayList<CompositeAccessPoint>(apRowNumbers.keySet());
    }

}
