/*
 * Resolves a CSV record's floor image by passing the record's floor image name and a fixed map of
 * image resources, given at construction, to AirMagnetParser.findImageResource.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.survey.image.ImageResource;

import java.util.Map;

public class DefaultRecordImageResourceLookup implements RecordImageResourceLookup {

    private final Map<String, ImageResource> images;

    public DefaultRecordImageResourceLookup(Map<String, ImageResource> images) {
        this.images = images;
    }

    @Override
    public ImageResource lookup(Record record) {
        return AirMagnetParser.findImageResource(this.images, record.getFloorImageName());
    }
}
