package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.ui.graphics.GraphicsElement;

/**
 * Decides how each coverage area is drawn. The mapper asks for one element per area.
 */
public interface CoverageAreaGraphicsElementFactory {

    /**
     * Creates {@link GraphicsElement} based on the
     * given {@link CoverageArea} .
     */
    GraphicsElement create(CoverageArea coverageArea);

}
