/*
 * Declares three queries over user-defined areas: one returns a set of areas and two return a
 * single area wrapped in Optional, so callers must handle the empty case.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;

import java.util.Optional;
import java.util.Set;

public interface UserDefinedAreaSelectionProvider {
    Set<UserDefinedArea> getSelectedAreasOrLargest();

    Optional<UserDefinedArea> getFirstSelectedAreaOrLargest();

    Optional<UserDefinedArea> getCurrentlySelectedAreaOrLargest();

}
