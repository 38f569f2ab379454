/*
 * A Runnable that must be given an image resource before it is run.
 */
package com.sellenia.sitesurvey.service.map;

import com.sellenia.survey.image.ImageResource;

public interface ResourceDependetRunnable extends Runnable {

    void setImageResource(ImageResource r);

}
