/*
 * Builds the layered graphics for one picture note, with layers keyed by the custom-note helper's
 * Layer type.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.customnote.CustomNotePluginHelper.Layer;
import com.sellenia.ui.graphics.MultiLayerGraphicsElement;

public interface PictureNoteGraphicsFactory {

    MultiLayerGraphicsElement<Layer> createGraphics(final PictureNote note);
}
