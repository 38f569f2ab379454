package com.sellenia.sitesurvey.position;

import com.sellenia.survey.model.map.Position;

/**
 * Something that lies at a position on a map and can be moved.
 */
public interface MutablePositional extends Positional {

    void setPosition(Position position);
}
