/*
 * Merges several grouping logics into one. A measurement is groupable when any member logic
 * accepts it. A group matches when any specification built by an accepting member logic matches
 * it; members that reject the measurement contribute no specification.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.OrSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

import java.util.ArrayList;
import java.util.List;

public class CombinedGroupingLogic extends AbstractGroupingLogic {

    /**
     * Holds the caller's list itself, so later changes to that list change which logics are
     * consulted.
     */
    private final List<GroupingLogic> logics;

    public CombinedGroupingLogic(List<GroupingLogic> logics) {
        super("combined", Messages.getString("CombinedGroupingLogic.DisplayName"));
        this.logics = logics;
    }

    @Override
    public Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(AccessPointMeasurement newMeasurement) {
        List<Specification<IAccessPointMeasurementGroup>> specs = new ArrayList<>();
        for (GroupingLogic logic : logics) {
            if (!logic.isMeasurementGroupable(newMeasurement)) continue;
            specs.add(logic.createGroupMatchSpecification(newMeasurement));
        }
        // The raw cast lets the OrSpecification be returned as a group specification.
        return (Specification) new OrSpecification(specs);
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        for (GroupingLogic logic : logics) {
            if (logic.isMeasurementGroupable(newMeasurement)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists each member's own toString in brackets, in list order.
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
