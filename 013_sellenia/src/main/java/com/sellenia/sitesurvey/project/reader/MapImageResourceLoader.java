package com.sellenia.sitesurvey.project.reader;

import com.sellenia.survey.image.ImageResource;

/**
 * Gives the image of a map of an XML-format project, by the map's ID in that format.
 */
public interface MapImageResourceLoader {

    ImageResource loadMapImageResource(long legacyMapId);
}
