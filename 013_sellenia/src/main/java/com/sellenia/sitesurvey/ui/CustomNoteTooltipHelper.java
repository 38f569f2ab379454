/*
 * Converts plain text into an HTML fragment, turning line breaks into break tags and keeping at
 * most four lines.
 */
package com.sellenia.sitesurvey.ui;

public class CustomNoteTooltipHelper {

    public static final String HTML_LINE_BREAK = "<br />";
    private static final String STRING_LINE_BREAKS_REGEXP = "(\r\n|\n)";

    public static void appendHtmlText(String string, StringBuilder sb) {
        // Example: "a\nb\nc\nd\ne" becomes five parts. The first four are joined with break tags
        // and "..." is appended, giving "a<br />b<br />c<br />d...".
        String replaced = string.replaceAll(STRING_LINE_BREAKS_REGEXP, HTML_LINE_BREAK);

        // Splitting on the tag also breaks at any break tag already in the input, so those count
        // toward the four-line limit.
        String[] lines = replaced.split(HTML_LINE_BREAK);
        String result = "";

        if (lines != null && lines.length > 0) {
            for (int i = 0; i < lines.length && i < 4; i++) {

                if (i > 0) {
                    result += HTML_LINE_BREAK;
                }
                result += lines[i];
            }
            if (lines.length > 4) {
                result += "...";
            }
        }
        sb.append(result);
    }
}
