/*
 * Holds the name, image and dimensions of one AirMagnet map. createMap turns it into a scaled
 * DefaultMap.
 */
package com.sellenia.sitesurvey.ui.project.airmagnet;

import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;

import java.io.IOException;

public class AirMagnetMapImage {
    private final String name;
    private final ImageResource imageResource;
    private final double dimX;
    private final double dimY;

    public AirMagnetMapImage(String name, ImageResource imageResource, double dimX, double dimY) {
        this.name = name;
        this.imageResource = imageResource;
        this.dimX = dimX;
        this.dimY = dimY;
    }

    public String getName() {
        return name;
    }

    public ImageResource getImageResource() {
        return imageResource;
    }

    public double getDimX() {
        return dimX;
    }

    public double getDimY() {
        return dimY;
    }

    /**
     * The map is first created with NullScale and then given a Scale equal to the image width
     * divided by dimX. For example, a 2000-pixel-wide image with dimX 100 gets a scale factor of
     * 20. Because the division is done in double, a dimX of 0 gives Infinity or NaN instead of
     * throwing.
     */
    public Map createMap() throws IOException, ImageManagerException, ImageLoaderException {
        Map map;
        final NullMap nullMap = NullMap.INSTANCE;
        map = new DefaultMap(this.name, NullScale.getInstance(), this.imageResource);
        final double scaleFactor = this.imageResource.getWidth() / this.dimX;
        final Scale scale = new Scale(scaleFactor);
        map.setScale(scale);
        return map;
    }
}
