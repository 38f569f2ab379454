/*
 * Builds a map-related warning from the localized "UndefinedScaleWarning.text" pattern, with the
 * map's name filled in by MessageFormat.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;

public class UndefinedScaleWarning extends MapRelatedWarning {

    public UndefinedScaleWarning(Map map) {
        super(MessageFormat.format(Messages.getString("UndefinedScaleWarning.text"), map.getName()), map);
    }
}
