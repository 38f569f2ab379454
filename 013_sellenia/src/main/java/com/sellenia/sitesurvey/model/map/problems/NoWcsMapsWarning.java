/*
 * Problem whose localized text reports that there are no maps to export; raised by
 * WcsExportProblemDetector.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.accesspoint.AbstractProblem;
import com.sellenia.locale.Messages;

public class NoWcsMapsWarning extends AbstractProblem {
    public NoWcsMapsWarning() {
        super(Messages.getString("ProjectSystemUI.WcsExportNoMaps"));
    }
}
