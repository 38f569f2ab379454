/*
 * One walkthrough page with a title, a description, the images for that description and an ordered
 * list of steps. The step list starts empty.
 */
package com.sellenia.sitesurvey.ui.walkthrough.domain;

import com.sellenia.sitesurvey.brand.ThemeIcon;

import java.util.ArrayList;
import java.util.List;

public class WalkthroughPage {

    public String title;
    public String description;
    public List<ThemeIcon> descriptionImages;
    public List<WalkthroughStep> steps;

    public WalkthroughPage() {
        this.steps = new ArrayList<>();
    }

}
