/*
 * Matches text case-insensitively against a pattern with an optional wildcard: without '*' the
 * match must be exact, otherwise the text must start with what precedes the first '*' and end with
 * what follows it.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;

public class StringFilter implements Specification<String> {

    private final String exact;
    private final String prefix;
    private final String postfix;
    
    public StringFilter(String text) {
        // Only the first '*' splits the pattern; later ones stay literal in the postfix. A lone
        // "*" leaves both parts null and matches any non-null text.
        int pos = text.indexOf('*');
        if (pos == -1) {
            this.exact = text;
            this.prefix = null;
            this.postfix = null;
        }
        else {
            this.exact = null;
            String str = text.substring(0, pos);
            this.prefix = str.isEmpty() ? null : str.toLowerCase();
            str = text.substring(pos + 1);
            this.postfix = str.isEmpty() ? null : str.toLowerCase();
        }
    }

    @Override
    public boolean matches(String txt) {
        if (this.exact != null) {
            // equalsIgnoreCase returns false for a null argument, so null text never matches an
            // exact pattern.
            return this.exact.equalsIgnoreCase(txt);
        }
        if (txt == null) {
            return false;
        }
        String lowerTxt = txt.toLowerCase();
        if (this.prefix != null) {
            // Prefix and postfix may overlap: "ab*bc" matches "abc", because it both starts with
            // "ab" and ends with "bc".
            if (!lowerTxt.startsWith(this.prefix)) {
                return false;
            }
        }
        if (this.postfix != null) {
            if (!lowerTxt.endsWith(this.postfix)) {
                return false;
            }
        }
        return true;
    }

}
