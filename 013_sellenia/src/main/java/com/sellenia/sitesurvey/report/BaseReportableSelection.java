/*
 * Keeps the elements chosen for a report in one insertion-ordered list. Each element, compared by
 * equals, appears at most once. Subclasses supply the full list of candidates and their display
 * names.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReportableSelection<T> implements ReportableSelection<T> {
    /**
     * getSelected returns this list as is, so a caller that edits the returned list changes the
     * selection itself.
     */
    private List<T> elementsSelectedForReporting;

    public BaseReportableSelection() {
        elementsSelectedForReporting =  new ArrayList<>();
    }

    @Override
    public void selected(T element) {
        // The contains check makes selecting an already selected element a no-op.
        if (!elementsSelectedForReporting.contains(element)) {
            elementsSelectedForReporting.add(element);
        }
    }

    @Override
    public void deSelected(T element) {
        elementsSelectedForReporting.remove(element);
    }

    @Override
    public List<T> getSelected() {
        return elementsSelectedForReporting;
    }

    @Override
    public void clearSelected() {
        elementsSelectedForReporting.clear();
    }


    @Override
    public void selected(String uniqueId, T element) {
    }

    @Override
    public void deSelected(String uniqueId, T element) {
    }

    @Override
    public boolean isSelected(T element) {
        return elementsSelectedForReporting.contains(element);
    }

    @Override
    public boolean isSelected(String uniqueId, T element) {
        return false;
    }
}
