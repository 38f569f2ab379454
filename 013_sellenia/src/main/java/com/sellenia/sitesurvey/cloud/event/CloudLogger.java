/*
 * Declares a sink that receives one AWS X-Ray Entity per call.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.amazonaws.xray.entities.Entity;

public interface CloudLogger {

    public void logEvent(Entity entity);

}
