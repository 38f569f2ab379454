/*
 * Warning for a map whose scale is not set; its text is built from a localized pattern and the map
 * name, and equality and hashing are inherited.
 */
package com.sellenia.sitesurvey.model.map.problems;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "HE", justification = "proper equals and hashCode are inherited")
public class UndefinedScaleWarning extends MapRelatedWarning {

    public UndefinedScaleWarning(Map map) {
        super(MessageFormat.format(Messages.getString("UndefinedScaleWarning.text"), map.getName()), map);
    }

}
