/*
 * Declares selection state over a list of values, with select, deselect and query operations
 * either by value alone or qualified by a section name, plus a name lookup for each value.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import java.util.List;

public interface ReportableSelection<E> {

    List<E> listAll();

    void selected(E value);

    void deSelected(E value);

    void deSelectAll();

    void selectAll();

    List<E> getSelected();

    String getNameFor(E value);

    void selected(String sectionName, E value);

    void deSelected(String sectionName, E value);

    boolean isSelected(E value);

    boolean isSelected(String sectionName, E value);

}
