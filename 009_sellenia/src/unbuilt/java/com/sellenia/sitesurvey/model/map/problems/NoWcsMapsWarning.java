/*
 * Problem carrying the localized "ProjectSystemUI.WcsExportNoMaps" message, with no map attached.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.locale.Messages;
import com.sellenia.support.BaseProblem;

public class NoWcsMapsWarning extends BaseProblem {

    public NoWcsMapsWarning() {
        super(Messages.getString("ProjectSystemUI.WcsExportNoMaps"));
    }
}
