/*
 * Names the four walkthroughs and maps each to a message-key prefix. getTitle appends
 * ".Action.Title" to that prefix, so ANALYZE yields "Walkthrough.AnalyzeNetwork.Action.Title".
 */
package com.sellenia.sitesurvey.ui.walkthrough.domain;

public enum WalkthroughDef {

    ANALYZE("Walkthrough.AnalyzeNetwork"),
    DESIGN("Walkthrough.DesignNetwork"),
    MEASURE("Walkthrough.MeasureNetwork"),
    TROUBLESHOOT("Walkthrough.TroubleshootNetwork");


    private static final String TITLE_SUFFIX = ".Action.Title";

    private String prefix;

    WalkthroughDef(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getTitle() {
        return prefix + TITLE_SUFFIX;
    }

}
