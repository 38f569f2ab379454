package com.sellenia.sitesurvey.position;

import com.sellenia.survey.model.map.Position;

/**
 * Something that lies at a position on a map.
 */
public interface Positional {

    Position getPosition();
}
