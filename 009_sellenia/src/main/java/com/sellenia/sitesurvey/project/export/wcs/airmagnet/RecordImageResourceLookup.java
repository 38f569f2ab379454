/*
 * Declares the strategy that maps a parsed CSV record to its floor image resource.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.survey.image.ImageResource;

public interface RecordImageResourceLookup {

    public ImageResource lookup(Record record);
}
