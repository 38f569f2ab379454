/*
 * Describes one named branch of a walkthrough: a page number together with the pages that branch
 * holds.
 */
package com.sellenia.sitesurvey.ui.walkthrough.domain;

import java.util.List;

public class WalkthroughBranch {

    public String name;
    public int pageNo;
    public List<WalkthroughPage> pages;

    public WalkthroughBranch(String name, int pageNo, List<WalkthroughPage> pages) {
        this.name = name;
        this.pageNo = pageNo;
        this.pages = pages;
    }

}
