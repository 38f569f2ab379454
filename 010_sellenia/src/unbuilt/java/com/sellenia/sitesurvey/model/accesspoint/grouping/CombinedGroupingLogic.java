/*
 * Merges several grouping logics into one by OR-ing their match specifications, so a group matches
 * a measurement when any logic that accepts the measurement would match it. A measurement counts
 * as groupable as soon as one member logic accepts it.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.OrSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

import java.util.ArrayList;
import java.util.List;

public class CombinedGroupingLogic extends AbstractGroupingLogic {

    /**
     * Member logics in the caller's order, held by reference, so later changes to the caller's
     * list show up here.
     */
    private final List<GroupingLogic> logics;
    
    public CombinedGroupingLogic(List<GroupingLogic> logics) {
        super("combined", Messages.getString("CombinedGroupingLogic.DisplayName"));
        this.logics = logics;
    }
    
    
    
    public Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(AccessPointMeasurement newMeasurement) {
        List<Specification<IAccessPointMeasurementGroup>> specs = new ArrayList<Specification<IAccessPointMeasurementGroup>>();
        
        for (GroupingLogic logic : logics) {
            // Logics that reject the measurement add no clause, so they cannot widen the match.
            if (! logic.isMeasurementGroupable(newMeasurement)) {
                continue;
            }
            
            specs.add(logic.createGroupMatchSpecification(newMeasurement));
        }
        
        return new OrSpecification<IAccessPointMeasurementGroup>(specs);
    }

    
    
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        for (GroupingLogic logic : logics) {
            if (logic.isMeasurementGroupable(newMeasurement)) {
                return true;
            }
        }
        
        return false;
    }

    
    
    /**
     * Produces e.g. "CombinedGroupingLogic: [a][b]" for two members whose toString gives a and b.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("CombinedGroupingLogic: ");
        
        for (GroupingLogic groupingLogic : logics) {
            buf.append("[");
            buf.append(groupingLogic.toString());
            buf.append("]");
        }
        
        return buf.toString();
    }
}
