/*
 * Keeps an ordered list of elements marked for reporting, with each element held at most once. The
 * selected and deSelected methods add or remove an element, and isSelected tests membership. The
 * keyed variants that take a String do nothing here and always answer false.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReportableSelection<T> implements ReportableSelection<T> {

    private List<T> elementsSelectedForReporting = new ArrayList<>();

    @Override
    public void selected(T elementSelected) {
        // The contains check means that selecting the same band twice still leaves one entry, so a
        // single deselect removes it.
        if (!elementsSelectedForReporting.contains(elementSelected)) {
            elementsSelectedForReporting.add(elementSelected);
        }
    }

    @Override
    public void deSelected(T elementDeselected) {
        elementsSelectedForReporting.remove(elementDeselected);
    }

    @Override
    public List<T> getSelected() {
        // Returns the field itself rather than a copy, so a caller that edits this list changes
        // the selection directly.
        return elementsSelectedForReporting;
    }

    @Override
    public void deSelectAll() {
        elementsSelectedForReporting.clear();
    }

    @Override
    public void selected(String key, T element) {
        // not needed by default
    }

    @Override
    public void deSelected(String key, T element) {
        // not needed by default
    }

    @Override
    public boolean isSelected(T element) {
        return elementsSelectedForReporting.contains(element);
    }

    @Override
    public boolean isSelected(String key, T element) {
        // Keys are not tracked here, so this returns false even after selected(key, element) has
        // been called.
        return false; //not needed by default
    }
}
