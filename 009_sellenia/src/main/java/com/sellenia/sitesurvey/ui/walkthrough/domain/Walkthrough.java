/*
 * Holds one walkthrough as a list of pages and a list of branches. It can also point to other
 * walkthroughs through the continue and back definitions; both start as null.
 */
package com.sellenia.sitesurvey.ui.walkthrough.domain;

import java.util.ArrayList;
import java.util.List;

public class Walkthrough {

    public List<WalkthroughPage> pages;
    public List<WalkthroughBranch> branches;
    public WalkthroughDef continueToWalkthroughDef;
    public WalkthroughDef backToWalkthroughDef;

    public Walkthrough() {
        this.pages = new ArrayList<>();
        this.branches = new ArrayList<>();
    }

    public Walkthrough(List<WalkthroughPage> pages) {
        this.pages = pages;
        this.branches = new ArrayList<>();
    }

}
