package com.sellenia.sitesurvey.ui.radio;

/**
 * One row of a radio tooltip table: a title and its content.
 */
public class TooltipRow {

    final String title;
    final String content;

    public TooltipRow(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
