/*
 * Problem carrying the localized "NoMapsWarning.text" message, with no map attached.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.locale.Messages;
import com.sellenia.support.BaseProblem;

public class NoMapsWarning extends BaseProblem {

    public NoMapsWarning() {
        super(Messages.getString("NoMapsWarning.text"));
    }
}
