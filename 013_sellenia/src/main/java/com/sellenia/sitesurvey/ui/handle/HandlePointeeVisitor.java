package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.survey.model.map.AreaPoint;

/**
 * Used with Handle objects to iterate over all objects that are used as "targets" when user selects
 * certain handle - e.g. area handle refers to areaPoints and need to keep those areaPoints are not
 * snapping targets.
 */
public interface HandlePointeeVisitor {
    /**
     * Called once for each area point that a handle refers to.
     */
    void visit(AreaPoint areaPoint);
}
