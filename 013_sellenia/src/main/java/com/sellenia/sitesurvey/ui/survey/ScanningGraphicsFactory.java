/*
 * Creates the graphics element shown for scanning at a position, optionally highlighted.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.GraphicsElement;

public interface ScanningGraphicsFactory {

    GraphicsElement createScanningGraphics(
            Position position, 
            boolean highlight);
}
