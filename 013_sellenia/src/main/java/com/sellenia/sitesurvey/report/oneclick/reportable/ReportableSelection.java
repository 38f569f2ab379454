package com.sellenia.sitesurvey.report.oneclick.reportable;

import java.util.List;

/**
 * Defines the API used to select the reportables to be generated into the report.
 */
public interface ReportableSelection<E> {

    List<E> listAll();

    void selected(E reportable);

    void deSelected(E reportable);

    void clearSelected();

    List<E> getSelected();

    String getNameFor(E reportable);

    /**
     * The overloads taking nameFor identify a reportable together with a name, not by the
     * reportable alone.
     */
    void selected(String nameFor, E reportable);

    void deSelected(String nameFor, E reportable);

    boolean isSelected(E reportable);

    boolean isSelected(String nameFor, E reportable);
}
