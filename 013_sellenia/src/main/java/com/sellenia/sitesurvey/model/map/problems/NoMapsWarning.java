/*
 * Problem carrying a localized text saying the project has no maps; raised by MapProblemDetector.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.accesspoint.AbstractProblem;
import com.sellenia.locale.Messages;

public class NoMapsWarning extends AbstractProblem {

    public NoMapsWarning() {
        super(Messages.getString("NoMapsWarning.text"));
    }

}
