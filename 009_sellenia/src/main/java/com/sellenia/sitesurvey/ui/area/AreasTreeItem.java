/*
 * Holds the value of one node in the areas tree: either a capacity-related area or, through the
 * superclass, a map or nothing at all. When an area is present, the node counts as an area row and
 * takes its name from the area.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.lists.ListTreeItem;
import com.sellenia.survey.model.map.Map;

import java.util.Objects;

public class AreasTreeItem extends ListTreeItem {
    private CapacityRelatedArea area = null;

    public AreasTreeItem() {
        super();
    }

    public AreasTreeItem(Map map) {
        super(map);
    }

    /**
     * Null is rejected so that isArea stays a reliable test for area rows.
     */
    public AreasTreeItem(CapacityRelatedArea area) {
        super();
        Objects.requireNonNull(area);
        this.area = area;
    }

    public boolean isArea() {
        return area != null;
    }

    public CapacityRelatedArea getArea() {
        return area;
    }

    @Override
    public String getName() {
        if (isArea()) {
            return area.getName();
        } else {
            return super.getName();
        }
    }
}
