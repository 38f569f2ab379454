package com.sellenia.util.html;

/**
 * The HTML table builder of the heatmap tooltips, under the name most callers import.
 */
public class HTMLTableBuilder extends com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder {

    public HTMLTableBuilder() {
        super();
    }

    public HTMLTableBuilder(int numberOfDecimalsToShow) {
        super(numberOfDecimalsToShow);
    }

    public HTMLTableBuilder(int numberOfDecimalsToShow, String cssClasses) {
        super(numberOfDecimalsToShow, cssClasses);
    }
}
