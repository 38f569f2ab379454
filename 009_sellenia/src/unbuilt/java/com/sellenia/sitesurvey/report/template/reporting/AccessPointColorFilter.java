/*
 * Matches an access point's optional reporting color against a color name taken from a template
 * filter. The name is trimmed and lowercased once in the constructor and sorted into one of three
 * modes: any color, no color, or one specific color code looked up in
 * AccessPoint.AP_REPORTING_COLOR_NAMES_TO_CODES.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;

import java.util.Objects;
import java.util.Optional;

public class AccessPointColorFilter implements Specification<Optional<String>> {
    public static final String AP_COLOR_CLEAR = "clear";
    private static final String AP_COLOR_DEFAULT = "default";
    private static final String AP_COLOR_ANY = "any";

    private final boolean matchAny;
    private final boolean matchDefault;
    private final String matchColorCode;

    public AccessPointColorFilter(String filterValue) {
        // filterValue must be non-null. Example: " Clear " becomes "clear" and selects the
        // no-color mode, while an empty or blank string selects any color.
        filterValue = filterValue.trim().toLowerCase();
        matchAny = filterValue.isEmpty() || AP_COLOR_ANY.equals(filterValue);
        matchDefault = AP_COLOR_DEFAULT.equals(filterValue) || AP_COLOR_CLEAR.equals(filterValue);
        // A name missing from the map gives a null code, and since a present Optional never holds
        // null, such a filter matches no access point.
        matchColorCode = AccessPoint.AP_REPORTING_COLOR_NAMES_TO_CODES.get(filterValue);
    }

    @Override
    public boolean matches(Optional<String> color) {
        if (matchAny) {
            return true;
        } else if (matchDefault) {
            // The no-color mode matches only access points that have no assigned color.
            return color.isEmpty();
        } else {
            return color.isPresent() && Objects.equals(color.get(), matchColorCode);
        }
    }

    public boolean matchesAny() {
        return matchAny;
    }
}
