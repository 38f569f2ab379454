/*
 * Matches a Boolean against a value parsed from template text. The constructor maps the text to
 * true or false by exact comparison with two keywords ("true" and "false" by default), and
 * otherwise stores null, which means no constraint; matchesAny exposes that case so callers can
 * skip the check.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;

public class BooleanFilter implements Specification<Boolean> {

    private final Boolean bool;

    public BooleanFilter(String filter) {
        this(filter, Boolean.TRUE.toString(), Boolean.FALSE.toString());
    }

    /**
     * The comparison uses case-sensitive String.equals. With keywords my and other, "my" gives
     * TRUE, "other" gives FALSE, and "My" or any other text gives null; t and f must be non-null
     * whenever filter is non-null.
     */
    public BooleanFilter(String filter, String t, String f) {
        if (filter != null) {
            if (t.equals(filter)) {
                bool = Boolean.TRUE;
            } else if (f.equals(filter)) {
                bool = Boolean.FALSE;
            } else {
                bool = null;
            }
        } else {
            bool = null;
        }

    }

    @Override
    public boolean matches(Boolean t) {
        // An unset filter matches everything, including null, while a set filter never matches
        // null.
        if (bool == null) {
            return true;
        } else {
            if (t == null) {
                return false;
            } else {
                return bool.booleanValue() == t.booleanValue();
            }
        }
    }

    public boolean matchesAny() {
        return bool == null;
    }

}
