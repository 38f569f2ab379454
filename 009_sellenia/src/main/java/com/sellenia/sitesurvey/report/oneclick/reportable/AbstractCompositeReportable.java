/*
 * Lets a reportable group list its children by display name and switch them on or off by that
 * name. The constructor hands the children to the base with global set to false and records each
 * child's display name in order. selected and deSelected walk the base's child list and set the
 * enabled flag on matching children.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCompositeReportable extends AbstractReportable implements CompositeReportable {

    private final List<String> subReportables = new ArrayList<>();
    
    public AbstractCompositeReportable(String displayName, List<Reportable> reportables) {
        super(displayName, reportables, false);
        for (Reportable reportable : reportables) {
            this.subReportables.add(reportable.getDisplayName());
        }
    }

    @Override
    public List<String> getSubReportableNames() {
        return this.subReportables;
    }

    @Override
    public void selected(String subReportableName) {
        for (Reportable reportable : getChildren()) {
            // Every child with an equal name is changed, not only the first; a name that matches
            // no child changes nothing.
            if (reportable.getDisplayName().equals(subReportableName)) {
                reportable.setEnabled(true);
            }
        }
    }

    @Override
    public void deSelected(String subReportableName) {
        for (Reportable reportable : getChildren()) {
            if (reportable.getDisplayName().equals(subReportableName)) {
                reportable.setEnabled(false);
            }
        }
    }

}
