/*
 * Orders wall types alphabetically by display name, using case-sensitive String comparison; the
 * stored loop reference plays no part in the comparison.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.walls.WallType;

import java.util.Comparator;

class WallTypeNameComparator implements Comparator<WallType> {
    final WallTypeReportLoop loop;

    WallTypeNameComparator(WallTypeReportLoop loop) {
        this.loop = loop;
    }

    @Override
    public int compare(WallType type1, WallType type2) {
        return type1.getName().getDisplayName().compareTo(type2.getName().getDisplayName());
    }
}
