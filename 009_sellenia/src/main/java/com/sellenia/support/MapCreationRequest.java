/*
 * A Runnable that is given an image, a name and a scale before it is run to create a map.
 */
package com.sellenia.support;

import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.scale.Scale;

public interface MapCreationRequest extends Runnable {
        public void setImageResource(ImageResource imageResource);
        public void setMapName(String name);

        public void setScale(Scale scale);
    }
