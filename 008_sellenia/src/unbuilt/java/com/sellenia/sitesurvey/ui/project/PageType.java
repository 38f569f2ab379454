/*
 * Paper sizes that can be selected, each holding the matching iText page rectangle returned by
 * getSize.
 */
package com.sellenia.sitesurvey.ui.project;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

public enum PageType {
    A4 (PageSize.A4),
    LETTER (PageSize.LETTER),
    A3 (PageSize.A3);

    private final Rectangle size;

    private PageType(Rectangle size) {
        this.size = size;
    }

    public Rectangle getSize() {
        return size;
    }
}
