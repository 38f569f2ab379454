/*
 * Handle that detaches one previously attached binding or listener.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

interface BindingReference {

    void unbind();

}
