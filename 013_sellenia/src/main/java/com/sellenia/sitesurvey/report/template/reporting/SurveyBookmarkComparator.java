/*
 * Orders survey bookmarks by the name of their map, then by time point when the map names are
 * equal.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;

import java.util.Comparator;

class SurveyBookmarkComparator implements Comparator<SurveyBookmark> {
    final SurveyBookmarkReportLoop loop;

    SurveyBookmarkComparator(SurveyBookmarkReportLoop loop) {
        this.loop = loop;
    }

    @Override
    public int compare(SurveyBookmark a, SurveyBookmark b) {
        // String.compareTo is case-sensitive, so a map named "Floor 2" sorts before one named
        // "floor 1".
        int compare = a.getPosition().getMap().getName().compareTo(b.getPosition().getMap().getName());

        if (compare != 0) {
            return compare;
        } else {
            // Reached only for bookmarks on maps with equal names.
            return a.getTimePoint().compareTo(b.getTimePoint());
        }
    }
}
